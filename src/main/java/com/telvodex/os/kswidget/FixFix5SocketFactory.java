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
            String suit = "SSL_RSA_WITH_RC4_128_MD5";
            ((SSLSocket) s).setEnabledCipherSuites(new String[]{suit});
            ((SSLSocket) s).setEnabledProtocols(new String[]{"TLSv1"});
        }
    }
}
