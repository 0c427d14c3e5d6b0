// Plain stand-in for the SIP engine library (org.linphone.core), compiled with the app.
// No SIP on the wire.
package org.linphone.core;

/** SIP transport; name().toLowerCase() gives the URI parameter value ("tcp", "tls", ...). */
public enum TransportType {
    Udp,
    Tcp,
    Tls,
    Dtls
}
