/*
 * Shows information about one word: the word itself, a picture and article text from a wiki, plus
 * a banner ad. SetWord must be called before the view is created, since onCreateView shows the
 * word and passes it to two network requests. Results come back as HttpResponseIntent broadcasts
 * that carry a CountryCityResponse. The receiver picks a branch by its type: it either starts a
 * download of the thumbnail URL or parses the article HTML on a worker thread, and each path ends
 * by updating the views on the UI thread. The receiver is registered in onCreateView and
 * unregistered in onDestroy.
 */
package com.dranenia.countrycity.main;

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

public class InfoFragment extends Fragment {

    private TextView textView;
    private TextView contentTextView;
    private AdView mAdView;
    private ImageView imageView;
    private BroadcastReceiver httpBroadcastReceiver;
	/**
	 * Null until SetWord is called.
	 */
	private String mWord;
	
	
	public void SetWord(String word){
		mWord = word;
	}
	
	@Override
	public void onCreate(Bundle icicle) {
	  super.onCreate(icicle);
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		 View view = inflater.inflate(R.layout.fragment_info, container, false);
		
		 // This device's ANDROID_ID, added below as an ad test device.
		 final String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID); 
			
	    
	     // Look up the AdView as a resource and load a request.
		 mAdView = (AdView) view.findViewById(R.id.adView);
		 AdRequest adRequest = new AdRequest.Builder()
				 .addTestDevice("YOUR_TEST_DEVICE_ID").addTestDevice(android_id)
				 .build();
		 mAdView.loadAd(adRequest);
		 
		 
		 imageView = (ImageView)view.findViewById(R.id.wordImageView);
		 textView = (TextView)view.findViewById(R.id.wordTextView);
		 contentTextView = (TextView)view.findViewById(R.id.contentTextView);
	     
	     textView.setText(mWord); 
		 
	     // Each response type fills only its own view; a type matching neither branch is ignored.
	     httpBroadcastReceiver = new BroadcastReceiver() {

				 @Override
				 public void onReceive(Context context, Intent intent) {
					 
					 String type = "";
					 final CountryCityResponse ccResponse = (CountryCityResponse) intent.getSerializableExtra("CountryCityResponse");
					 try {
						 type = ccResponse.type;
						 // The pages object is keyed by page id, so only its first key is read,
						 // and the thumbnail's source is the image URL. A missing query, pages,
						 // thumbnail or source key throws JSONException and shows the no-data
						 // state.
						 if (type.equalsIgnoreCase("HTTP_TYPE_WIKI_IMAGE")){		
							 JSONObject jsnobject = new JSONObject(ccResponse.response.toString());
							 JSONObject queryJsonObj = jsnobject.getJSONObject("query");
							 JSONObject pagesJsonObj = queryJsonObj.getJSONObject("pages");
							 Iterator<?> pageKeys = pagesJsonObj.keys();
							 String key = (String)pageKeys.next();
							 JSONObject keyJsonObj = pagesJsonObj.getJSONObject(key);
							 JSONObject thumbJsonObj = keyJsonObj.getJSONObject("thumbnail");
							 String url = thumbJsonObj.getString("source");
							 
							 DownloadWikiImageAsync downloadAsyncTask = new DownloadWikiImageAsync(getActivity(), url);
							 downloadAsyncTask.execute();
				     		}else if (type.equalsIgnoreCase("HTTP_TYPE_WIKI_CONTENT")){
				     			JSONObject jsnobject = new JSONObject(ccResponse.response.toString());
				     			JSONObject queryJsonObj = jsnobject.getJSONObject("query");
				     			JSONObject pagesJsonObj = queryJsonObj.getJSONObject("pages");
				     			Iterator<?> pageKeys = pagesJsonObj.keys();
				     			String key = (String)pageKeys.next();
				     			JSONObject keyJsonObj = pagesJsonObj.getJSONObject(key);
				     			// The article is the "*" field of the first revision, holding the
				     			// page's HTML.
				     			JSONArray pagesJsonArray = keyJsonObj.getJSONArray("revisions");
				     			final JSONObject jsonObjDescription = (JSONObject) pagesJsonArray.get(0);
				     			final String contentHTML = jsonObjDescription.getString("*");
				     			
				     			// Jsoup parsing runs off the main thread, and only the finished
				     			// text is posted back to it.
				     			Thread thread = new Thread(new Runnable(){
				     			    @Override
				     			    public void run() {
				     			    	final StringBuilder strBuilderWiki = new StringBuilder();
						    			Document doc = Jsoup.parse(contentHTML);
					    	        	String title = doc.title();
					    	        	Elements paragraphsList = doc.select("p");
					    	        	
					    	        	// The result is the title, a newline, then the text of
					    	        	// every p element with no separator, e.g. title "Paris"
					    	        	// and paragraphs "A" and "B" give "Paris\nAB".
					    	        	strBuilderWiki.append(title);
					    	         	strBuilderWiki.append("\n");
					    	         	
					    	         	for (Element element : paragraphsList) {
					    		         	if (element != null) {
					    		         		strBuilderWiki.append(element.text());
					    		         	}else{
					    		         		strBuilderWiki.append("no data available");
					    		         	}
					    	        	}
					    	        	
				     			          // The activity is null once the player has left the screen.
				     			          FragmentActivity activity = getActivity();
				     			          if (activity != null) activity.runOnUiThread(new Runnable() {
				     			                @Override
				     			                public void run() {
				     			                	
				     			                	contentTextView.setText(strBuilderWiki.toString());
				     			                }
				     			            });
				     			    }

				     			});

				     			thread.start();
							 }
					 } catch (JSONException e) {
							e.printStackTrace();
							
		     				// A JSON error in either branch shows the no-data picture and a
		     				// centered message.
		     				imageView.setBackgroundResource(R.drawable.nodata);
		     				contentTextView.setGravity(Gravity.CENTER);
			     			contentTextView.setText("no data available");
						}
	         	 }

			 };
			  
