/*
 * Stand-in for the app's backend, a PHP server that can't be had here; not part of the app.
 * It serves the POST form requests that the app sends to /comlaints_app/<name>.php, answering from the customers in
 * customers.json beside it for the swid it is sent. It speaks HTTPS with a key that keytool makes for the app's hosts
 * on first use, and is reached as a proxy: the app's fixed https URLs come to it through -Dhttps.proxyHost=127.0.0.1
 * -Dhttps.proxyPort=<port>, whose CONNECT it tunnels to its HTTPS server. The client trusts its key through tls().
 * Feedback and surrender requests are kept in memory and printed; send_otp makes a random OTP, keeps it for that swid
 * and prints it (its stand-in for the SMS); confirm_otp checks it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend implements HttpHandler {

    public final List<String> feedback = new ArrayList<>();
    public final List<String> surrenders = new ArrayList<>();
    private final Map<String, String> otps = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final JSONObject customers;
    private final HttpsServer server;
    private final ServerSocket proxy;
    private static SSLContext tls;

    public Backend(int port) throws IOException, GeneralSecurityException, InterruptedException, JSONException {
        customers = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/customers.json")), StandardCharsets.UTF_8));
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/comlaints_app/", this);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket app = proxy.accept();
                    new Thread(() -> tunnel(app)).start();
                }
            } catch (IOException closed) {
                // stopped
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** The key and trust of the stand-in's hosts: its server uses them, and a client that is to reach it trusts them. */
    public static synchronized SSLContext tls() throws IOException, GeneralSecurityException, InterruptedException {
        if (tls == null) {
            Path keys = Files.createTempDirectory("backend").resolve("keys.p12");
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", keys.toString(), "-storepass", "backend", "-alias", "backend",
                    "-keyalg", "RSA", "-validity", "2", "-dname", "CN=www.backend.example",
                    "-ext", "SAN=dns:www.backend.example,dns:www.service-host.example,dns:www.appserver.example")
                    .redirectErrorStream(true).start();
            keytool.getInputStream().transferTo(System.out);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keys)) {
                store.load(in, "backend".toCharArray());
            }
            KeyManagerFactory key = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            key.init(store, "backend".toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            tls = SSLContext.getInstance("TLS");
            tls.init(key.getKeyManagers(), trust.getTrustManagers(), null);
        }
        return tls;
    }

    /** Answers the proxy request's CONNECT, then passes the bytes both ways between the app and the HTTPS server. */
    private void tunnel(Socket app) {
        try (app; Socket host = new Socket("127.0.0.1", server.getAddress().getPort())) {
            InputStream in = app.getInputStream();
            for (int last = 0; last != 0x0D0A0D0A; ) {
                int c = in.read();
                if (c < 0) {
                    return;
                }
                last = last << 8 | c;
            }
            app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(host.getOutputStream());
                } catch (IOException closed) {
                    // the other side is gone
                }
            });
            up.start();
            host.getInputStream().transferTo(app.getOutputStream());
        } catch (IOException closed) {
            // the other side is gone
        }
    }

    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    /** The OTP last sent to this customer, as the SMS would show it. */
    public synchronized String otp(String swid) {
        String kept = otps.get(swid);
        return kept == null ? null : kept.substring(kept.indexOf(' ') + 1);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try {
            JSONObject answer = answer(path.substring(path.lastIndexOf('/') + 1), form);
            body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        } catch (JSONException e) {
            body = e.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String name, Map<String, String> form) throws JSONException {
        String swid = form.getOrDefault("swid", "");
        String comtype = form.get("comtype");
        JSONObject customer = customers.optJSONObject(swid);
        JSONArray complaints = customer == null ? new JSONArray() : customer.getJSONArray("complaints");
        switch (name) {
            case "comp_details.php":
                JSONObject latest = null;
                for (int i = 0; i < complaints.length(); i++) {
                    JSONObject c = complaints.getJSONObject(i);
                    if (latest == null || c.getString("date").compareTo(latest.getString("date")) > 0) {
                        latest = c;
                    }
                }
                return new JSONObject().put("comp", latest == null ? new JSONArray() : new JSONArray().put(latest));
            case "get_history.php":
                return new JSONObject().put("history", complaints);
            case "licence_info.php":
                return new JSONObject().put("linfo", customer == null ? new JSONArray() : new JSONArray().put(customer.getJSONObject("licence")));
            case "feedback.php":
                feedback.add(swid + ": " + form.get("feedback"));
                System.out.println("backend: feedback from " + swid + ": " + form.get("feedback"));
                return message("1", "Thank you for your feedback");
            case "send_otp.php":
                String otp = String.format("%06d", random.nextInt(1000000));
                otps.put(swid, comtype + " " + otp);
                System.out.println("backend: SMS to " + swid + ": your OTP for surrender type " + comtype + " is " + otp);
                return message("1", "OTP sent to your registered mobile number");
            case "confirm_otp.php":
                if (!(comtype + " " + form.get("otp")).equals(otps.get(swid))) {
                    return message("0", "Wrong OTP, please try again");
                }
                otps.remove(swid);
                surrenders.add(swid + " " + comtype);
                System.out.println("backend: surrender request confirmed: swid " + swid + ", type " + comtype);
                return message("1", "Your surrender request is confirmed");
            default:
                return null;
        }
    }

    private static JSONObject message(String success, String message) throws JSONException {
        return new JSONObject().put("success", success).put("message", message);
    }
}
