/*
 * Sends JSON POST requests to a remote service and returns the raw reply text, or null when no
 * attempt succeeds. Each public request method builds a small JSON body with the caller's
 * language, appends an endpoint name to the shared base URL and hands it to sendPost, which
 * retries under a HandShaker and may add extra headers. getAllData asks for four results in one
 * batch call, and parseBatch cuts one named object out of such a reply. The base URL is static, so
 * building an instance with a non-null url changes it for every instance.
 */
package com.telvodex.os.kswidget;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/*
 *   This is main service interaction layer.
 *   It uses HttpUrlConnection objects to interact with service.
 * */

public class ServiceHelper
{
    /**
     * Shared by all instances; each request appends its endpoint name and a trailing slash to it.
     */
    private static String BASE_URL = "https://my.operator.example/MobileConverter2/v2/";
    //service url
    public static final String TAG = ServiceHelper.class.getName();

    /**
     * Both timeouts are in milliseconds, so each attempt waits up to 30 seconds to connect and 30
     * seconds per read.
     */
    private static final int TIMEOUT_READ = 30 * 1000;
    private static final int TIMEOUT_CONNECT = 30*1000;

    //ServiceHelper object will be configured for test or for production according to url.
    //A null url keeps the default service url.
    public static ServiceHelper getInstance(String url) {
        return new ServiceHelper(url);
    }

    public ServiceHelper(String url){
        if (url != null) {
            BASE_URL = url;
        }
    }


    //send POST method to url with token and body (at this moment body is simple json + all other params)
    private String sendPost(String token, String url, String post) {
        return sendPost(token, url, post, null);
    }

    /**
     * Returns the whole reply as one string, or null if every attempt threw; failures are
     * swallowed and the loop goes on while handShaker.canTry() allows.
     */
    private String sendPost(String token, String url, String post, Map<String, String> additional) {
        String resp = null;
        // A new HandShaker for each call, so whatever limit it keeps applies per request, not
        // across requests.
        HandShaker handShaker = new HandShaker();
        //retry until a response arrives or the handshaker has no more attempts
        while (resp == null && handShaker.canTry()) {
            try {

                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                // Applied to each new connection before the timeouts, method and headers are set.
                handShaker.fixConnection(con);

                con.setReadTimeout(TIMEOUT_READ);
                con.setConnectTimeout(TIMEOUT_CONNECT);
                con.setRequestMethod("POST");
                //add request header
                con.setRequestProperty("SESSION_TOKEN", token);
                con.setRequestProperty("Content-Type", "application/json");

                // Extra headers are set after the fixed ones, so a key equal to SESSION_TOKEN or
                // Content-Type replaces that value.
                if (additional != null) {
                    for (String key : additional.keySet()) {
                        con.setRequestProperty(key, additional.get(key));
                    }
                }

                // Send post request
                con.setDoOutput(true);
                // The body is written as UTF-8 and the stream closed before getInputStream is
                // called to read the reply.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                        con.getOutputStream(), "UTF-8"));
                writer.write(post);
                writer.flush();
                writer.close();

                // For an HTTP error status getInputStream throws an IOException, so such a reply
                // counts as a failed attempt and is retried.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                // readLine drops line breaks, so a multi-line reply comes back joined into one
                // line.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                resp = response.toString();
            } catch (Exception e){
                // failed attempt, try again while the handshaker allows
            }
        }
        return resp;
    }


    public final String getBalance(String token, String locale) {
        String ret = sendPost(token, BASE_URL + "getBalance/", "{\"param\":{\"lang\":\"" + locale + "\"}}");

        // Only when every attempt failed and test mode is on: the GSM test token gets the GSM
        // sample balance, any other token the FTTB one.
        if (ret == null && Test.isTest) { // Means that there is no server
            if (token.equals(Test.testTokenGsm)) ret = Test.balanceGsm;
            else ret = Test.balanceFttb;
        }

        return ret;
    }

    public final String getTariff(String token, String locale) {
        return sendPost(token, BASE_URL + "getTariff/", "{\"param\":{\"lang\":\"" + locale + "\"}}");
    }

    /**
     * widgetType and mode travel as the widget_type and update_mode headers, not in the JSON body.
     */
    public final String getAutoUpdateTime(String token, String locale, String widgetType, String mode) {
        HashMap<String, String> additional = new HashMap<String, String>();

        additional.put("widget_type", widgetType);
        additional.put("update_mode", mode);

        return sendPost(token, BASE_URL + "getAutoUpdateTime/", "{\"param\":{\"lang\":\"" + locale + "\"}}", additional);
    }

    public final String getBonuses(String token, String locale) {
        String ret = sendPost(token, BASE_URL + "getBonuses/", "{\"param\":{\"lang\":\"" + locale + "\"}}");

        if (ret == null && Test.isTest) { // Means that there is no server
            if (token.equals(Test.testTokenGsm)) ret = Test.bonusGsm;
            else ret = Test.bonusFttb;
        }

        return ret;
    }

    public final String getAllData(String token, String locale, String widgetType, String mode) {
        HashMap<String, String> additional = new HashMap<String, String>();
        additional.put("widget_type", widgetType);
        additional.put("update_mode", mode);
        // One request carrying four calls, each keyed by its method name with the same lang param;
        // the reply can be split with parseBatch using those names.
        return sendPost(token, BASE_URL + "batch/", "[{\"getBalance\":{\"param\":{\"lang\":\"" + locale + "\"}}}," +
        		"{\"getTariff\":{\"param\":{\"lang\":\"" + locale + "\"}}}," +
        		"{\"getBonuses\":{\"param\":{\"lang\":\"" + locale + "\"}}}," +
        		"{\"getAutoUpdateTime\":{\"param\":{\"lang\":\"" + locale + "\"}}}]", additional);
    }

    //parse obj from batch by name "getBalance"
    public static String parseBatch(String methodName, String batchResponse) {
        StringBuilder ret = new StringBuilder();
        // Looks for the quoted name followed by a colon; if it is not found, an empty string is
        // returned.
        int startValue = batchResponse.indexOf("\"" + methodName + "\":");
        if (startValue != -1) {
            // Brace depth. Characters before the first opening brace leave it at zero with nothing
            // collected, so they are skipped; the brace that brings it back to zero is appended
            // and ends the scan. Example: for {"getBalance":{"v":{"a":1}},"x":2} and getBalance
            // the result is {"v":{"a":1}}.
            int logicCount = 0;
            for (int i = startValue; i < batchResponse.length(); i++) {
                String symbol = batchResponse.substring(i, i + 1);
                if (symbol.equals("{")) logicCount++;
                else if (symbol.equals("}")) logicCount--;
                if (logicCount > 0) {
                    ret.append(symbol);
                } else if (ret.length() > 0) {
                    ret.append(symbol);
                    break;
                }
            }
        }
        return ret.toString();
    }

    public boolean isTestBuild(){
        // Reads the shared static URL, so the answer reflects the last non-null url any instance
        // was built with.
        return BASE_URL.contains("10.49.198.6") || BASE_URL.contains("10.49.198.85");
    }
}