			 // Registered before the requests below are made, so there is a receiver for their
			 // responses.
			 getActivity().registerReceiver(httpBroadcastReceiver, new IntentFilter(
						 "HttpResponseIntent"));
			 
			 // make the http calls
			 CountryCityNetwork.GetInstance().makeWikiContentHttpCall(mWord);
			 CountryCityNetwork.GetInstance().makeWikiImageHttpCall(mWord);
			 
		     
		 return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Stops taking responses once the fragment is destroyed, pairing with the registration in
		// onCreateView.
		getActivity().unregisterReceiver(httpBroadcastReceiver);
	}
	
	/**
	 * Downloads the thumbnail and shows it in imageView. The String type parameters go unused; the
	 * bitmap passes from the background step to the UI step through the bmImg field.
	 */
	private class DownloadWikiImageAsync extends AsyncTask<String, String, String> {

		private Context context;
		private ProgressDialog pDialog;
		URL ImageUrl;
		Bitmap bmImg = null;

		/**
		 * A malformed URL is printed and leaves ImageUrl null, which doInBackground treats as
		 * nothing to load.
		 */
		DownloadWikiImageAsync(Context context, String url){
			this.context = context;
			try {
				ImageUrl = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This progress dialog cannot be cancelled, so it stays up until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... Url) {
			// A source that is not an absolute URL leaves no image to download.
			if (ImageUrl == null) {
				return null;
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) ImageUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of 4, halving the bitmap's memory at the
                // cost of transparency.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
				// decodeStream returns null for data it cannot decode, which leaves bmImg null.
				bmImg = BitmapFactory.decodeStream(is, null, options);

			} catch (IOException e) {
				e.printStackTrace();
			}
			// Always null; onPostExecute reads the outcome from bmImg.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// bmImg is null when the source was no URL, decoding failed or the download threw IOException.
			if (bmImg == null){
				Toast.makeText(context, "Image still loading...", Toast.LENGTH_SHORT).show();
				pDialog.dismiss();
				return;
			}
			
			// dismiss the dialog after getting
			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
			
			if (bmImg != null) {
				imageView.setImageBitmap(bmImg);
			}else{
				imageView.setBackgroundResource(R.drawable.nodata);
				contentTextView.setGravity(Gravity.CENTER);
				contentTextView.setText("no data available");
			}
			return;
		}
	}
	
}
