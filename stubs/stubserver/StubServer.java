// Stands in for the servers the app calls over http: the content server (load_servlet, register,
// unregister), the vote server, the image download hosts and the movie database API. It serves
// stubs/stubserver/content.json and is reached through the JVM's http.proxyHost/http.proxyPort,
// so requests arrive in absolute form and are routed on the request URI's host and path.
// It also stands in for the movie database's https image host (image.tmdb.org), reached through
// https.proxyHost/https.proxyPort: a CONNECT opens a TLS tunnel served with the certificate of
// stubs/stubserver/stand-in.p12 (a self-signed one for image.tmdb.org), which start() makes this
// JVM's https connections trust.
// A plain socket server: com.sun.net.httpserver answers 404 itself to a request for a bare host
// ("GET http://api.themoviedb.org HTTP/1.1", empty path), which ActorDetailsActivity's probe sends.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    private static final String DATA_FILE = "stubs/stubserver/content.json";
    private static final String KEY_STORE = "stubs/stubserver/stand-in.p12";
    private static final char[] KEY_STORE_PASSWORD = "stand-in".toCharArray();
    private static final Set<String> IMAGE_HOSTS = new HashSet<>(Arrays.asList(
            "www.mschedule-tz.appspot.com", "www.images.example", "www.poster-store.example",
            "www.media-files.example"));

    private final ServerSocket socket;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JSONObject data;
    private final Set<String> registeredIds = Collections.synchronizedSet(new HashSet<String>());
    private final SSLContext tls;

    private StubServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEY_STORE))) {
            keys.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, KEY_STORE_PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
    }

    /**
     * Starts the server on a free port of 127.0.0.1, routes the JVM's http and https traffic to it
     * and makes https connections trust its certificate.
     */
    public static StubServer start() throws Exception {
        StubServer stub = new StubServer();
        stub.executor.execute(stub::acceptLoop);
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(stub.socket.getLocalPort()));
        }
        System.clearProperty("http.nonProxyHosts");
        HttpsURLConnection.setDefaultSSLSocketFactory(stub.tls.getSocketFactory());
        return stub;
    }

    public void stop() throws IOException {
        socket.close();
        executor.shutdownNow();
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
    }

    /** The data served; tests change it to stand for the server's content changing. */
    public JSONObject getData() {
        return data;
    }

    /** The registration ids the app has registered and not unregistered. */
    public Set<String> getRegisteredIds() {
        return registeredIds;
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                executor.execute(() -> serve(client, ""));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Reads one request (request line, headers, Content-Length body), answers it and closes. A
     * CONNECT is answered by serving the tunnel's one request over TLS, its path below the origin.
     */
    private void serve(Socket client, String origin) {
        try (Socket connection = client) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            int length = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            if (requestLine[0].equals("CONNECT")) {
                connection.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // The TLS session ends in this process with the p12's certificate instead of being
                // relayed to the requested host, as a proxy does after CONNECT, so every https
                // host is answered by respond.
                SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(connection, null, connection.getPort(), true);
                tunnel.setUseClientMode(false);
                serve(tunnel, "https://" + requestLine[1]);
                return;
            }
            byte[] body = in.readNBytes(length);
            URI uri = new URI(origin + requestLine[1]);
            Map<String, String> params = parseForm(uri.getRawQuery());
            params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            respond(connection.getOutputStream(), requestLine[0], uri.getHost(),
                    uri.getPath() == null ? "" : uri.getPath(), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void respond(OutputStream out, String method, String host, String path,
                         Map<String, String> params) throws IOException, JSONException {
        if ("www.content-server.example".equals(host) && path.equals("/load_servlet") && method.equals("POST")) {
            send(out, 200, "application/json", load(params).toString());
        } else if ("www.content-server.example".equals(host) && path.equals("/register") && method.equals("POST")) {
            registeredIds.add(params.get("regId"));
            send(out, 200, "application/json", "{\"success\":1}");
        } else if ("www.content-server.example".equals(host) && path.equals("/unregister") && method.equals("POST")) {
            registeredIds.remove(params.get("regId"));
            send(out, 200, "application/json", "{\"success\":1}");
        } else if ("www.vote-server.example".equals(host) && path.equals("/vote") && method.equals("POST")) {
            send(out, 200, "application/json", votes(params).toString());
        } else if (IMAGE_HOSTS.contains(host) && path.equals("/download") && params.containsKey("key")) {
            send(out, 200, "image/png", png(params.get("key")));
        } else if ("image.tmdb.org".equals(host) && path.startsWith("/t/p/")) {
            send(out, 200, "image/png", png(path));
        } else if ("api.themoviedb.org".equals(host) && (path.isEmpty() || path.equals("/"))) {
            send(out, 200, "application/json", "{}");
        } else if ("api.themoviedb.org".equals(host) && path.equals("/3/search/person")) {
            send(out, 200, "application/json", people(params.get("query")).toString());
        } else {
            send(out, 404, "text/plain", "Not Found");
        }
    }

    /**
     * What ContentLoarder reads: the movies, trailers, local movies and distributors whose ids the
     * app does not hold, the held ids the data no longer has (each in quote characters, which the app
     * strips), and all halls, countries, series and full movies.
     */
    private JSONObject load(Map<String, String> params) throws JSONException {
        JSONObject answer = new JSONObject();
        newAndExpired(answer, "movies", "movie_id", params.get("cur_ids"), "movie", "expired_id");
        newAndExpired(answer, "trailers", "movie_id", params.get("trl_ids"), "trailer", "expired_trailer");
        newAndExpired(answer, "local_movies", "movie_id", params.get("local_ids"), "local_movies", "expired_local");
        newAndExpired(answer, "distributors", "id", params.get("distributors_ids"), "distributors", "expired_distributors");
        newAndExpired(answer, "halls", "id", params.get("hall_ids"), null, "expired_halls");
        answer.put("halls", data.getJSONArray("halls"));
        answer.put("countries", data.getJSONArray("countries"));
        answer.put("series", data.getJSONArray("series"));
        answer.put("youtubes", data.getJSONArray("youtubes"));
        return answer;
    }

    private void newAndExpired(JSONObject answer, String dataKey, String idField, String heldList,
                               String newKey, String expiredKey) throws JSONException {
        Set<String> held = split(heldList);
        Set<String> present = new HashSet<>();
        JSONArray items = data.getJSONArray(dataKey);
        JSONArray fresh = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            present.add(item.getString(idField));
            if (!held.contains(item.getString(idField))) {
                fresh.put(item);
            }
        }
        if (newKey != null) {
            answer.put(newKey, fresh);
        }
        StringBuilder expired = new StringBuilder();
        for (String id : held) {
            if (!present.contains(id)) {
                expired.append(expired.length() > 0 ? "," : "").append('"').append(id).append('"');
            }
        }
        answer.put(expiredKey, expired.toString());
    }

    /** The view counts of the trailers asked for, as two comma-joined lists in the same order. */
    private JSONObject votes(Map<String, String> params) throws JSONException {
        Map<String, String> views = new HashMap<>();
        JSONArray trailers = data.getJSONArray("trailers");
        for (int i = 0; i < trailers.length(); i++) {
            views.put(trailers.getJSONObject(i).getString("movie_id"), trailers.getJSONObject(i).getString("views"));
        }
        StringBuilder ids = new StringBuilder();
        StringBuilder counts = new StringBuilder();
        for (String id : split(params.get("ids"))) {
            if (views.containsKey(id)) {
                ids.append(ids.length() > 0 ? "," : "").append(id);
                counts.append(counts.length() > 0 ? "," : "").append(views.get(id));
            }
        }
        return new JSONObject().put("movie_id", ids.toString()).put("views", counts.toString());
    }

    /** The people of the data file whose name contains the query, ignoring case. */
    private JSONObject people(String query) throws JSONException {
        JSONArray results = new JSONArray();
        JSONArray people = data.getJSONArray("people");
        for (int i = 0; query != null && !query.trim().isEmpty() && i < people.length(); i++) {
            if (people.getJSONObject(i).getString("name").toLowerCase().contains(query.trim().toLowerCase())) {
                results.put(people.getJSONObject(i));
            }
        }
        return new JSONObject().put("results", results);
    }

    /** An 8x12 PNG of one colour taken from the key's hash. */
    private static byte[] png(String key) throws IOException {
        int width = 8, height = 12, rgb = key.hashCode();
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < height; y++) {
            deflater.write(0);
            for (int x = 0; x < width; x++) {
                deflater.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        deflater.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        out.writeInt(body.length);
        out.writeBytes(type);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }

    private static Set<String> split(String list) {
        Set<String> ids = new HashSet<>();
        for (String id : (list == null ? "" : list).split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void send(OutputStream out, int status, String type, String body) throws IOException {
        send(out, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
