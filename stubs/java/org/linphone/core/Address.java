// Plain stand-in for the SIP engine library (org.linphone.core), compiled with the app.
// No SIP on the wire: an Address is only parsed and printed.
package org.linphone.core;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A SIP address such as {@code sip:1001@pbx.example.com}, {@code "Ann" <sip:1001@pbx.example.com>}
 * or {@code <sip:pbx.example.com:5061;transport=tls>}. Made by Factory.createAddress and
 * Core.interpretUrl.
 */
public class Address implements Cloneable {
    private String scheme;
    private String username;
    private String domain;
    private int port;
    private String displayName;
    private LinkedHashMap<String, String> params = new LinkedHashMap<>();

    Address(String scheme, String username, String domain, int port) {
        this.scheme = scheme;
        this.username = username;
        this.domain = domain;
        this.port = port;
    }

    /**
     * Parses a name-addr or addr-spec. Returns null when the text has no sip/sips scheme or no
     * host.
     */
    static Address parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        String display = null;
        int lt = s.indexOf('<');
        if (lt >= 0) {
            int gt = s.indexOf('>', lt);
            if (gt < 0) {
                return null;
            }
            String before = s.substring(0, lt).trim();
            if (before.startsWith("\"") && before.endsWith("\"") && before.length() >= 2) {
                before = before.substring(1, before.length() - 1);
            }
            display = before.isEmpty() ? null : before;
            s = s.substring(lt + 1, gt).trim();
        }
        int colon = s.indexOf(':');
        if (colon <= 0) {
            return null;
        }
        String scheme = s.substring(0, colon).toLowerCase(Locale.ROOT);
        if (!scheme.equals("sip") && !scheme.equals("sips")) {
            return null;
        }
        String rest = s.substring(colon + 1);
        int q = rest.indexOf('?');
        if (q >= 0) {
            rest = rest.substring(0, q);
        }
        String paramText = null;
        int semi = rest.indexOf(';');
        if (semi >= 0) {
            paramText = rest.substring(semi + 1);
            rest = rest.substring(0, semi);
        }
        String user = null;
        int at = rest.lastIndexOf('@');
        if (at >= 0) {
            user = rest.substring(0, at);
            int pw = user.indexOf(':');
            if (pw >= 0) {
                user = user.substring(0, pw);
            }
            if (user.isEmpty()) {
                user = null;
            }
            rest = rest.substring(at + 1);
        }
        String host = rest;
        int port = 0;
        int pc = host.lastIndexOf(':');
        if (pc >= 0 && !host.endsWith("]")) {
            try {
                port = Integer.parseInt(host.substring(pc + 1));
            } catch (NumberFormatException e) {
                return null;
            }
            host = host.substring(0, pc);
        }
        if (host.isEmpty()) {
            return null;
        }
        Address address = new Address(scheme, user, host, port);
        address.displayName = display;
        if (paramText != null) {
            for (String p : paramText.split(";")) {
                if (p.isEmpty()) {
                    continue;
                }
                int eq = p.indexOf('=');
                if (eq >= 0) {
                    address.params.put(p.substring(0, eq).toLowerCase(Locale.ROOT), p.substring(eq + 1));
                } else {
                    address.params.put(p.toLowerCase(Locale.ROOT), null);
                }
            }
        }
        return address;
    }

    /** The address with its display name, e.g. {@code "Ann" <sip:1001@pbx.example.com>}. */
    public String asString() {
        if (displayName == null || displayName.isEmpty()) {
            return asStringUriOnly();
        }
        return "\"" + displayName + "\" <" + asStringUriOnly() + ">";
    }

    /** The URI alone, e.g. {@code sip:1001@pbx.example.com;transport=tls}. */
    public String asStringUriOnly() {
        StringBuilder sb = new StringBuilder(scheme).append(':');
        if (username != null) {
            sb.append(username).append('@');
        }
        sb.append(domain);
        if (port > 0) {
            sb.append(':').append(port);
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(';').append(e.getKey());
            if (e.getValue() != null) {
                sb.append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    public String getScheme() {
        return scheme;
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    public int getPort() {
        return port;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** The transport named by the URI's transport parameter (sips means TLS, default UDP). */
    public TransportType getTransport() {
        String t = params.get("transport");
        if (t != null) {
            for (TransportType type : TransportType.values()) {
                if (type.name().equalsIgnoreCase(t)) {
                    return type;
                }
            }
        }
        return scheme.equals("sips") ? TransportType.Tls : TransportType.Udp;
    }

    /** Sets the URI's transport parameter; UDP, the default, removes it. */
    public void setTransport(TransportType transport) {
        if (transport == null || transport == TransportType.Udp) {
            params.remove("transport");
        } else {
            params.put("transport", transport.name().toLowerCase(Locale.ROOT));
        }
    }

    @Override
    public Address clone() {
        Address copy = new Address(scheme, username, domain, port);
        copy.displayName = displayName;
        copy.params = new LinkedHashMap<>(params);
        return copy;
    }

    /** Two addresses are equal when their URIs are (the display name does not count). */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Address)) {
            return false;
        }
        return asStringUriOnly().equalsIgnoreCase(((Address) other).asStringUriOnly());
    }

    @Override
    public int hashCode() {
        return asStringUriOnly().toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return asString();
    }
}
