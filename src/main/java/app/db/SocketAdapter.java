package app.db;

import storage.RequestHandler;

/**
 * Implemented by ConscryptSocketAdapter and also passed to SupportDatabase query methods.
 */
public interface SocketAdapter {
    void configureSocket(RequestHandler sSLSocket);

    String getPackagePrefix();
}
