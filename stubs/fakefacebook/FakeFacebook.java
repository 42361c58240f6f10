/*
 * FakeFacebook: a small stand-in for Facebook's web servers (post pages and media files), for the tests and the launcher.
 *
 * Listens on 127.0.0.1:443 (https) and 127.0.0.1:80 (http) in the running JVM; the JVM settings of pom.xml's surefire
 * argLine (hosts file, trust store, -Dfake.keystore) send the app's real www/m.facebook.com URLs here. Every answer is
 * built from the posts folder given to start(): one sub-folder per post with post.properties (see the README.md of
 * src/test/resources/posts) and its media files. Post pages carry the markers VideoDownloadFragment's parser reads;
 * media are served at /cdn/<post id>/<file>?<signed query> (GET: bytes, HEAD: real Content-Length). Unknown posts are
 * 404s, a wrong query is a 403, and an access=login post shows a login wall without media markers unless the request
 * carries the c_user cookie that POST /login.php sets.
 */
package fakefacebook;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.conscrypt.Conscrypt;

public final class FakeFacebook {
    /** The servers are kept JVM-wide (JDK classes), so a second start() from another Robolectric sandbox reuses them. */
    private static final String SERVERS = "fakefacebook.servers";
    private static final String[] FILE_KEYS = {"hd", "sd", "audio", "photo", "thumbnail", "profile"};
    private final File postsDir;

    private FakeFacebook(File postsDir) {
        this.postsDir = postsDir;
    }

