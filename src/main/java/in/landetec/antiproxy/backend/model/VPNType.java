/*
 * Lists proxy and VPN kinds, each paired with a display label that getName returns. Labels can
 * differ from constant names in case and spacing; for example, COMPROMISED_SERVER maps to
 * "Compromised Server".
 */
package in.landetec.antiproxy.backend.model;

public enum VPNType {

    VPN("VPN"),
    BUSINESS("Business"),
    RESIDENTIAL("Residential"),
    HOSTING("Hosting"),
    COMPROMISED_SERVER("Compromised Server"),
    SOCKS("Socks"),
    TOR("TOR"),
    SOCKS4("Socks4"),
    SOCKS5("Socks5"),
    HTTP("HTTP"),
    HTTPS("HTTPS"),
    WIRELESS("Wireless"),
    SOCKS4A("Socks4a"),
    SOCKS5H("Socks5h"),
    SHADOWSOCKS("Shadowsocks"),
    INFERENCE_ENGINE("Inference Engine"),
    OPENVPN("OpenVPN"),
    UNKNOWN("Unknown");

    private final String name;

    /**
     * Holds the result of values() once, so callers can iterate over it without calling values()
     * again.
     */
    public static final VPNType[] VALUES = values();

    VPNType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
