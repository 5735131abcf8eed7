// Stands in for the shop server (https://<host>.example:8443/...), which cannot be had: an HTTPS server
// on 127.0.0.1:8443 that answers every host name of the app. This file holds the start-up and the HTTP
// plumbing (EUC-KR forms, multipart uploads, answers); Shop holds the state and the endpoints.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonElement;

public final class ShopServer {
    static final Charset EUCKR = Charset.forName("EUC-KR");
    static final int PORT = 8443;
    private static HttpsServer server;
    private static boolean running;

    /** Starts the server once per JVM; when port 8443 is already bound, it is taken as running. */
    public static synchronized void ensureStarted() {
        if (running) return;
        try {
            server = start();
        } catch (BindException e) {
            // another class loader or process already serves the port
        } catch (Exception e) {
            throw new IllegalStateException("shop server did not start", e);
        }
        running = true;
    }

    public static void main(String[] args) throws Exception {
        server = start();
        System.out.println("shop server listening on https://127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }

    static HttpsServer start() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("shop.keystore", "target/shop-keystore.jks"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        Shop shop = new Shop(System.getProperty("shop.catalog", "stubs/server/catalog.json"));
        s.createContext("/", ex -> handle(shop, ex));
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        return s;
    }

    private static void handle(Shop shop, HttpExchange ex) throws IOException {
        int code = 200;
        Object res;
        try {
            Req r = Req.read(ex);
            synchronized (shop) {
                res = shop.serve(r);
            }
            if (res == null) {
                code = 404;
                res = Shop.fail("없는 페이지입니다: " + r.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            res = Shop.fail("서버 오류: " + e);
        }
        byte[] out;
        String type;
        if (res instanceof byte[]) {
            out = (byte[]) res;
            type = out.length > 1 && out[0] == (byte) 0x89 ? "image/png" : out.length > 1 && out[0] == (byte) 0xFF ? "image/jpeg" : "application/octet-stream";
        } else if (res instanceof JsonElement) {
            out = res.toString().getBytes(EUCKR);
            type = "application/json; charset=euc-kr";
        } else {
            out = res.toString().getBytes(EUCKR);
            type = "text/html; charset=euc-kr";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** One request: its path, its fields (query, form or multipart; names case-insensitive) and uploaded files. */
    static final class Req {
        String method, path;
        final Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        com.google.gson.JsonObject json;

        String get(String name) {
            String v = p.get(name);
            return v == null ? "" : v.trim();
        }

        int num(String name) {
            try { return Integer.parseInt(get(name).replace(",", "")); } catch (NumberFormatException e) { return 0; }
        }

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            form(r, ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/")) multipart(r, body, ct);
            else if (ct != null && ct.toLowerCase().startsWith("application/json")) json(r, new String(body, StandardCharsets.UTF_8));
            else if (body.length > 0) form(r, new String(body, StandardCharsets.ISO_8859_1));
            return r;
        }

        /** A JSON body: kept whole, and its top-level plain values as fields too. */
        private static void json(Req r, String s) {
            r.json = com.google.gson.JsonParser.parseString(s).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : r.json.entrySet())
                if (e.getValue().isJsonPrimitive()) r.p.put(e.getKey(), e.getValue().getAsString());
        }

        private static void form(Req r, String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i < 0) r.p.put(URLDecoder.decode(kv, EUCKR), "");
                else r.p.put(URLDecoder.decode(kv.substring(0, i), EUCKR), URLDecoder.decode(kv.substring(i + 1), EUCKR));
            }
        }

        private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

        private static void multipart(Req r, byte[] b, String ct) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            if (!bm.find()) return;
            byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int i = indexOf(b, delim, 0);
            while (i >= 0) {
                int start = i + delim.length;
                if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
                start += 2;
                int next = indexOf(b, delim, start);
                int hEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || hEnd < 0 || hEnd > next) break;
                String headers = new String(b, start, hEnd - start, StandardCharsets.ISO_8859_1);
                byte[] val = Arrays.copyOfRange(b, hEnd + 4, Math.max(hEnd + 4, next - 2));
                Matcher n = NAME.matcher(headers), f = FILE.matcher(headers);
                if (n.find()) {
                    if (f.find()) {
                        r.files.put(n.group(1), val);
                        r.fileNames.put(n.group(1), f.group(1));
                    } else r.p.put(n.group(1), text(val));
                }
                i = next;
            }
        }

        /** Text parts come as EUC-KR from the upload screens and as UTF-8 from Utils.postHttpImg. */
        private static String text(byte[] v) {
            try {
                return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(v)).toString();
            } catch (CharacterCodingException e) {
                return new String(v, EUCKR);
            }
        }

        private static int indexOf(byte[] b, byte[] d, int from) {
            outer:
            for (int i = Math.max(0, from); i <= b.length - d.length; i++) {
                for (int j = 0; j < d.length; j++) if (b[i + j] != d[j]) continue outer;
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            return bo.toByteArray();
        }
    }
}
