/*
 * Replacement of the operator's balance backend, which can't be had here. It answers what the
 * widgets' ServiceHelper sends (POST batch/ and the single getBalance/, getTariff/, getBonuses/,
 * getAutoUpdateTime/ calls) from its own account data file, on 127.0.0.1.
 *
 * Run on its own: java stubs/backend/balance/BalanceBackend.java PORT stubs/backend/accounts.txt
 *
 * Data file: one line a fact, "token|field|values...", '#' starts a comment. Fields: balance
 * (amount|expiry date, then the number's registration deadline where it has one), tariff (name),
 * update (minutes to the next update), BON_BALANCE (FTTB bonus), and DETAILS_MONEY, DETAILS_TIME,
 * DETAILS_SMSMMS, DETAILS_INET rows (label|amount|date|unit) whose totals make MONEY, TIME, SMSMMS
 * and INET.
 */
package balance;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BalanceBackend {

    static final String[] BONUSES = {"MONEY", "TIME", "SMSMMS", "INET"};
    static final Pattern CALL = Pattern.compile("\"(\\w+)\":\\{\"param\"");

    final HttpServer server;
    final Path data;
    /** Requests answered so far. */
    public final AtomicInteger requests = new AtomicInteger();

    public BalanceBackend(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String call = exchange.getRequestURI().getPath().replace("/", "");
        Map<String, List<String[]>> account = accounts().get(exchange.getRequestHeaders().getFirst("SESSION_TOKEN"));
        String answer;
        if (account == null) {
            answer = result(124, "Unknown session", "null");
        } else if (call.equals("batch")) {
            StringBuilder batch = new StringBuilder("{");
            Matcher m = CALL.matcher(body);
            while (m.find()) {
                batch.append(batch.length() > 1 ? "," : "").append(quote(m.group(1))).append(':').append(answer(m.group(1), account));
            }
            answer = batch.append('}').toString();
        } else {
            answer = answer(call, account);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads the data file anew, so that a changed file is answered at once. */
    Map<String, Map<String, List<String[]>>> accounts() throws IOException {
        Map<String, Map<String, List<String[]>>> accounts = new LinkedHashMap<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\|");
            accounts.computeIfAbsent(parts[0], k -> new LinkedHashMap<>())
                    .computeIfAbsent(parts[1], k -> new ArrayList<>())
                    .add(Arrays.copyOfRange(parts, 2, parts.length));
        }
        return accounts;
    }

    static String answer(String call, Map<String, List<String[]>> account) {
        switch (call) {
            case "getBalance":
                String[] balance = account.get("balance").get(0);
                return result(0, null, "{\"balance\":" + quote(balance[0]) + ",\"exp_date\":" + quote(balance[1])
                        + (balance.length > 2 ? ",\"exp_date_regionalized\":" + quote(balance[2]) : "") + "}");
            case "getTariff":
                return result(0, null, quote(account.get("tariff").get(0)[0]));
            case "getAutoUpdateTime":
                return result(0, null, quote(account.get("update").get(0)[0]));
            case "getBonuses":
                return result(0, null, bonuses(account));
            default:
                return result(100, "Unknown call " + call, "null");
        }
    }

    static String bonuses(Map<String, List<String[]>> account) {
        if (account.containsKey("BON_BALANCE")) {
            return "{\"BON_BALANCE\":" + quote(account.get("BON_BALANCE").get(0)[0]) + "}";
        }
        StringBuilder value = new StringBuilder("{");
        for (String kind : BONUSES) {
            List<String[]> rows = account.getOrDefault("DETAILS_" + kind, new ArrayList<>());
            double total = 0;
            StringBuilder details = new StringBuilder();
            for (String[] row : rows) {
                total += Double.parseDouble(row[1]);
                details.append(details.length() > 0 ? "," : "").append('[');
                for (int i = 0; i < row.length; i++) {
                    details.append(i > 0 ? "," : "").append(quote(row[i]));
                }
                details.append(']');
            }
            value.append(value.length() > 1 ? "," : "").append("\"DETAILS_").append(kind).append("\":[").append(details)
                    .append("],\"").append(kind).append("\":").append(total);
        }
        return value.append('}').toString();
    }

    static String result(int errorCode, String errorMsg, String value) {
        return "{\"errorCode\":" + errorCode + ",\"errorMsg\":" + (errorMsg == null ? "null" : quote(errorMsg)) + ",\"value\":" + value + "}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        BalanceBackend backend = new BalanceBackend(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Balance backend on http://127.0.0.1:" + backend.port() + "/");
    }
}
