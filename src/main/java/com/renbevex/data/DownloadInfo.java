/*
 * Fetches a URL on a background thread into a text buffer and reports to a MyDownloadListener
 * through a Handler built with the object. Callbacks therefore run on the creating thread, which
 * must have a Looper. Only one request runs at a time: a load call made while loading still fires
 * startingLoading and replaces urlParameters, but starts nothing. Results are read afterwards with
 * getInfo and getResponseCode.
 */
package com.renbevex.data;

import android.os.Handler;
import android.util.Log;

import event.listeners.leesboek.MyDownloadListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadInfo {

	MyDownloadListener listener;
	int responseCode;
	String mUrl;
	StringBuffer mBuff = null;
	boolean success = true;
	private Handler delayedCaller = new Handler();
	boolean loading = false;
	/**
	 * Caller-chosen tag for the request, shown in error logs; -1 until a load starts.
	 */
	public int mKey = -1;
	String urlParameters = "";
	public DownloadInfo(MyDownloadListener m)
	{
		listener = m;
	}

	private Runnable loadXMLThread = new Runnable() {
		@Override
		public void run() {

			mBuff = new StringBuffer();
			success = true;
			try {
			    URL url = new URL(mUrl);
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    
			    connection.setRequestMethod("GET");

			    // When parameters are given, they are written as the request body instead of being
			    // added to the URL.
			    if(!urlParameters.equals(""))
			    {
			    connection.setUseCaches(false);
		        connection.setDoInput(true);
		        connection.setDoOutput(true);

		        //Send request
		        OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
		        // Writes all but the last character, e.g. "a=1&b=2&" is sent as "a=1&b=2".
		        wr.write(urlParameters.substring(0, urlParameters.length() - 1));
		        wr.flush();
		        wr.close();
		        
		        Log.v("output params", "is"+urlParameters);
			    }
		        
		        BufferedReader in = new BufferedReader(
		                                new InputStreamReader(
		                                connection.getInputStream()));

		        String nl = System.getProperty("line.separator");
		        String inputLine;

		        // Each line is joined with the platform line separator, so the buffer ends with
		        // one.
		        while ((inputLine = in.readLine()) != null) {
		        	mBuff.append(inputLine + nl);
		        }

		        // Read only after the body, so when an exception is thrown responseCode keeps its
		        // earlier value.
		        responseCode = connection.getResponseCode();
		         
		        connection.disconnect();
		        in.close();
			} catch (Exception e) {
				success = false;
				Log.v("error loading/parsing", "downloading or parsing" + e.toString()+ ";link "+mUrl+ ", key "+mKey);
			}

			// Cleared before the callback is posted, so a listener may start the next load from it.
			loading = false;
			delayedCaller.post(new Runnable() {
				public void run() {
					if (success) {
						listener.finishedLoading(true, mUrl, DownloadInfo.this);
					} else {
						listener.errorLoading();
					}

				}
			});
		}
	};

	/**
	 * mBuff is null until the first request has run.
	 */
	public String getInfo() {
		return mBuff.toString();
	}

	public int getResponseCode() {
		return responseCode;
	}

	
	public void load(String url) {
		load(url, 0, "");
	}

	public void load(String url, int key) {
		load(url, key, "");
	}
	
	public void load(String url, int key, String urlParameters) {
		this.urlParameters = urlParameters;
		listener.startingLoading(url);
		// A call while a request is in flight has its url and key dropped.
		if (!loading) {
			mKey = key;
			mUrl = url;
			loading = true;
			new Thread(loadXMLThread).start();
		}
	}

}
