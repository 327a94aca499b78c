/*
 * Stand-in for the e-mail service of the MDC sync server, which can't be had: the handler of
 * POST /serviceutil in MdcStubServer. It takes the JSON e-mail that the app's ServiceUtilClient
 * sends, records it in the server's mails ("<to>: <subject> <template fields>") and answers "1",
 * or "0" when the message has no recipient address.
 */
package mdcstub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class EmailService implements HttpHandler {

    private final List<String> mMails;

    EmailService(List<String> mails) {
        mMails = mails;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject mail = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        String to = mail.has("to") ? mail.get("to").getAsString().trim() : "";
        boolean sent = to.contains("@");
        if (sent) mMails.add(to + ": " + mail.get("subject").getAsString() + " " + mail.get("templateFields"));
        byte[] body = (sent ? "1\n" : "0\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
