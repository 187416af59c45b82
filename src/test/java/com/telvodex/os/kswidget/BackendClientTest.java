/*
 * Checks the network layer against a local BalanceBackend that serves stubs/backend/accounts.txt
 * on a free port. ServiceHelper sends requests to the URL it is given, and getAllData fetches a
 * batch in a single HTTP request. parseBatch cuts named parts out of that batch, and JsonHelper
 * maps them onto Response or SimpleResponse. HandShaker is checked for how many connection
 * attempts it allows on each scheme, and the two socket factories for the cipher suites and
 * protocols they enable.
 */
package com.telvodex.os.kswidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvodex.os.kswidget.mapping.Response;
import com.telvodex.os.kswidget.mapping.SimpleResponse;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import balance.BalanceBackend;

/** ServiceHelper, HandShaker and JsonHelper: the rules that a refresh rests on. */
public class BackendClientTest {

    @Test
    public void serviceHelperPostsOneBatchAndTheSingleCalls() throws Exception {
        // Port 0 lets the backend pick a free port, which port() reports. The stub file is read in
        // place because this test does not change it.
        BalanceBackend backend = new BalanceBackend(0, Paths.get("stubs/backend/accounts.txt"));
        try {
            // The base URL ends in a slash.
            ServiceHelper service = ServiceHelper.getInstance("http://127.0.0.1:" + backend.port() + "/");
            String batch = service.getAllData("fttb-demo", "ua", "41", "10");
            // The backend counts every HTTP call, so a count of 1 shows that the whole batch came
            // back from a single request.
            assertEquals(1, backend.requests.get());
            // The batch holds one object per call name. Each object is cut out by name first and
            // only then mapped.
            assertEquals("6.45", JsonHelper.toObject(ServiceHelper.parseBatch("getBalance", batch), Response.class).value.balance);
            assertEquals("60", JsonHelper.toObject(ServiceHelper.parseBatch("getAutoUpdateTime", batch), SimpleResponse.class).value);
            assertEquals("1791.9", JsonHelper.toObject(service.getBonuses("fttb-demo", "ua"), Response.class).value.BON_BALANCE);
            assertEquals("Home 100", JsonHelper.toObject(service.getTariff("fttb-demo", "ua"), SimpleResponse.class).value);
            assertEquals("31.01.2027", JsonHelper.toObject(service.getBalance("gsm-demo", "ua"), Response.class).value.exp_date);
            assertEquals("30", JsonHelper.toObject(service.getAutoUpdateTime("gsm-demo", "ua", "41", "9"), SimpleResponse.class).value);
            Response bonuses = JsonHelper.toObject(service.getBonuses("gsm-demo", "ua"), Response.class);
            // MONEY is numeric and is compared with a delta of 0. DETAILS_MONEY is a list of
            // lists, indexed here as row 1, column 0.
            assertEquals(235.0, bonuses.value.MONEY, 0);
            assertEquals("Extra money", bonuses.value.DETAILS_MONEY.get(1).get(0));
            // An unknown token is answered inside the batch itself, so the whole reply maps to a
            // Response whose errorCode is 124.
            assertEquals(124, (int) JsonHelper.toObject(service.getAllData("nobody", "ua", "41", "10"), Response.class).errorCode);
        } finally {
            // Stopping the backend in finally frees the port even when an assertion above fails.
            backend.stop();
        }
        // No server: a plain http connection makes one attempt and gives null.
        assertNull(ServiceHelper.getInstance(null).getTariff("fttb-demo", "ua"));
    }

    @Test
    public void parseBatchCutsOutTheFirstObjectNamed() {
        // getBalance appears twice, and only the first object named getBalance counts.
        String batch = "{\"getBalance\":{\"a\":{\"b\":1}},\"getTariff\":{\"value\":\"x\"},\"getBalance\":{\"c\":2}}";
        assertEquals("{\"a\":{\"b\":1}}", ServiceHelper.parseBatch("getBalance", batch));
        assertEquals("{\"value\":\"x\"}", ServiceHelper.parseBatch("getTariff", batch));
        // A name that is absent gives an empty string, not null.
        assertEquals("", ServiceHelper.parseBatch("getBonuses", batch));
        // Braces are counted without regard to quotes. The brace after the name opens depth 1, and
        // the first closing brace, even though it sits inside a string, brings the depth back to 0
        // and ends the cut.
        assertEquals("{\"v\":\"}", ServiceHelper.parseBatch("n", "{\"n\":{\"v\":\"}{\"}}"));
    }

