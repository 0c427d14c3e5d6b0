/*
 * Configures a socket through a StatementBinder and exposes the package prefix used.
 */
package app.db;


public interface SocketAdapter {
    void configureSocket(StatementBinder sSLSocket);

    String getPackagePrefix();
}