    /** Starts both servers (or reuses those already running in this JVM) and makes them serve the posts of postsDir. */
    public static synchronized FakeFacebook start(File postsDir) throws IOException {
        HttpServer[] s = (HttpServer[]) System.getProperties().get(SERVERS);
        if (s == null) {
            SSLContext ssl = sslContext();
            s = new HttpServer[] {HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0), null};
            ((HttpsServer) s[0]).setHttpsConfigurator(new HttpsConfigurator(ssl));
            try {
                s[1] = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (IOException e) {
                s[0].stop(0);
                throw e;
            }
            for (HttpServer server : s) {
                server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "fake-facebook"); t.setDaemon(true); return t; }));
                server.start();
            }
            System.getProperties().put(SERVERS, s);
        } else {
            for (HttpServer server : s) server.removeContext("/");
        }
        FakeFacebook fake = new FakeFacebook(postsDir);
        for (HttpServer server : s) server.createContext("/", fake::handle);
        return fake;
    }

    private static SSLContext sslContext() throws IOException {
        char[] pw = System.getProperty("fake.keystore.password", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("fake.keystore", "target/tls/server.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pw);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, pw);
            // Conscrypt, not SunJSSE: under Robolectric a SunJSSE server engine fails (see shared NOTES.md)
            SSLContext ctx = SSLContext.getInstance("TLS", Conscrypt.newProvider());
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException("fake.keystore: " + e, e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> params = params(rawQuery);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            boolean loggedIn = cookie != null && cookie.contains("c_user=");
            if (path.startsWith("/cdn/")) {
                media(ex, path.split("/"), rawQuery == null ? "" : rawQuery);
            } else if (path.equals("/login.php") && "POST".equals(ex.getRequestMethod())) {
                ex.getRequestBody().readAllBytes();
                ex.getResponseHeaders().add("Set-Cookie", "c_user=100000000000001; Domain=facebook.com; Path=/");
                ex.getResponseHeaders().set("Location", "/home.php?sk=h_chr");
                send(ex, 302, "text/html", "");
            } else if (path.equals("/login.php") || ((path.equals("/") || path.equals("/home.php")) && !loggedIn)) {
                send(ex, 200, "text/html", loginPage());
            } else if (path.equals("/") || path.equals("/home.php")) {
                send(ex, 200, "text/html", homePage());
            } else if (path.startsWith("/video_redirect") && params.containsKey("src")) {
                ex.getResponseHeaders().set("Location", params.get("src"));
                send(ex, 302, "text/html", "");
            } else {
                Properties p = post(postIdOf(path, params));
                if (p == null) send(ex, 404, "text/html", "<html><body>This content isn't available.</body></html>");
                else if ("login".equals(p.getProperty("access")) && !loggedIn) send(ex, 200, "text/html", loginPage());
                else send(ex, 200, "text/html", page(p));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", "fake facebook: " + e);
        } finally {
            ex.close();
        }
    }

    /** /cdn/<id>/<file>: only files named in the post's data, only with the exact query the page gave out. */
    private void media(HttpExchange ex, String[] seg, String rawQuery) throws IOException {
        Properties p = seg.length == 4 ? post(seg[2]) : null;
        if (p == null || Arrays.stream(FILE_KEYS).noneMatch(k -> seg[3].equals(p.getProperty(k)))) {
            send(ex, 404, "text/plain", "no such media");
        } else if (!rawQuery.equals(signedQuery(p, seg[3]))) {
            send(ex, 403, "text/plain", "URL signature mismatch");
        } else {
            String type = seg[3].endsWith(".mp4") ? "video/mp4" : seg[3].endsWith(".png") ? "image/png" : "image/jpeg";
            send(ex, 200, type, Files.readAllBytes(new File(p.getProperty("dir"), seg[3]).toPath()));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type.startsWith("text/") ? type + "; charset=utf-8" : type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod()) || body.length == 0) {
            // HttpServer sends no Content-Length for HEAD by itself: set the real one, -1 = no body
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
        }
    }

    /** The post id of a post URL: ?v= / ?fbid= / ?story_fbid=, else the last all-digit path segment. */
    private static String postIdOf(String path, Map<String, String> params) {
        for (String k : new String[] {"v", "fbid", "story_fbid"}) {
            if (params.getOrDefault(k, "").matches("\\d+")) return params.get(k);
        }
        String[] seg = path.split("/");
        for (int i = seg.length - 1; i >= 0; i--) if (seg[i].matches("\\d+")) return seg[i];
        return null;
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> m = new HashMap<>();
        if (rawQuery != null) {
            for (String kv : rawQuery.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) m.putIfAbsent(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** All posts of the folder, read afresh on every request (edits to the data show at once). */
    private List<Properties> posts() throws IOException {
        List<Properties> all = new ArrayList<>();
        File[] dirs = Optional.ofNullable(postsDir.listFiles(File::isDirectory)).orElse(new File[0]);
        Arrays.sort(dirs);
        for (File dir : dirs) {
            File f = new File(dir, "post.properties");
            if (!f.isFile()) continue;
            Properties p = new Properties();
            try (InputStreamReader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                p.load(r);
            }
            p.setProperty("dir", dir.getPath());
            all.add(p);
        }
        return all;
    }

    private Properties post(String id) throws IOException {
        for (Properties p : posts()) if (String.valueOf(id).equals(p.getProperty("id"))) return p;
        return null;
    }

    /** CDN-like query: a category, an encoded blob (videos: its %3D must survive the app's un-escaping), a signature. */
    private static String signedQuery(Properties p, String file) {
        CRC32 crc = new CRC32();
        crc.update((p.getProperty("id") + "/" + file + "/" + new File(p.getProperty("dir"), file).length()).getBytes(StandardCharsets.UTF_8));
        String efg = Base64.getEncoder().encodeToString(("{\"vencode_tag\":\"" + file + "?\"}").getBytes(StandardCharsets.UTF_8));
        return "_nc_cat=1" + (file.endsWith(".mp4") ? "&efg=" + URLEncoder.encode(efg, StandardCharsets.UTF_8) : "")
                + "&oh=00_" + Long.toHexString(crc.getValue());
    }

    /** The link of a post's file as its page gives it out (tests hand it to the host's media decoder). */
    public String mediaUrl(String postId, String key) throws IOException {
        return mediaUrl(post(postId), key);
    }

    private static String mediaUrl(Properties p, String key) {
        String file = p.getProperty(key);
        return file == null ? null : "https://www.facebook.com/cdn/" + p.getProperty("id") + "/" + file + "?" + signedQuery(p, file);
    }

    /** The post page, from the post's data; pure ASCII (the app reads pages with the platform default charset). */
    private String page(Properties p) {
        String id = p.getProperty("id"), author = p.getProperty("author", ""), desc = p.getProperty("description", "");
        String head = "<!DOCTYPE html>\n<html lang=\"en\" id=\"facebook\"><head><meta charset=\"utf-8\" />\n";
        if ("reel".equals(p.getProperty("kind"))) { // page with Open Graph tags only: the app's "video page" mode
            return head + "<title>" + html(author) + " | Facebook</title>\n"
                    + "<meta property=\"og:title\" content=\"" + html(author) + "\" />\n"
                    + "<meta property=\"og:description\" content=\"" + html(desc) + "\" />\n"
                    + "<meta property=\"og:image\" content=\"" + html(mediaUrl(p, "thumbnail")) + "\" />\n"
                    + "<meta property=\"og:video\" content=\"" + html(mediaUrl(p, "sd")) + "\" />\n</head><body>\n"
                    + "<div id=\"reel\" data-store=\"" + html("{\"top_level_post_id\":\"" + id + "\",\"videoID\":\"" + id + "\"}")
                    + "\"></div>\n</body></html>\n";
        }
        String owner = "\"id\":\"" + json(p.getProperty("author.id", "")) + "\",\"url\":\"" + jsonUrl(p.getProperty("author.link", ""))
                + "\",\"profile_picture\":{\"uri\":\"" + jsonUrl(mediaUrl(p, "profile")) + "\"}";
        String data;
        if ("photo".equals(p.getProperty("kind"))) {
            data = "{\"currMedia\":{\"__isMedia\":\"Photo\",\"id\":\"" + id + "\",\"__typename\":\"Photo\","
                    + "\"owner\":{\"__typename\":\"User\",\"name\":\"" + json(author) + "\"," + owner + "},"
                    + "\"image\":{\"uri\":\"" + jsonUrl(mediaUrl(p, "photo")) + "\",\"scale\":1},\"photo_encodings\":[],"
                    + "\"container_story\":{\"message\":{\"text\":\"" + json(desc) + "\"},\"message_preferred_body\":{"
                    + "\"__typename\":\"TextWithEntities\",\"text\":\"" + json(desc) + "\"}},\"container_id\":\"" + id + "\"}}";
        } else {
            StringBuilder media = new StringBuilder("{\"__typename\":\"Video\",\"videoId\":\"" + id + "\",\"id\":\"" + id + "\"");
            if (p.getProperty("sd") != null) media.append(",\"playable_url\":\"").append(jsonUrl(mediaUrl(p, "sd"))).append('"');
            if (p.getProperty("hd") != null) media.append(",\"playable_url_quality_hd\":\"").append(jsonUrl(mediaUrl(p, "hd"))).append('"');
            if (p.getProperty("audio") != null) {
                media.append(",\"dash_manifest\":\"\\u003C?xml version=\\\"1.0\\\"?>\\n\\u003CMPD xmlns=\\\"urn:mpeg:dash:schema:mpd:2011\\\">"
                        + "\\u003CPeriod>\\u003CAdaptationSet contentType=\\\"audio\\\">\\u003CRepresentation id=\\\"" + id
                        + "a\\\" mimeType=\\\"audio\\/mp4\\\">\\u003CAudioChannelConfiguration schemeIdUri=\\\"urn:mpeg:dash:23003:3:"
                        + "audio_channel_configuration:2011\\\" value=\\\"2\\\"\\/>\\u003CBaseURL>"
                        + jsonUrl(mediaUrl(p, "audio").replace("&", "&amp;")) + "\\u003C\\/BaseURL>\\u003C\\/Representation>"
                        + "\\u003C\\/AdaptationSet>\\u003C\\/Period>\\u003C\\/MPD>\"");
            }
            media.append(",\"preferred_thumbnail\":{\"image\":{\"uri\":\"").append(jsonUrl(mediaUrl(p, "thumbnail"))).append("\"}},\"is_live\":false}");
            data = "{\"video\":{\"story\":{\"message\":" + (desc.isEmpty() ? "null" : "{\"text\":\"" + json(desc) + "\",\"ranges\":[]}")
                    + ",\"actors\":[{\"__typename\":\"Page\",\"name\":\"" + json(author) + "\"," + owner + "}],"
                    + "\"attachments\":[{\"media\":" + media + "}]}}}";
        }
        return head + "<title>" + html(author) + " | Facebook</title>\n</head><body><div id=\"mount_0_0\"></div>\n"
                + "<script type=\"application/json\" data-sjs>{\"require\":[[\"RelayPrefetchedStreamCache\",\"next\",[],"
                + "[\"adp_PostQuery\",{\"__bbox\":{\"result\":{\"data\":" + data + "}}}]]]}</script>\n</body></html>\n";
    }

    private static String loginPage() {
        return "<!DOCTYPE html>\n<html lang=\"en\"><head><meta charset=\"utf-8\" /><title>Log in to Facebook</title></head><body>\n"
                + "<p>You must log in to continue.</p>\n<form method=\"post\" action=\"/login.php\">"
                + "<input type=\"text\" name=\"email\" /><input type=\"password\" name=\"pass\" />"
                + "<button type=\"submit\" name=\"login\">Log in</button></form>\n</body></html>\n";
    }

    /** Feed of every post, with m.facebook-style video_redirect links (the in-app browser turns those into watch/?v=). */
    private String homePage() throws IOException {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html lang=\"en\"><head><meta charset=\"utf-8\" /><title>Facebook</title></head><body>\n");
        for (Properties p : posts()) {
            b.append("<div class=\"story\">").append(html(p.getProperty("author"))).append(": <a href=\"").append(html(p.getProperty("link")))
                    .append("\">").append(html(p.getProperty("description"))).append("</a>");
            if (p.getProperty("sd") != null) b.append(" <a href=\"").append(html("/video_redirect/?src=" + URLEncoder.encode(mediaUrl(p, "sd"),
                    StandardCharsets.UTF_8) + "&source=misc&id=" + p.getProperty("id") + "&noredirect=1")).append("\">Play</a>");
            b.append("</div>\n");
        }
        return b.append("</body></html>\n").toString();
    }

    /** JSON string content; quotes, markup and non-ASCII as backslash-u escapes (decodeUnicodeEscapes reads them). */
    private static String json(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append(c < 0x20 || c > 0x7e || "\"\\<>&".indexOf(c) >= 0 ? String.format("\\u%04x", (int) c) : "" + c);
        return b.toString();
    }

    /** A URL inside JSON: & kept raw (not every extractor decodes escapes), slashes as \/, percent signs as backslash-u0025. */
    private static String jsonUrl(String url) {
        return url == null ? "" : url.replace("\"", "%22").replace("/", "\\/").replace("%", "\\u0025");
    }

    /** HTML attribute/text: &amp; &quot; &lt; &gt; and numeric references for non-ASCII. */
    private static String html(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder();
        s.codePoints().forEach(c -> b.append(c == '&' ? "&amp;" : c == '"' ? "&quot;" : c == '<' ? "&lt;" : c == '>' ? "&gt;"
                : c < 0x20 || c > 0x7e ? "&#" + c + ";" : String.valueOf((char) c)));
        return b.toString();
    }
}
