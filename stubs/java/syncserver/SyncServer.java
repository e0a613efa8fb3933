// Stand-in for the publisher's sync server (the hosts sync-server.example and www.sync-service.example, port 8080),
// which can't be had here: a small working replacement on this machine's loopback, reached through stubs/hosts.
// It answers the app's requests from a data folder and records what the app sends:
//   <data>/<ApplicationID>/photos/<ModuleID>.png  the application's background photos (InsertDate: the file's time)
//   <data>/<ApplicationID>/locations.json         the application's locations, as the map screen reads them
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SyncServer implements HttpHandler {

    public static final int PORT = 8080;

    /** Parameters of each download registration (SyncDownloads.aspx), names without regard to case. */
    public final List<Map<String, String>> downloads = new CopyOnWriteArrayList<Map<String, String>>();

    /** JSON body of each device registration posted to regServerUrl. */
    public final List<String> registrations = new CopyOnWriteArrayList<String>();

    private final File mDataDir;
    private final String mRegistrationPath;
    private HttpServer mServer;

    public SyncServer(File dataDir) throws IOException {
        mDataDir = dataDir;
        Properties properties = new Properties();
        try (InputStream in = SyncServer.class.getResourceAsStream("/assets/caltedor.properties")) {
            properties.load(in);
        }
        mRegistrationPath = new URL(properties.getProperty("regServerUrl")).getPath().toLowerCase(Locale.ROOT);
    }

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String lowerPath = path.toLowerCase(Locale.ROOT);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, params);
        }
        System.out.println("SyncServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + params);

        byte[] answer;
        int status = 200;
        if (lowerPath.endsWith("/services/syncbackgroundphotos.aspx")) {
            answer = photos(params.get("ApplicationID"), exchange.getRequestHeaders().getFirst("Host"));
        } else if (lowerPath.endsWith("/services/synclocations2.aspx")) {
            File locations = new File(new File(mDataDir, String.valueOf(params.get("ApplicationID"))), "locations.json");
            answer = locations.isFile() ? Files.readAllBytes(locations.toPath()) : "[]".getBytes(StandardCharsets.UTF_8);
        } else if (lowerPath.endsWith("/services/syncdownloads.aspx")) {
            downloads.add(params);
            answer = "OK".getBytes(StandardCharsets.UTF_8);
        } else if (lowerPath.equals(mRegistrationPath)) {
            registrations.add(body);
            answer = "OK".getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/data/") && new File(mDataDir, path.substring("/data/".length())).isFile()) {
            answer = Files.readAllBytes(new File(mDataDir, path.substring("/data/".length())).toPath());
        } else {
            answer = new byte[0];
            status = 404;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The application's photos as SyncBackgroundPhotos.aspx lists them, each served by this server under /data/. */
    private byte[] photos(String appId, String host) throws IOException {
        File[] files = new File(new File(mDataDir, String.valueOf(appId)), "photos").listFiles();
        StringBuilder json = new StringBuilder("[");
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                json.append(json.length() > 1 ? "," : "")
                        .append("{\"ModuleID\":").append(name.substring(0, name.indexOf('.')))
                        .append(",\"InsertDate\":").append(file.lastModified() / 1000)
                        .append(",\"FilePath\":\"http://").append(host).append("/data/")
                        .append(URLEncoder.encode(appId, "UTF-8")).append("/photos/").append(name).append("\"}");
            }
        }
        return json.append("]").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
