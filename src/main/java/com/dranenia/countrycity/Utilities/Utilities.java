/*
 * Static helpers shared across the app: fixed RGB color constants, typed read and write wrappers
 * over the default SharedPreferences, and a network check. Every preference and connectivity
 * method goes through the static context, so SetAppContext must run before any of them is called.
 * Each setter opens a fresh editor and commits at once, and each getter reads the same default
 * preferences with a fallback value.
 */
package com.dranenia.countrycity.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.dranenia.countrycity.CountryCityApplication;

public class Utilities 
{
		 /* Colors */
	    public static final int green						= Color.rgb(24, 182, 61);
	    public static final int blue                      	= Color.rgb(52, 127, 174);
	    public static final int red                       	= Color.rgb(255, 86, 105);
	    public static final int yellow                    	= Color.rgb(246, 166, 28);
	    public static final int deepskyblue      			= Color.rgb(0, 191, 255);
	
		/**
		 * Application context kept for the whole process; it stays null until SetAppContext is
		 * called.
		 */
		private static CountryCityApplication context;
		 
		
		public static void SetAppContext(CountryCityApplication appContext) 
		{
			context = appContext;
		}
		 
		 public static void SavePreferences(String key, String value) 
		 {
		        // commit() writes synchronously and its boolean result is ignored, so a failed
		        // write goes unnoticed; the long, boolean and int overloads below work the same
		        // way.
		        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		        editor.putString(key,value);
		        editor.commit();
		 }

		 public static void SavePreferences(String key,long value) 
		 {
		        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		        editor.putLong(key,value);
		        editor.commit();
		 }
		 
		 public static void SavePreferences(String key, boolean value) 
		 {
		        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		        editor.putBoolean(key,value);
		        editor.commit();
		 }

		 public static void SavePreferences(String key, int value) 
		 {
		        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		        editor.putInt(key,value);
		        editor.commit();
		 }

		 /**
		  * Returns the empty string when the key is absent; a value must be read with the same
		  * type it was saved with, because SharedPreferences does not convert between types.
		  */
		 public static String GetPreference(String key)
		 {
		        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
		 }
		 
		 public static boolean GetPreference(String key,boolean defaultValue)
		 {
		        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
		 }
		 
		 public static int GetPreference(String key,int defaultValue)
		 {
		        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
		 }

		 public static long GetPreference(String key,long defaultValue)
		 {
		        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
		 }

		 /**
		  * True while the active network is connected or still connecting; false when there is no
		  * active network at all.
		  */
		 public static boolean isDataConnectionAvailable() 
		 {
			    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			    NetworkInfo netInfo = cm.getActiveNetworkInfo();
			    if (netInfo != null && netInfo.isConnectedOrConnecting()) 
			    {
			        return true;
			    }
			    return false;
		 }
		
	   public static final String server_url				  = "server_url";
	   public static final String wiki_url				  = "wiki_url";
	   
}