    @Test
    public void handShakerTriesPlainHttpOnceAndHttpsThreeWays() throws Exception {
        HandShaker plain = new HandShaker();
        // openConnection does not connect, so port 1 with nothing listening is enough. On plain
        // http, one call to fixConnection uses up every attempt.
        plain.fixConnection((HttpURLConnection) new URL("http://127.0.0.1:1/").openConnection());
        assertFalse(plain.canTry());

        HandShaker secure = new HandShaker();
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1:1/").openConnection();
        // The first https attempt keeps the default factory, the second installs Fix5SocketFactory
        // and the third FixFix5SocketFactory. After the third, canTry turns false.
        secure.fixConnection(connection);
        assertFalse(connection.getSSLSocketFactory() instanceof Fix5SocketFactory);
        assertTrue(secure.canTry());
        secure.fixConnection(connection);
        assertEquals(Fix5SocketFactory.class, connection.getSSLSocketFactory().getClass());
        assertTrue(secure.canTry());
        secure.fixConnection(connection);
        assertEquals(FixFix5SocketFactory.class, connection.getSSLSocketFactory().getClass());
        assertFalse(secure.canTry());
    }

    @Test
    public void socketFactoryWorkaroundsEnableNoWeakSuite() throws Exception {
        // The socket connects to the backlog of a server that never accepts. Layering and reading
        // the enabled suites need no handshake, so nothing waits on a peer.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket plain = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            SSLSocketFactory system = SSLContext.getDefault().getSocketFactory();
            // autoClose is false, so the layered socket does not own the plain one.
            SSLSocket wide = (SSLSocket) new Fix5SocketFactory(system).createSocket(plain, "127.0.0.1", server.getLocalPort(), false);
            List<String> enabled = Arrays.asList(wide.getEnabledCipherSuites());
            // Fix5SocketFactory keeps at least every default suite of the system factory. The loop
            // checks by name that no enabled suite is anonymous, NULL or export.
            assertTrue(enabled.containsAll(Arrays.asList(system.getDefaultCipherSuites())));
            for (String suite : enabled) {
                assertFalse(suite, suite.contains("_anon_") || suite.contains("_NULL_") || suite.contains("_EXPORT_"));
            }
            SSLSocket narrow = (SSLSocket) new FixFix5SocketFactory(system).createSocket(plain, "127.0.0.1", server.getLocalPort(), false);
            // FixFix5SocketFactory narrows the socket to one ECDHE RSA AES-128 GCM suite and to
            // TLSv1.2 only.
            assertArrayEquals(new String[]{"TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"}, narrow.getEnabledCipherSuites());
            assertArrayEquals(new String[]{"TLSv1.2"}, narrow.getEnabledProtocols());
        }
    }

    @Test
    public void jsonHelperUnwrapsBackingFieldKeys() throws Exception {
        // Keys of the form <name>k__BackingField map onto the field called name, at any depth. The
        // unknown key extra is ignored rather than failing.
        Response response = JsonHelper.toObject(
                "{\"<errorCode>k__BackingField\":0,\"<value>k__BackingField\":{\"<balance>k__BackingField\":\"1.5\",\"extra\":1}}", Response.class);
        assertEquals(0, (int) response.errorCode);
        assertEquals("1.5", response.value.balance);
        // Serializing writes plain field names in declared order, and it includes errorMsg as null
        // although the input lacked that field.
        assertEquals("{\"errorCode\":1,\"errorMsg\":null,\"value\":\"x\"}",
                JsonHelper.toJson(JsonHelper.toObject("{\"errorCode\":1,\"value\":\"x\"}", SimpleResponse.class)));
    }
}
