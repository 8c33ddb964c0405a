/*
 * Downloads a book preview file over HTTP in the background and maps a URL to its local file. Each
 * helper takes the text after the URL's last slash as the file name and joins it to the directory
 * from FilePath(Context), so the existence check, the download target and the Uri all point at one
 * file. doInBackground streams the first URL into that file, publishes percentage progress and
 * returns an error string or null. onPreExecute, onProgressUpdate and onPostExecute pass start,
 * progress and finish on to the listener. A download that throws, or a cancelled task, deletes the
 * file at filePath.
 */
package com.renbevex.data;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.Toast;

import event.listeners.leesboek.DownloadTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

	
    private Context context;
    DownloadTaskListener listener;
    /**
     * Set by doInBackground before any network work, so onCancelled has a path to delete; stays
     * null until the task runs.
     */
    String filePath = null;
    /**
     * Guards against a second run on the same instance while one is in progress.
     */
    boolean loading = false;
    
    
	public DownloadTask(Context context, DownloadTaskListener listener) {
		this.context = context;
		this.listener = listener;
    }

	public void SetDownloadTaskListener(DownloadTaskListener listener){
		this.listener = listener;
	}

	/**
	 * Example: a URL ending in "/books/abc.epub" gives the name "abc.epub", appended to a
	 * directory path that already ends with a slash. A URL without a slash keeps its whole text as
	 * the name, because lastIndexOf returns -1 and the substring then starts at 0.
	 */
	public static File FileForUrl(String url, Context c){
		String filename = url.substring( url.lastIndexOf('/')+1, url.length() );
		String fPath = FilePath(c) + (filename);
		return new File(fPath);
	}
	
	/**
	 * Checks the file for the book's preview URL; a null ePubPart throws NullPointerException at
	 * the substring call.
	 */
	public static boolean FileExists(LDBBook book, Context c){
		String url = book.ePubPart;
		String filename = url.substring( url.lastIndexOf('/')+1, url.length() );
		String fPath = FilePath(c) + (filename);
		File file = new File(fPath);
		return file.exists();
	}
	
	public static boolean FileExists(String url, Context c) {
		String filename = url.substring( url.lastIndexOf('/')+1, url.length() );
		String fPath = FilePath(c) + (filename);
		File file = new File(fPath);
		return file.exists();
	}
	
	/**
	 * Same name mapping, returned as an absolute path string; the file itself is neither read nor
	 * created.
	 */
	public static String FilePath(String url, Context c) {
		
		
		String filename = url.substring( url.lastIndexOf('/')+1, url.length() );
		String fPath = FilePath(c) + (filename);
		File file = new File(fPath);
		return file.getAbsolutePath();
	}
	
	/**
	 * Same name mapping, returned as a file Uri.
	 */
	public static Uri FilePathUri(String url, Context c) {
		
		
		String filename = url.substring( url.lastIndexOf('/')+1, url.length() );
		String fPath = FilePath(c) + (filename);
		File file = new File(fPath);
		return Uri.fromFile(file);
	}
	
	@Override
    protected String doInBackground(String... sUrl) {
       
		
    	
    	// A call that finds loading already true returns null, which onPostExecute treats as a
    	// finish without error.
    	if(loading) return null;
    	
    	loading = true;
    	
    	// A partial wake lock keeps the CPU running while the screen may switch off; the outer
    	// finally releases it on every path, including the early return on a bad HTTP status.
    	PowerManager 	pm = (PowerManager) 	context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock 	wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
             getClass().getName());
        wl.acquire();

String 				bookURL = sUrl[0];		
String 				filename = bookURL.substring( bookURL.lastIndexOf('/')+1, bookURL.length() );
boolean 			shouldDeleteCorruptedFile = false;
String 				downloadError = null;

	// Assigned before the existence check, so the path is known even when no download takes place.
	filePath = FilePath(context) + (filename);
	
	try {
	// A file already on disk needs no download; returning null below reports the finish.
	if(!FileExists(bookURL, context)){
  		InputStream 			input 	= null;
        OutputStream 			output 	= null;
        HttpURLConnection 		connection = null;
        try {
               
                
                URL url = new URL(bookURL);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report 
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) 
                        return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                

                // Streams the body in 4096-byte chunks; total counts the bytes read so far.
                input = connection.getInputStream();
                output = new FileOutputStream(filePath);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                        // allow canceling
                        if (isCancelled()) {
                                // Throwing sends cancellation into the catch below, which marks
                                // the partial file for deletion.
                                throw new Exception("Canceled");
                        }
                        // Example: 2,048,000 of 4,096,000 bytes gives 2048000*100/4096000 = 50.
                        // Because total is a long, the multiplication by 100 does not overflow for
                        // files over about 21 MB.
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) // only if total length is known
                                publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                }
        } catch (Exception e) {
                // a partly written file must not stay behind, and the error is shown
                shouldDeleteCorruptedFile = true;
                downloadError = e.toString();
        } finally {
                // Close errors are swallowed so that disconnect still runs; the streams are closed
                // before the file is deleted further down.
                try {
                        if (output != null)
                                output.close();
                        if (input != null)
                                input.close();
                } catch (IOException ignored) { }

                if (connection != null)
                        connection.disconnect();
        }
	}
	} finally {
        wl.release();
	}
        
        // Runs only after the finally block above has closed the output stream.
        if(shouldDeleteCorruptedFile)
        	this.deleteFile(filePath);
        
        loading = false;
        // Null means success; any other value is shown as an error by onPostExecute.
        return downloadError;
    }
    
    /**
     * Does nothing when the file is absent; the result of delete is not checked.
     */
    void deleteFile(String fPath){
    	
        File file = new File(fPath);
        if (file.exists()) {
            file.delete();
           
        }
    }
    
    /**
     * AsyncTask calls this on the main thread instead of onPostExecute once the task is cancelled,
     * so the listener gets no DownloadFinish call.
     */
    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	if(filePath != null){
    		deleteFile(filePath);
    	}
    }
    
    /**
     * Both branches use app-private internal directories: the files dir when external storage is
     * mounted, the cache dir otherwise. The folder is created on demand, and the returned path
     * always ends with a slash so callers can append a file name.
     */
    public static String FilePath(Context c){
    	 File sdCard;
    	 String state = Environment.getExternalStorageState();
    	 if (state.equals(Environment.MEDIA_MOUNTED)) {
    		
    		 sdCard = new File(c.getFilesDir(), URLs.folderName + "/epubPartial"); 
    	 } else {
    		 sdCard = new File(c.getCacheDir(),URLs.folderName + "/epubPartial"); 
    	 }
    	 
    	 if(!sdCard.exists()) sdCard.mkdirs();
    	 
    	 return sdCard.getAbsolutePath() + "/";
    	 
    }
    
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
       
       // Runs on the main thread before doInBackground starts.
       if(listener != null )listener.DownloadStart(); 
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        
        // Only the first value is read, because doInBackground publishes one percentage at a time.
        if(listener != null )listener.DownloadUpdate(progress[0]); 
        
    }

    @Override
    protected void onPostExecute(String result) {
       // A non-null result is shown as a long toast, and the listener then receives the same
       // value.
       if (result != null)
           Toast.makeText(context,"Download error: "+result, Toast.LENGTH_LONG).show();
     
       if(listener != null ){
    	   listener.DownloadFinish(result); 
       }
       
    }
    
}
