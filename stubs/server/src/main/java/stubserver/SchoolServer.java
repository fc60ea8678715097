/*
 * Stand-in for the school's web API (a server the app talks to over HTTP, not part of this app): a small
 * JDK HTTP server that does the API's work over the data seeded from school-data.json.
 * Start (from the project root): mvn -q -f stubs/server/pom.xml compile exec:java [-Dexec.args=PORT]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class SchoolServer {

    public static final int DEFAULT_PORT = 8090;

    static final Gson GSON = new Gson();

    /** The school's data, read from school-data.json at start and changed by the requests. */
    public final JsonObject data;
    private final HttpServer server;

    private SchoolServer(HttpServer server) throws IOException {
        this.server = server;
        try (Reader reader = new InputStreamReader(
                SchoolServer.class.getResourceAsStream("/school-data.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, JsonObject.class);
        }
        new SystemRoutes().register(this);
        new CaptchaRoutes().register(this);
        new FaceLoginRoutes().register(this);
        new TestpaperRoutes().register(this);
        new CourseRoutes().register(this);
        new ReplayRoutes().register(this);
    }

    /** Starts on the loopback address; port 0 takes a free one. */
    public static SchoolServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SchoolServer school = new SchoolServer(http);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return school;
    }

    /** The school host that the app's setting takes, such as http://127.0.0.1:8090. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves path and everything below it. */
    void route(String path, Exchange.Handler handler) {
        server.createContext(path, exchange -> Exchange.handle(exchange, handler));
    }

    public static void main(String[] args) throws IOException {
        SchoolServer school = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("School server at " + school.url());
    }
}
