// Stand-in for the game's points server at http://points.example/: it keeps each appuuid's balance in memory,
// on a loopback port that useAsProxy() makes this JVM's http proxy, so that the controller's URLs reach it.
package example.points;

import static com.meltario.unity.meltarioUnityPlugin2.meltarioUnityPlugin2Controller.*;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PointServer {

    private final Map<String, Integer> balances = new HashMap<String, Integer>();
    private final long clockOffsetMillis;
    public final HttpServer server;

    /** @param clockOffsetMillis how far its clock is set off from this machine's */
    public PointServer(long clockOffsetMillis) throws IOException {
        this.clockOffsetMillis = clockOffsetMillis;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String answer;
            try {
                Map<String, String> query = new HashMap<String, String>();
                for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                    query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
                answer = answer(exchange.getRequestURI().getPath(), query);
            } catch (Exception e) {
                answer = "0";
            }
            exchange.sendResponseHeaders(200, answer.length());
            exchange.getResponseBody().write(answer.getBytes());
            exchange.close();
        });
        server.start();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    private synchronized String answer(String page, Map<String, String> query) throws Exception {
        long now = System.currentTimeMillis() + clockOffsetMillis;
        String appuuid = query.get(page.equals("/point_up.php") ? "a" : "appuuid");
        int balance = balances.containsKey(appuuid) ? balances.get(appuuid) : 0;
        if (page.equals("/point_up.php")) {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] key = MessageDigest.getInstance("MD5").digest((sIUH + appuuid + Ux3d).getBytes("UTF-8"));
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            // appuuid;points;unixtime;appuuid+random;extra
            String[] fields = new String(cipher.doFinal(asByteArray(query.get("c"))), "UTF-8").split(";", -1);
            if (!fields[0].equals(appuuid) || !fields[3].equals(appuuid + query.get("b")) || !query.get("key").equals(getMD5Strings(fields[2]))) {
                return "0";
            }
            if (Math.abs(now / 1000 - Long.parseLong(fields[2])) > 600) {
                return "2";
            }
            balances.put(appuuid, balance + Integer.parseInt(fields[1]));
            return "1";
        }
        int point = Integer.parseInt(query.get("point"));
        if (page.equals("/point_refer.php") && hashed(query.get("hash"), appuuid + point * 441, now)) {
            if (!balances.containsKey(appuuid)) {
                balances.put(appuuid, point);
            }
            return "" + balances.get(appuuid);
        }
        String values = "";
        for (int i = 1; query.containsKey("value" + i); i++) {
            values += query.get("value" + i);
        }
        if (page.equals("/point_use.php") && hashed(query.get("hash"), appuuid + point * 213 + values, now) && point <= balance) {
            balances.put(appuuid, balance - point);
            return "1";
        }
        return "0";
    }

    /** A hash made with this hour or the one before passes. */
    private static boolean hashed(String hash, String text, long now) {
        SimpleDateFormat hour = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        for (long before = 0; before <= 3600000; before += 3600000) {
            if (hash.equals(getMD5Strings(text + hour.format(new Date(now - before))))) {
                return true;
            }
        }
        return false;
    }
}
