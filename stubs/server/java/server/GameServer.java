/*
 * Stand-in for the Country City game server and for the MediaWiki API that the app reads
 * articles and thumbnails from, for tests and local runs. It serves small fixed data read from
 * the class path (words/<category>.txt, wiki/<Title>.html, images/placeholder.png), listens on
 * the loopback address only, and keeps appeals in memory.
 *
 *   GET  /name?type=<category>&name=<answer>   -> {"exists":true|false}
 *   GET  /letter?key=<key>                     -> {"letter":"K"}, the same key gives the same letter
 *   POST /appeal  (form: category, word)       -> {"appealed":true}
 *   GET  /w/api.php?action=query&prop=revisions|pageimages&titles=<word>  -> MediaWiki-style answer
 *   GET  /images/<anything>.png                -> the placeholder PNG
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the word list of each category and the placeholder image from the class path before
 * binding, so a missing resource ends construction with an IOException. Requests then run on
 * daemon threads that share only the word sets, which are not changed after loading, and the
 * appeal list, which is built for concurrent adds.
 */
public final class GameServer
{
    private static final String[] CATEGORIES = {"country", "city", "girl", "boy", "animal", "language", "film", "occupation"};
    private static final int IMAGE_SIZE = 64;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Set<String>> m_words = new HashMap<>();
    private final List<String> m_appeals = new CopyOnWriteArrayList<>();
    private final byte[] m_placeholder;
    private final HttpServer m_server;
    private final ExecutorService m_executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "GameServer");
        thread.setDaemon(true);
        return thread;
    });

    /** Starts the server on 127.0.0.1 at the port, or at a free port when port is 0. */
    public static GameServer Start(int port)
    {
        try
        {
            return new GameServer(port);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private GameServer(int port) throws IOException
    {
        for (String category : CATEGORIES)
        {
            Set<String> words = new HashSet<>();
            for (String line : new String(Required("/words/" + category + ".txt"), StandardCharsets.UTF_8).split("\n"))
            {
                if (!line.trim().isEmpty())
                {
                    words.add(Normalise(line));
                }
            }
            m_words.put(category, words);
        }
        m_placeholder = Required("/images/placeholder.png");
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        m_server.createContext("/name", Exact("/name", this::HandleName));
        m_server.createContext("/letter", Exact("/letter", this::HandleLetter));
        m_server.createContext("/appeal", Exact("/appeal", this::HandleAppeal));
        m_server.createContext("/w/api.php", Exact("/w/api.php", this::HandleWiki));
        m_server.createContext("/images/", this::HandleImage);
        m_server.setExecutor(m_executor);
        m_server.start();
    }

    public int GetPort()
    {
        return m_server.getAddress().getPort();
    }

    public void Stop()
    {
        m_server.stop(0);
        m_executor.shutdownNow();
    }

    /** Each appeal received so far, as "category:word". */
    public List<String> GetAppeals()
    {
        return new ArrayList<>(m_appeals);
    }

    public static void main(String[] args)
    {
        GameServer server = Start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        String address = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.GetPort();
        System.out.println("GameServer listening on " + address + " (wiki API at " + address + "/w/api.php)");
    }

    private void HandleName(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = Parse(exchange.getRequestURI().getRawQuery());
        Set<String> words = m_words.get(Normalise(query.getOrDefault("type", "")));
        Send(exchange, 200, Json("exists", words != null && words.contains(Normalise(query.getOrDefault("name", "")))));
    }

    private void HandleLetter(HttpExchange exchange) throws IOException
    {
        String key = Parse(exchange.getRequestURI().getRawQuery()).getOrDefault("key", "");
        Send(exchange, 200, Json("letter", String.valueOf((char) ('A' + Math.floorMod(key.hashCode(), 26)))));
    }

    private void HandleAppeal(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = Parse(new String(ReadAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String category = form.getOrDefault("category", "").trim();
        String word = form.getOrDefault("word", "").trim();
        if (!exchange.getRequestMethod().equals("POST") || category.isEmpty() || word.isEmpty())
        {
            Send(exchange, 400, Json("error", "a POST with the form fields category and word is expected"));
            return;
        }
        m_appeals.add(category + ":" + word);
        Send(exchange, 200, Json("appealed", true));
    }

    private void HandleWiki(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = Parse(exchange.getRequestURI().getRawQuery());
        String prop = query.getOrDefault("prop", "");
        // Only action, prop and titles are read; other MediaWiki parameters such as format are
        // ignored, and the answer is always JSON.
        if (!query.getOrDefault("action", "").equals("query") || !(prop.equals("revisions") || prop.equals("pageimages")))
        {
            Send(exchange, 400, Json("error", "only action=query with prop=revisions or prop=pageimages is served"));
            return;
        }
        // Unlike MediaWiki, which takes several titles joined by '|', the whole titles value is
        // treated as one title here, so there is only ever one page in the answer.
        String title = query.getOrDefault("titles", "").trim().replace('_', ' ').replaceAll("\\s+", " ");
        title = title.isEmpty() ? title : title.substring(0, 1).toUpperCase(Locale.ROOT) + title.substring(1);
        byte[] article = title.isEmpty() || title.contains("/") || title.contains("\\")
                ? null : Resource("/wiki/" + title + ".html");
        JsonObject page = new JsonObject();
        String id = "-1";
        if (article == null)
        {
            page.addProperty("ns", 0);
            page.addProperty("title", title);
            page.addProperty("missing", "");
        }
        else
        {
            // The page id comes from the title's hash rather than from a stored page, so the same
            // title always gets the same id, from 1000 to 900999.
            id = String.valueOf(1000 + Math.floorMod(title.hashCode(), 900000));
            page.addProperty("pageid", Long.parseLong(id));
            page.addProperty("ns", 0);
            page.addProperty("title", title);
            if (prop.equals("revisions"))
            {
                JsonObject revision = new JsonObject();
                revision.addProperty("*", new String(article, StandardCharsets.UTF_8));
                JsonArray revisions = new JsonArray();
                revisions.add(revision);
                page.add("revisions", revisions);
            }
            else
            {
                String host = exchange.getRequestHeaders().getFirst("Host");
                host = host != null ? host : "127.0.0.1:" + GetPort();
                JsonObject thumbnail = new JsonObject();
                thumbnail.addProperty("source", "http://" + host + "/images/"
                        + URLEncoder.encode(title.replace(' ', '_'), "UTF-8") + ".png");
                // The thumbnail is always 64 by 64, unlike MediaWiki, where the pithumbsize
                // parameter sets its size.
                thumbnail.addProperty("width", IMAGE_SIZE);
                thumbnail.addProperty("height", IMAGE_SIZE);
                page.add("thumbnail", thumbnail);
            }
        }
        Send(exchange, 200, Json("query", Json("pages", Json(id, page))));
    }

    private void HandleImage(HttpExchange exchange) throws IOException
    {
        if (!exchange.getRequestURI().getPath().endsWith(".png"))
        {
            Send(exchange, 404, Json("error", "no such image"));
            return;
        }
        Send(exchange, 200, "image/png", m_placeholder);
    }

    /** Answers 404 for paths that only start with the context's path, e.g. /names. */
    private static HttpHandler Exact(String path, HttpHandler handler)
    {
        return exchange -> {
            if (exchange.getRequestURI().getPath().equals(path))
            {
                handler.handle(exchange);
            }
            else
            {
                Send(exchange, 404, Json("error", "not found"));
            }
        };
    }

    private static String Normalise(String value)
    {
        return value.trim().toLowerCase(Locale.ROOT);
    }

    private static Map<String, String> Parse(String encoded) throws IOException
    {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&"))
        {
            int equals = pair.indexOf('=');
            if (!pair.isEmpty())
            {
                values.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    /** A JSON object with the one field. */
    private static JsonObject Json(String key, Object value)
    {
        JsonObject json = new JsonObject();
        json.add(key, GSON.toJsonTree(value));
        return json;
    }

    /** The class-path resource's bytes, or null when there is none. */
    private static byte[] Resource(String name) throws IOException
    {
        InputStream in = GameServer.class.getResourceAsStream(name);
        return in == null ? null : ReadAll(in);
    }

    private static byte[] Required(String name) throws IOException
    {
        byte[] bytes = Resource(name);
        if (bytes == null)
        {
            throw new IOException("class-path resource " + name + " is missing (is stubs/server/data on the class path?)");
        }
        return bytes;
    }

    private static byte[] ReadAll(InputStream in) throws IOException
    {
        try (InputStream input = in)
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read = input.read(buffer); read != -1; read = input.read(buffer))
            {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        }
    }

    private static void Send(HttpExchange exchange, int status, JsonObject json) throws IOException
    {
        Send(exchange, status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void Send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
