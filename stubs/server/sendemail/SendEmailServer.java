/*
 * Stand-in for the send-email server that ForgotPassword posts to
 * (https://www.screenlock.example/api/app-lock/send_email.php), which can't be had here. It answers
 * that POST over HTTPS on the JDK alone: it reads the form fields email, securityCode and deviceId,
 * "sends" the mail by writing it as one file into an outbox folder and printing it, and answers
 * 200; a request without an email or a code gets 400 and nothing is written. stubs/hosts points
 * the app's host name at this machine.
 *
 * By hand: java stubs/server/sendemail/SendEmailServer.java KEYSTORE.p12 PASSWORD OUTBOX [PORT]
 */
package sendemail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SendEmailServer {

    private final HttpsServer server;
    private final Path outbox;

    public SendEmailServer(int port, Path keystore, String password, Path outbox) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        this.outbox = Files.createDirectories(outbox);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/app-lock/send_email.php", this::sendEmail);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void sendEmail(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        String email = form.getOrDefault("email", ""), code = form.getOrDefault("securityCode", "");
        int status = 400;
        if (exchange.getRequestMethod().equals("POST") && !email.isEmpty() && !code.isEmpty()) {
            String mail = "To: " + email + "\nSubject: Your screen lock verification code\n\n"
                    + "Your verification code is " + code + "\nRequested from: "
                    + form.getOrDefault("deviceId", "") + "\n";
            Files.write(Files.createTempFile(outbox, "mail-", ".txt"), mail.getBytes(StandardCharsets.UTF_8));
            System.out.println(mail);
            status = 200;
        }
        byte[] answer = (status == 200 ? "sent" : "email and securityCode are required")
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        new SendEmailServer(port, Paths.get(args[0]), args[1], Paths.get(args[2])).start();
    }
}
