package instagram;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Instagram's post server, which can't be had here. Each folder under the given one
 * is a post: GET /p/CODE/?__a=1 answers the post JSON that MainActivity reads, built from
 * FOLDER/CODE (its .jpg and .mp4 files in name order as the media, caption.txt, owner.txt and
 * profile.jpg), and GET /p/CODE/FILE serves those files. A code with no folder answers 404.
 * Run: java stubs/instagram/PostServer.java FOLDER PORT
 */
public class PostServer {
    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving the posts of " + args[0] + " at http://127.0.0.1:" + args[1] + "/p/CODE/");
    }

    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/p/", exchange -> {
            try {
                answer(folder, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answer(File folder, HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        File post = path.length > 2 ? new File(folder, path[2]) : folder;
        String query = exchange.getRequestURI().getQuery();
        if (!post.isDirectory() || post.equals(folder)) {
            send(exchange, 404, "text/plain", "No such post".getBytes(StandardCharsets.UTF_8));
        } else if (path.length > 3) {
            File file = new File(post, path[3]);
            if (file.isFile()) {
                send(exchange, 200, path[3].endsWith(".mp4") ? "video/mp4" : "image/jpeg", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
            }
        } else if ("__a=1".equals(query)) {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/p/" + post.getName() + "/";
            send(exchange, 200, "application/json", json(post, base).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "Ask with ?__a=1".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The post JSON: one media at the top, and a sidecar of children when there are several. */
    static String json(File post, String base) throws IOException {
        List<String> media = new ArrayList<>();
        String[] names = post.list();
        Arrays.sort(names);
        for (String name : names) {
            if ((name.endsWith(".jpg") || name.endsWith(".mp4")) && !name.equals("profile.jpg")) {
                media.add(node(base + name));
            }
        }
        if (media.isEmpty()) {
            throw new IOException("No media in " + post);
        }
        // Only display_url, is_video, video_url, the sidecar edges, owner and caption are written;
        // Instagram's post JSON carries many more fields, such as the post's id and shortcode,
        // which this stub leaves out.
        StringBuilder json = new StringBuilder("{\"graphql\":{\"shortcode_media\":{");
        String first = media.get(0);
        json.append(first, 1, first.length() - 1);
        if (media.size() > 1) {
            json.append(",\"edge_sidecar_to_children\":{\"edges\":[");
            for (int i = 0; i < media.size(); i++) {
                json.append(i == 0 ? "" : ",").append("{\"node\":").append(media.get(i)).append('}');
            }
            json.append("]}");
        }
        json.append(",\"owner\":{\"username\":").append(quote(read(new File(post, "owner.txt"))))
                .append(",\"profile_pic_url\":").append(quote(base + "profile.jpg")).append('}');
        String caption = read(new File(post, "caption.txt"));
        json.append(",\"edge_media_to_caption\":{\"edges\":[");
        if (!caption.isEmpty()) {
            json.append("{\"node\":{\"text\":").append(quote(caption)).append("}}");
        }
        return json.append("]}}}}").toString();
    }

    private static String node(String url) {
        boolean video = url.endsWith(".mp4");
        return "{\"display_url\":" + quote(url)
                + ",\"is_video\":" + video + (video ? ",\"video_url\":" + quote(url) : "") + "}";
    }

    private static String read(File file) throws IOException {
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : "";
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < ' ') {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
