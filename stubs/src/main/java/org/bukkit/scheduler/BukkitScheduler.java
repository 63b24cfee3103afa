// Stand-in for the Bukkit server API: tasks queued for the stand-in server's main thread, or run in the common pool.
package org.bukkit.scheduler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final BlockingQueue<Runnable> mainThread = new LinkedBlockingQueue<>();

    /**
     * Ignores plugin; Bukkit rejects a null one.
     */
    public void runTask(Plugin plugin, Runnable task) {
        mainThread.add(task);
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        ForkJoinPool.commonPool().execute(task);
    }

    public Runnable nextTask() throws InterruptedException {
        return mainThread.take();
    }

    public void runPendingTasks() {
        for (Runnable task; (task = mainThread.poll()) != null; ) {
            task.run();
        }
    }
}
