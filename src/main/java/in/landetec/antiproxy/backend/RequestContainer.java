/*
 * Looks up one IP address over HTTP and maps the JSON reply into a ResponseContainer, using custom
 * Gson adapters for the VPN type and proxy status fields. Results are cached per address in one
 * static cache shared by every instance, so repeat lookups skip the network until an entry has
 * gone unused for 12 hours. Any failure is printed and returns null instead of throwing.
 */
package in.landetec.antiproxy.backend;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import in.landetec.antiproxy.backend.adaptor.ProxyStatusAdaptor;
import in.landetec.antiproxy.backend.adaptor.VPNTypeAdaptor;
import in.landetec.antiproxy.backend.model.ProxyStatus;
import in.landetec.antiproxy.backend.model.ResponseContainer;
import in.landetec.antiproxy.backend.model.VPNType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

public class RequestContainer {

    /**
     * An entry is evicted once 12 hours pass without a read or write, and each hit resets that
     * clock.
     */
    private static final Cache<String, ResponseContainer> CACHE = CacheBuilder.newBuilder().concurrencyLevel(2).expireAfterAccess(12, TimeUnit.HOURS).build();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().registerTypeAdapter(VPNType.class, new VPNTypeAdaptor()).registerTypeAdapter(ProxyStatus.class, new ProxyStatusAdaptor()).create();
    private final String apiKey;
    private final String baseUrl;

    public RequestContainer(String apiUrl, String apiKey) {
        this.apiKey = apiKey;
        // The address and the key fill the two %s slots in that order at lookup time, and the
        // fixed risk, vpn and asn flags go with every request.
        this.baseUrl = apiUrl + "/%s?key=%s&risk=1&vpn=1&asn=1";
    }

    public ResponseContainer fetchStatus(String ip) {
        // A cache hit returns without opening a connection.
        if (CACHE.getIfPresent(ip) != null) {
            return CACHE.getIfPresent(ip);
        }
        try {
            URL url = new URL(String.format(baseUrl, ip, apiKey));
            URLConnection urlConnection = url.openConnection();
            // The connect limit is one second and the read limit is five seconds. A timeout
            // throws, lands in the catch below and produces null.
            urlConnection.setConnectTimeout(1000);
            urlConnection.setReadTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line = reader.readLine();
            // An empty body makes readLine return null, and new StringBuilder(null) then throws
            // NullPointerException, which the catch turns into a null result.
            StringBuilder builder = new StringBuilder(line);
            // Lines are joined with no separator, which does not matter to the JSON parser.
            while (line != null) {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
            }
            reader.close();
            // The response is keyed by the queried address
            JsonObject jsonObject = gson.fromJson(builder.toString(), JsonObject.class);
            // If the reply has no member for this address, ipInfo is null, gson.fromJson returns
            // null and setJson throws, so the result is null.
            JsonObject ipInfo = jsonObject.getAsJsonObject(ip);
            ResponseContainer response = gson.fromJson(ipInfo, ResponseContainer.class);
            // Keeps the raw JSON object next to the parsed fields.
            response.setJson(ipInfo);
            // Only successful parses are cached, so a failed lookup is tried again on the next
            // call.
            CACHE.put(ip, response);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
