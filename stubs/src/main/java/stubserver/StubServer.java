// Stand-in for the app's server: ad settings, frames, sticker packs and stickers, and their files.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves http://127.0.0.1:port/ with the API under "api/" (ads/<package>, frames, packs,
 * stickers: POST form bodies, JSON answers) and files under "uploads/". Answers are computed from
 * data.json and the files folder in the directory named by -Dstubserver.dir (default
 * stubs/server). Frame and sticker paths travel encrypted with the app's cipher, hex encoded;
 * app_image is plain.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 18080;
    static final String API = "/api/";
    static final String FILES = "/uploads/";
    // The app's cipher as Global builds it: AesCipher(secretSalt, secretPassword) = (iv, key).
    static final String KEY = "R67jXbp21i18SQ4H";
    static final String IV = "8CPk74C1821xk73C";

    private static HttpServer server;
    private static Path dir;
    private static JSONObject data;

    public static synchronized void start(int port) throws Exception {
        if (server != null) {
            return;
        }
        dir = Paths.get(System.getProperty("stubserver.dir", "stubs/server")).toAbsolutePath().normalize();
        data = new JSONObject(new String(Files.readAllBytes(dir.resolve("data.json")), UTF_8));
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (java.net.BindException e) {
            return; // a copy loaded by another class loader (another Robolectric sandbox) serves
        }
        server.createContext(API, StubServer::api);
        server.createContext(FILES, StubServer::file);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Stub server on http://127.0.0.1:" + port + "/ serving " + dir);
    }

    private static void api(HttpExchange ex) throws IOException {
        String route = ex.getRequestURI().getPath().substring(API.length());
        try {
            Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            JSONObject answer;
            if (route.startsWith("ads/")) {
                answer = ads();
            } else if (route.equals("frames")) {
                answer = frames(p);
            } else if (route.equals("packs")) {
                answer = packs();
            } else if (route.equals("stickers")) {
                answer = stickers(p);
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
        } catch (Exception e) {
            send(ex, 400, "application/json; charset=utf-8",
                    ("{\"msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes(UTF_8));
        }
    }

    private static void file(HttpExchange ex) throws IOException {
        Path files = dir.resolve("files");
        Path f = files.resolve(ex.getRequestURI().getPath().substring(FILES.length())).normalize();
        if (f.startsWith(files) && Files.isRegularFile(f)) {
            send(ex, 200, "image/png", Files.readAllBytes(f));
        } else {
            send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
        }
    }

    private static JSONObject ads() throws Exception {
        return new JSONObject().put("success", 1).put("result", data.getJSONObject("ads"))
                .put("app_list", data.getJSONArray("app_list"));
    }

    // The next total_frame frames of frame_type whose ids are not in frame_ids ("4,7,").
    private static JSONObject frames(Map<String, String> p) throws Exception {
        int type = Integer.parseInt(p.get("frame_type"));
        int count = Integer.parseInt(p.get("total_frame"));
        Set<String> held = ids(p.get("frame_ids"));
        JSONArray all = data.getJSONArray("frames");
        JSONArray page = new JSONArray();
        for (int i = 0; i < all.length() && page.length() < count; i++) {
            JSONObject f = all.getJSONObject(i);
            if (f.getInt("frame_type") == type && !held.contains(f.getString("frame_id"))) {
                page.put(new JSONObject().put("frame_id", f.getInt("frame_id"))
                        .put("frame_name", f.getString("frame_name"))
                        .put("frame_path", encrypt(f.getString("frame_path"))));
            }
        }
        if (page.length() == 0) {
            return new JSONObject().put("success", 0).put("msg", data.getString("msg_no_frames"));
        }
        return new JSONObject().put("success", 1).put("frames", page);
    }

    // Every pack without its sticker list; total_sticker is the list's length.
    private static JSONObject packs() throws Exception {
        JSONArray all = data.getJSONArray("packs");
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject pack = new JSONObject(all.getJSONObject(i).toString());
            pack.put("total_sticker", ((JSONArray) pack.remove("stickers")).length());
            result.put(pack);
        }
        return new JSONObject().put("success", 1)
                .put("sticker_folder_path", encrypt(data.getString("sticker_folder_path")))
                .put("result", result);
    }

    // The next tot_sticker stickers of sticker_package whose ids are not in stkr_ids.
    private static JSONObject stickers(Map<String, String> p) throws Exception {
        int count = Integer.parseInt(p.get("tot_sticker"));
        Set<String> held = ids(p.get("stkr_ids"));
        JSONArray packs = data.getJSONArray("packs");
        JSONArray page = new JSONArray();
        for (int i = 0; i < packs.length(); i++) {
            JSONObject pack = packs.getJSONObject(i);
            if (!pack.getString("sticker_package").equals(p.get("sticker_package"))) {
                continue;
            }
            JSONArray list = pack.getJSONArray("stickers");
            for (int j = 0; j < list.length() && page.length() < count; j++) {
                JSONObject s = list.getJSONObject(j);
                if (!held.contains(s.getString("sticker_id"))) {
                    page.put(new JSONObject().put("sticker_id", s.getInt("sticker_id"))
                            .put("sticker_image_name", s.getString("sticker_image_name"))
                            .put("sticker_image_path", encrypt(s.getString("sticker_image_path"))));
                }
            }
        }
        if (page.length() == 0) {
            return new JSONObject().put("success", 0).put("msg", data.getString("msg_no_stickers"));
        }
        return new JSONObject().put("success", 1).put("result", page);
    }

    private static Set<String> ids(String joined) {
        return new HashSet<>(Arrays.asList(joined == null ? new String[0] : joined.split(",")));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // The protocol's encoding of paths: AES/CBC/PKCS5Padding with the app's key and IV, lowercase hex.
    public static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(IV.getBytes()));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(plain.getBytes(UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
