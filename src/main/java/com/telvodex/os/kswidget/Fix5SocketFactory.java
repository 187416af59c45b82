/*
 * Wraps an SSLSocketFactory. Each createSocket overload gets a socket from the wrapped factory and
 * passes it to fixSocket, which narrows the cipher suites it may negotiate, before returning it.
 * Subclasses change the narrowing by overriding fixSocket. A socket that is not an SSLSocket is
 * returned untouched.
 */
package com.telvodex.os.kswidget;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Fix5SocketFactory extends SSLSocketFactory {

    /**
     * Wrapped factory that creates every socket; it must be non-null, since each method calls it.
     */
    SSLSocketFactory realFactory;

    public Fix5SocketFactory(SSLSocketFactory defaultFactory_) {
        realFactory = defaultFactory_;
    }

    protected void fixSocket(Socket s) {
        if (s instanceof SSLSocket) {
            // Every supported suite but the anonymous, null, export, RC4 and DES ones.
            ArrayList<String> suites = new ArrayList<String>();
            // Starts from every suite the socket supports, not only those enabled by default.
            for (String suite : ((SSLSocket) s).getSupportedCipherSuites()) {
                // The word must sit between underscores, and the match is case-sensitive.
                // "SSL_RSA_WITH_RC4_128_SHA" is dropped, while "TLS_RSA_WITH_3DES_EDE_CBC_SHA" is
                // kept, because "_3DES_" does not match "_DES_".
                if (!suite.matches(".*_(anon|NULL|EXPORT|RC4|DES)_.*")) {
                    suites.add(suite);
                }
            }
            ((SSLSocket) s).setEnabledCipherSuites(suites.toArray(new String[0]));
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Reports the wrapped factory's lists, not the narrowed set that a created socket ends up
        // with.
        return realFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return realFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket ret = realFactory.createSocket(s, host, port, autoClose);
        fixSocket(ret);
        return ret;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Socket ret = realFactory.createSocket(host, port);
        fixSocket(ret);
        return ret;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException,
            UnknownHostException {
        Socket ret = realFactory.createSocket(host, port, localHost, localPort);
        fixSocket(ret);
        return ret;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket ret = realFactory.createSocket(host, port);
        fixSocket(ret);
        return ret;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        Socket ret = realFactory.createSocket(address, port, localAddress, localPort);
        fixSocket(ret);
        return ret;
    }

}
