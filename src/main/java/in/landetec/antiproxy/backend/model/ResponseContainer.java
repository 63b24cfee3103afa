/*
 * Carries one lookup result: proxy status, VPN type, country and risk score, all read-only, plus a
 * raw JSON object attached afterwards through setJson.
 */
package in.landetec.antiproxy.backend.model;

import com.google.gson.JsonObject;

public class ResponseContainer {

    private ProxyStatus proxy;
    private VPNType type;
    private String country;
    private int risk;
    /**
     * Being transient, this field is skipped by Java serialization and by Gson's default
     * serialization.
     */
    private transient JsonObject json;

    public ProxyStatus getProxy() {
        return proxy;
    }

    public VPNType getType() {
        return type;
    }

    public String getCountry() {
        return country;
    }

    public int getRisk() {
        return risk;
    }

    public JsonObject getJson() {
        return json;
    }

    public void setJson(JsonObject json) {
        this.json = json;
    }
}
