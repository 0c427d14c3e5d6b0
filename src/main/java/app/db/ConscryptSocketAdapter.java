/*
 * Holds a package prefix and uses it to recognize TLS sockets whose class lives under that
 * package, then builds an okhttp AndroidSocketAdapter for them. The no-argument constructor uses
 * the Conscrypt package shipped with Google Play services. The same class also serves as a Gson
 * ObjectConstructor whose construct always throws JsonIOException, with packagePrefix as the
 * message.
 */
package app.db;

import app.db.StatementBinder;

import okhttp3.internal.platform.android.AndroidSocketAdapter;
import okhttp3.internal.platform.android.DeferredSocketAdapter;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.JsonIOException;

import kotlin.text.StringsKt;
import logging.Logger2;

import javax.net.ssl.SSLSocket;

public class ConscryptSocketAdapter implements SocketAdapter, DeferredSocketAdapter.Factory, ObjectConstructor {
  public final String packagePrefix;

  public ConscryptSocketAdapter(String query) {
    Logger2.checkNotNull(query, "query");
    this.packagePrefix = query;
  }

  public ConscryptSocketAdapter(String packagePrefix, int variant) {
    if (variant != 3) {
      this.packagePrefix = packagePrefix;
      return;
    }
    this.packagePrefix = packagePrefix;
  }

  public ConscryptSocketAdapter() {
    this.packagePrefix = "com.google.android.gms.org.conscrypt";
  }

  @Override
  public boolean matchesSocket(SSLSocket sSLSocket) {
      // The added dot means a prefix such as com.example.ssl matches classes in that package or
      // its subpackages, but not a class in com.example.sslx.
      return StringsKt.startsWith(sSLSocket.getClass().getName(), packagePrefix + '.', false);
  }

  @Override
  public Object construct() {
    throw new JsonIOException(packagePrefix);
  }

  @Override
  public okhttp3.internal.platform.android.SocketAdapter create(SSLSocket sSLSocket) {
    // If neither the socket class nor any of its superclasses has the simple name
    // OpenSSLSocketImpl, the walk goes past Object to null and throws AssertionError.
    Class<?> superclass = sSLSocket.getClass();
    // Walk up the class hierarchy until the OpenSSL socket implementation is found
    while (!Logger2.areEqual(superclass.getSimpleName(), "OpenSSLSocketImpl")) {
        superclass = superclass.getSuperclass();
        if (superclass == null) {
            throw new AssertionError("No OpenSSLSocketImpl superclass of socket of type " + sSLSocket.getClass());
        }
    }
    return new AndroidSocketAdapter((Class<? super SSLSocket>) superclass);
  }

  @Override
  public void configureSocket(StatementBinder sSLSocket) {}

  @Override
  public String getPackagePrefix() {
    return packagePrefix;
  }
}
