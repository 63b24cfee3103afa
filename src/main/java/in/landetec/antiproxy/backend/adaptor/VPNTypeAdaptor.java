/*
 * Gson adapter that converts VPNType to and from JSON strings. It writes getName() and reads by
 * matching the normalised string against constant names without regard to case.
 */
package in.landetec.antiproxy.backend.adaptor;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import in.landetec.antiproxy.backend.model.VPNType;

import java.io.IOException;

public class VPNTypeAdaptor extends TypeAdapter<VPNType> {

    @Override
    public void write(JsonWriter jsonWriter, VPNType vpnType) throws IOException {
        jsonWriter.value(vpnType.getName());
    }

    @Override
    public VPNType read(JsonReader jsonReader) throws IOException {
        // Turn names like "Compromised Server" into constant names like COMPROMISED_SERVER
        String constantName = jsonReader.nextString().replaceAll("[ -]", "_");
        try {
            // The match is a linear scan of every constant. A string with no matching constant
            // gives UNKNOWN instead of an error.
            for (VPNType value : VPNType.VALUES) {
                if (constantName.equalsIgnoreCase(value.name())) {
                    return value;
                }
            }
        } catch (Exception ignored) {
        }
        return VPNType.UNKNOWN;
    }
}
