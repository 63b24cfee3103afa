/*
 * Two-valued yes/no result, stored in JSON as lowercase text by ProxyStatusAdaptor.
 */
package in.landetec.antiproxy.backend.model;

public enum ProxyStatus {

    YES,
    NO

}
