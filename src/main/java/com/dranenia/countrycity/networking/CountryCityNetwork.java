/*
 * Builds request URLs for the game server and for the wiki, and runs each request on a pool of
 * four daemon threads. A successful body becomes a CountryCityResponse, which is posted to the
 * main thread and broadcast only within this app's package. The public make...Call methods only
 * assemble a method, a URL, an optional form body and a type tag. Execute queues the work, and
 * Request does the blocking I/O. SetContext should come first: GetBaseUrl falls back to a string
 * resource through the context, and Execute drops the answer when the context was null at queue
 * time.
 */
package com.dranenia.countrycity.networking;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dranenia.countrycity.R;
import com.dranenia.countrycity.Utilities.Utilities;
import com.dranenia.countrycity.Utilities.UtilitiesGame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Makes the game's HTTP calls off the main thread. Each answer that arrives with a 2xx status is
 * broadcast on the main thread as the Intent "HttpResponseIntent" with the extra
 * "CountryCityResponse"; a call that fails broadcasts nothing.
 *
 * Game server: GET name?type=&name=, GET letter?key=, POST appeal (form fields category, word).
 * Wiki: a MediaWiki api.php queried for an article's parsed content and for its thumbnail.
 */
public class CountryCityNetwork
{
    /**
     * makeHttpCall passes name() of this constant as the HTTP method string.
     */
    public enum HttpOperationsCode
    {
        GET
    }

    private static final String TAG = "CountryCityNetwork";
    private static final String RESPONSE_INTENT = "HttpResponseIntent";
    private static final String RESPONSE_EXTRA = "CountryCityResponse";
    private static final int TIMEOUT_MS = 15000;

    private static CountryCityNetwork m_instance;
    private static Context m_context;

    /**
     * At most four requests run at once, and later ones wait in the executor's unbounded queue.
     * Because the threads are daemons, they never keep the process alive.
     */
    private final ExecutorService m_executor = Executors.newFixedThreadPool(4, new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private CountryCityNetwork()
    {
    }

    public static void SetContext(Context context)
    {
        m_context = context;
    }

    /**
     * synchronized, so two threads making the first call at the same moment still end up sharing
     * one instance.
     */
    public static synchronized CountryCityNetwork GetInstance()
    {
        if (m_instance == null)
        {
            m_instance = new CountryCityNetwork();
        }
        return m_instance;
    }

    /**
     * Calls the game server's endpoint for the type: "HTTP_TYPE_NAME" goes to /name and
     * "HTTP_TYPE_LETTER" to /letter, with params as the query. The params are read now, so the
     * caller may change its map right after.
     */
    public void makeHttpCall(HttpOperationsCode code, Map<String, String> params, UtilitiesGame.Categories category, String type)
    {
        StringBuilder query = new StringBuilder();
        if (params != null)
        {
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                // The first pair gets "?" and every later one "&". For example, {key: A} gives
                // "?key=A". Pairs follow the map's iteration order.
                query.append(query.length() == 0 ? "?" : "&");
                query.append(Encode(entry.getKey())).append('=').append(Encode(entry.getValue()));
            }
        }
        // For example, "HTTP_TYPE_LETTER" lowercases to "http_type_letter" and then loses its
        // prefix, which leaves the path "letter". Locale.US keeps the lowercasing the same
        // whatever the device language is.
        String path = type.toLowerCase(Locale.US).replace("http_type_", "");
        // Receivers get the full type string, not the path, in the response.
        Execute(code.name(), GetBaseUrl(Utilities.server_url, R.string.server_url) + "/" + path + query, null, category, type);
    }

    public void makeWikiContentHttpCall(String word)
    {
        // rvparse=1 asks MediaWiki for the latest revision rendered as HTML rather than as
        // wikitext.
        Execute("GET", GetBaseUrl(Utilities.wiki_url, R.string.wiki_url)
                + "?action=query&format=json&prop=revisions&rvprop=content&rvparse=1&titles=" + Encode(word),
                null, null, "HTTP_TYPE_WIKI_CONTENT");
    }

    public void makeWikiImageHttpCall(String word)
    {
        // pageimages with pithumbsize=300 asks for the URL of a thumbnail no larger than 300
        // pixels.
        Execute("GET", GetBaseUrl(Utilities.wiki_url, R.string.wiki_url)
                + "?action=query&format=json&prop=pageimages&pithumbsize=300&titles=" + Encode(word),
                null, null, "HTTP_TYPE_WIKI_IMAGE");
    }

    public void makeAppealHttpCall(String category, String word)
    {
        // Each field is URL-encoded so the body matches the form content type that Request
        // declares.
        String body = "category=" + Encode(category) + "&word=" + Encode(word);
        Execute("POST", GetBaseUrl(Utilities.server_url, R.string.server_url) + "/appeal", body, null, "HTTP_TYPE_APPEAL");
    }

    /** The address saved in the preference key, or else the one in the string resource. */
    private static String GetBaseUrl(String key, int resourceId)
    {
        String url = Utilities.GetPreference(key);
        // A value that is blank after trimming counts as unset. For example, "  " falls back to
        // the resource.
        if (url.trim().isEmpty())
        {
            url = m_context.getString(resourceId);
        }
        url = url.trim();
        // One trailing slash is dropped so that callers can append "/letter" without doubling it.
        // For example, "host/" becomes "host".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String Encode(String value)
    {
        try
        {
            // A null value encodes as an empty string instead of throwing.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this branch cannot be reached.
            throw new AssertionError(e);
        }
    }

    private void Execute(final String method, final String url, final String body,
                         final UtilitiesGame.Categories category, final String type)
    {
        // The context is read once, at queue time, so a later SetContext has no effect on a
        // request already queued.
        final Context context = m_context;
        m_executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // This blocks the worker thread. A null result covers any non-2xx status, a
                // timeout or another failure, and in that case no broadcast is sent.
                String response = Request(method, url, body);
                if (response == null || context == null)
                {
                    return;
                }
                final CountryCityResponse ccResponse = new CountryCityResponse();
                ccResponse.response = response;
                ccResponse.type = type;
                ccResponse.category = category;
                // Workers finish in any order, so receivers tell answers apart by type and
                // category, not by arrival order.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent(RESPONSE_INTENT);
                        // setPackage limits delivery to receivers inside this app.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra(RESPONSE_EXTRA, ccResponse);
                        context.sendBroadcast(intent);
                    }
                });
            }
        });
    }

    /** Returns the body of a 2xx answer, or null when the call fails. */
    private static String Request(String method, String url, String body)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // If either 15000 ms limit expires, the resulting IOException is caught below and
            // turned into null.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (body != null)
            {
                // Only calls with a body switch the connection to output. The body is written
                // before getResponseCode sends the request.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // Only 200 to 299 pass. For example, a 404 is logged and returns null.
            if (status < 200 || status > 299)
            {
                Log.w(TAG, method + " " + url + " answered " + status);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until end of stream, so a body of any length is collected.
            for (int read = in.read(buffer); read != -1; read = in.read(buffer))
            {
                bytes.write(buffer, 0, read);
            }
            in.close();
            // The bytes are decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        }
        catch (IOException | RuntimeException e)
        {
            Log.w(TAG, method + " " + url + " failed: " + e);
            return null;
        }
        finally
        {
            if (connection != null)
            {
                // disconnect runs on every path, after success or failure.
                connection.disconnect();
            }
        }
    }
}
