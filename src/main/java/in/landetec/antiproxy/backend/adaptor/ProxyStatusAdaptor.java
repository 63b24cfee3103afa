/*
 * Converts ProxyStatus to and from JSON strings for Gson. write emits the lowercase constant name
 * and read uppercases the text before lookup, so "yes" and "no" round-trip.
 */
package in.landetec.antiproxy.backend.adaptor;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import in.landetec.antiproxy.backend.model.ProxyStatus;

import java.io.IOException;

public class ProxyStatusAdaptor extends TypeAdapter<ProxyStatus> {


    @Override
    public void write(JsonWriter jsonWriter, ProxyStatus proxyStatus) throws IOException {
        jsonWriter.value(proxyStatus.name().toLowerCase());
    }

    @Override
    public ProxyStatus read(JsonReader jsonReader) throws IOException {
        // Matching ignores case, so "Yes" also works. Text other than yes or no makes valueOf
        // throw IllegalArgumentException.
        return ProxyStatus.valueOf(jsonReader.nextString().toUpperCase());
    }
}
