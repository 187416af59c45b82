/*
 * Narrows each SSL socket to a single cipher suite and to TLS 1.2 only, replacing the parent's
 * filter rather than adding to it. A server that lacks either one makes the handshake fail.
 */
package com.telvodex.os.kswidget;

import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class FixFix5SocketFactory extends Fix5SocketFactory {

    public FixFix5SocketFactory(SSLSocketFactory defaultFactory) {
        super(defaultFactory);
    }

    @Override
    protected void fixSocket(Socket s) {
        if (s instanceof SSLSocket) {
            // One strong suite on TLS 1.2 keeps the handshake short.
            String suit = "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256";
            ((SSLSocket) s).setEnabledCipherSuites(new String[]{suit});
            ((SSLSocket) s).setEnabledProtocols(new String[]{"TLSv1.2"});
        }
    }
}
