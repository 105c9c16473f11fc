/*
 * Shows a word with an image and text fetched for it. onCreateView displays the word given earlier
 * through SetWord, registers a receiver for "HttpResponseIntent" broadcasts, and starts a content
 * request and an image request on that word through CountryCityNetwork. Replies arrive as a
 * CountryCityResponse extra and are routed by their type string. The content reply's HTML is
 * reduced to its title and paragraph text on a worker thread and posted back to contentTextView.
 * The image reply's thumbnail URL goes to DownloadWikiImageAsync, which decodes the bitmap off the
 * UI thread, and the receiver is unregistered in onDestroy.
 */
package com.dranenia.countrycity.multiplayer;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranenia.countrycity.R;
import com.dranenia.countrycity.networking.CountryCityNetwork;
import com.dranenia.countrycity.networking.CountryCityResponse;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class InfoMultiplayerFragment extends Fragment
{
    private ImageView imageView;
    private TextView textView;
    private TextView contentTextView;

    /**
     * The word to show and look up. It is read only in onCreateView, so SetWord must be called
     * before the view is created; later calls change neither the label nor the requests.
     */
    private String mWord;
    /**
     * Created and registered in onCreateView and unregistered in onDestroy against the same
     * activity.
     */
    private BroadcastReceiver httpBroadcastReceiver;
    private AdView mAdView;

    public InfoMultiplayerFragment()
    {
    }

    public void SetWord(String word)
    {
        mWord = word;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_info, container, false);

        // The device's own Secure.ANDROID_ID is added as a test device next to the fixed one, so
        // ad requests from the running device are marked as test requests.
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(android_id)  // the current device
                .build();
        mAdView.loadAd(adRequest);

        imageView = (ImageView) rootView.findViewById(R.id.wordImageView);
        textView = (TextView) rootView.findViewById(R.id.wordTextView);
        contentTextView = (TextView) rootView.findViewById(R.id.contentTextView);

        textView.setText(mWord);

        // Both replies come through this one receiver, and it gets every "HttpResponseIntent"
        // broadcast, so replies of any other type fall through both branches untouched. Any
        // JSONException while reading either reply ends in the catch block, which shows the
        // no-data background and centered "no data available" text.
        httpBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                final CountryCityResponse ccr = (CountryCityResponse)
                        intent.getSerializableExtra("CountryCityResponse");

                try {

                    String type = ccr.type;
                    // The type match ignores case, so "http_type_wiki_image" would also take this
                    // branch.
                    if (type.equalsIgnoreCase("HTTP_TYPE_WIKI_IMAGE"))
                    {
                        JSONObject object = new JSONObject(ccr.response.toString());
                        JSONObject queryObject = object.getJSONObject("query");
                        JSONObject pagesObject = queryObject.getJSONObject("pages");
                        // The "pages" object is keyed by an id that is not known in advance, so
                        // its key iterator is the way to reach the entry.
                        Iterator<?> keys = pagesObject.keys();

                        // only the first page is used
                        String key = (String)keys.next();
                        JSONObject itemObject = pagesObject.getJSONObject(key);
                        JSONObject thumbObject = itemObject.getJSONObject("thumbnail");

                        // A page with no "thumbnail" object makes getJSONObject throw
                        // JSONException, so it lands in the catch below and shows the no-data
                        // image instead of starting a download.
                        String url = thumbObject.getString("source");

                        DownloadWikiImageAsync download = new DownloadWikiImageAsync(getActivity(), url);
                        download.execute();
                    }
                    else if (type.equalsIgnoreCase("HTTP_TYPE_WIKI_CONTENT"))
                    {
                        JSONObject object = new JSONObject(ccr.response.toString());
                        JSONObject queryObject = object.getJSONObject("query");
                        JSONObject pagesObject = queryObject.getJSONObject("pages");
                        Iterator<?> keys = pagesObject.keys();

                        // only the first page is used
                        String key = (String)keys.next();
                        JSONObject itemObject = pagesObject.getJSONObject(key);

                        // Only the first revision is read, and its "*" field is taken as the
                        // page's HTML.
                        JSONArray revArray = itemObject.getJSONArray("revisions");
                        JSONObject obj = (JSONObject) revArray.get(0);
                        final String contentHTML = obj.getString("*");

                        // Jsoup parsing runs on a new thread so it does not block the UI thread;
                        // contentTextView is touched only through runOnUiThread.
                        new Thread(new Runnable()
                        {
                            public void run()
                            {
                                StringBuilder contentStringBuilder = new StringBuilder();
                                Document doc = Jsoup.parse(contentHTML);
                                String title = doc.title();

                                // The result is the title, a newline, then the text of every <p>
                                // element joined with no separator. A title "X" with paragraphs
                                // "a" and "b" gives "X\nab"; with no paragraphs it is just "X\n".
                                Elements paragraphs = doc.select("p");
                                contentStringBuilder.append(title);
                                contentStringBuilder.append("\n");

                                for (Element e : paragraphs)
                                {
                                    if (e == null)
                                    {
                                        contentStringBuilder.append("no data available");
                                    }
                                    else
                                    {
                                        contentStringBuilder.append(e.text());
                                    }
                                }

                                // An effectively final reference is needed so the inner Runnable
                                // can read the builder.
                                final StringBuilder viewContent = contentStringBuilder;

                                // The activity is null once the player has left the screen.
                                FragmentActivity activity = getActivity();
                                if (activity != null) activity.runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        contentTextView.setText(viewContent.toString());
                                    }
                                });
                            }
                        }).start();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();

                    // Any malformed reply of either type leads here and replaces both the image
                    // and the content with the no-data display.
                    imageView.setBackgroundResource(R.drawable.nodata);
                    contentTextView.setText("no data available");
                    contentTextView.setGravity(Gravity.CENTER);
                }
            }
        };

        // The receiver is registered before the two requests are started, so replies broadcast
        // afterwards reach it.
        getActivity().registerReceiver(httpBroadcastReceiver, new IntentFilter("HttpResponseIntent"));

        // Both requests are started at once, and each reply is handled on its own by type, so
        // neither handler depends on the other having run.
        CountryCityNetwork.GetInstance().makeWikiContentHttpCall(mWord);
        CountryCityNetwork.GetInstance().makeWikiImageHttpCall(mWord);

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Undoes the registration made in onCreateView.
        getActivity().unregisterReceiver(httpBroadcastReceiver);
    }

    /**
     * Downloads one image URL and shows it in imageView. The String type parameters carry no data;
     * the decoded bitmap passes from doInBackground to onPostExecute through the bmImg field.
     */
    private class DownloadWikiImageAsync extends AsyncTask<String, String, String>
    {
        private ProgressDialog pDialog;
        Bitmap bmImg = null;
        URL ImageUrl =null;
        private Context context;

        /**
         * A malformed URL leaves ImageUrl null, which doInBackground checks before connecting.
         */
        DownloadWikiImageAsync(Context c, String url)
        {
            context = c;
            try
            {
                ImageUrl = new URL(url);
            } catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The dialog cannot be cancelled by the user, so only onPostExecute dismisses it.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String...args) {

            // A source that is not an absolute URL leaves no image to download.
            if (ImageUrl == null) {
                return null;
            }
            try {
                HttpURLConnection conn = (HttpURLConnection)ImageUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                BitmapFactory.Options options=new BitmapFactory.Options();
                // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory.
                // A 400 by 300 thumbnail takes 240,000 bytes instead of 480,000, and it has no
                // alpha channel.
                options.inPreferredConfig=Bitmap.Config.RGB_565;
                // decodeStream returns null when the data cannot be decoded, and an IOException
                // skips this line, so bmImg stays null in both cases.
                bmImg = BitmapFactory.decodeStream(is, null, options);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String url) {

            // A null bitmap, whether from a bad URL, a network error or undecodable data, shows a
            // toast and closes the dialog. Otherwise the dialog is closed and the bitmap is set on
            // imageView.
            if(bmImg==null)
            {
                Toast.makeText(context, "Image still loading...", Toast.LENGTH_SHORT).show();

                pDialog.dismiss();
            }
            else
            {
                if(pDialog != null)
                {
                    if (pDialog.isShowing())
                    {
                        pDialog.dismiss();
                    }
                }

                if(this.bmImg != null)
                {
                    imageView.setImageBitmap(bmImg);
                }
                else
                {
                    imageView.setBackgroundResource(R.drawable.nodata);
                    contentTextView.setGravity(Gravity.CENTER);
                    contentTextView.setText("no data available");
                }
            }
        }
    }
}
