/*
 * Stand-in for the MDC sync server's NTP endpoint, part of MdcStubServer (POST <sync path>ntp, as
 * the app's SyncNtpClient builds the URL): the body is writeUTF of the request key; the reply is
 * writeUTF of the server's time as yyyyMMddHHmmss. A request without the key is refused (403).
 */
package mdcstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MdcNtpHandler implements HttpHandler {

    /** The request key of the protocol, as SyncNtpClient sends it. */
    static final String KEY = "NTP_KEY_PLACEHOLDER";

    /** How far the server's clock runs ahead of this machine's (tests set it). */
    public static volatile long clockOffsetMs = 0;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String key = null;
        try {
            key = new DataInputStream(exchange.getRequestBody()).readUTF();
        } catch (IOException e) {
            // no key
        }
        if (!KEY.equals(key)) {
            exchange.sendResponseHeaders(403, -1);
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        new DataOutputStream(body).writeUTF(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + clockOffsetMs)));
        MdcStubServer.reply(exchange, body.toByteArray());
    }
}
