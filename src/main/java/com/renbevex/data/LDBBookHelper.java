/*
 * Keeps the app's book list: LDBBookHelper is a singleton that loads the list saved in
 * "current.txt", decides whether to fetch a new one, and hands the result to a
 * BookListHelperListener. downloadBookList starts a DownloadInfo with this object as its callback,
 * and finishedLoading or errorLoading then lead to bookListReady. A new list is parsed with the
 * Simple XML Persister, books gone from it have their cached files deleted, banners are moved into
 * place, and the list is timestamped and saved as the next previousBooks. The class also provides
 * two image loaders used for covers and author photos.
 */
package com.renbevex.data;

import android.annotation.SuppressLint;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.renbevex.socialmedia.AppStatus;

import event.listeners.leesboek.BookListHelperListener;
import event.listeners.leesboek.MyDownloadListener;

import image.loader.leesboek.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.jalveria.leesditboek.LeesDitBoekApp;
import nl.jalveria.leesditboek.R;
import nl.jalveria.leesditboek.Utils;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class LDBBookHelper implements MyDownloadListener {

	/**
	 * Created on first getInstance call; public, so other code can read it directly.
	 */
	public static LDBBookHelper sharedInstance;
	BookListHelperListener listener;
	/**
	 * List read from disk or the last parsed list; its downloadedAt drives the hourly reload
	 * check.
	 */
	public LDBBookList previousBooks;
	LDBBookList currentBooks;
	Map<String, DownloadTask> downloadTasks = new HashMap<String, DownloadTask>();

	// image loader used for displaying covers and author photos
	private static ImageLoader imageLoader;
	//use getImageLoaderInstance
	public static ImageLoader getImageLoader() {
		// Created lazily; getInstance replaces it when the singleton is first built.
		if (imageLoader == null) {
			imageLoader = new ImageLoader(LeesDitBoekApp.getApplication());
		}
		
		return imageLoader;
	}
	
	public static com.nostra13.universalimageloader.core.ImageLoader getImageLoaderInstance() {
		com.nostra13.universalimageloader.core.ImageLoader  loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		// The configuration is built only on the first call; later calls return the same
		// configured global loader.
		if (!loader.isInited()) {
		    // Create global configuration and initialize ImageLoader with this configuration
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		    	.showImageOnLoading(R.drawable.placeholder)
		    	.displayer(new FadeInBitmapDisplayer(500))
		    	.showImageForEmptyUri(R.drawable.placeholder)
		    	.showImageOnFail(R.drawable.placeholder)
		    	.cacheOnDisk(true)
		    	.cacheInMemory(true)
		    	.build();
		    
		    
			// Memory cache is 7 * 1024 * 1024 = 7,340,032 bytes; the disk cache holds up to 50 MiB
			// or 200 files, loaded by three threads in FIFO order.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder
					(LeesDitBoekApp.getApplication())
		        .threadPoolSize(3)
		        .defaultDisplayImageOptions(defaultOptions)
		        .threadPriority(3)
            .tasksProcessingOrder(QueueProcessingType.FIFO)
            .memoryCache(new LruMemoryCache(7 * 1024 * 1024))
            .memoryCacheSize(7 * 1024 * 1024)
            .memoryCacheSizePercentage(20)
            .diskCacheSize(50 * 1024 * 1024)
            .diskCacheFileCount(200)
            .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
		        .build();

			loader.init(config);
		}
		
		return loader;
	}

	
	public static LDBBookHelper getInstance() {
		if (sharedInstance == null) {
			sharedInstance = new LDBBookHelper();
			// Replaces any loader already made by getImageLoader, so both paths share one loader
			// after this.
			imageLoader = new ImageLoader(LeesDitBoekApp.getApplication());
		}
		return sharedInstance;
	}

	public LDBBookHelper() {
		// previousBooks may be set before any download; it stays null if the file is missing or
		// unreadable.
		loadPreviousList();
	}
	
	
	public void setListener(BookListHelperListener listener_) {
		listener = listener_;
	}

	
	public void loadPreviousList() {
		previousBooks = readFromFile("current");
	}

	
	boolean hasPreviousList() {
		return previousBooks != null;

	}
	//remove books without shop url, except banners
	void cleanUnusedBooks(LDBBookList toClean) {
		if (toClean != null) {
			List<LDBBook> list_ = new ArrayList<LDBBook>();
			for (LDBBook b : toClean.list) {
				// Banners are rows whose author_firstname is "BANNER=true". Removal happens in a
				// second loop because removing during the for-each would throw
				// ConcurrentModificationException.
				if (b.shopURL == null && !b.author_firstname.equals("BANNER=true")) {
					list_.add(b);
				}
			}
			for (LDBBook b : list_) {
				toClean.list.remove(b);
			}
		}
	}
	
	//remove all test folders
	void removeTestFolders() {
		// Deletes every entry in the app's folder whose name contains ".epub".
		String extStorageDirectory = LeesDitBoekApp.getApplication().getFilesDir().toString()+"/"+URLs.folderName;
		File file = new File(extStorageDirectory);
		File[] flist = file.listFiles();
		if (flist != null && flist.length > 0) {
			for (File f : flist) {
				if (f.getName().contains(".epub")) {
					FileUtils.delete(f);
				}
			}
		}		
	}
	
	//this deletes cached folder
	void checkDeleteCacheFolder(String url) {
		// Uses the last path segment as the cache folder name, e.g. "x/y/abc" gives "abc" under
		// the caches folder.
		int lastSlash = url.lastIndexOf("/")+1;
		String cacheFolderName = url.substring(lastSlash, url.length());
		cacheFolderName = cacheFolderName.replace("\\.", "");
		cacheFolderName = LeesDitBoekApp.getApplication().getFilesDir().toString()+"/"+URLs.cacheFolderName + "/" + cacheFolderName;
		File file = new File(cacheFolderName);
		if (file.exists()) {
			FileUtils.delete(file);
		}
	}
	
	//cleans out previous expired files
	void processExpiredBooks() {
		
		removeTestFolders();
		// Test folders go even when a list is missing; the comparison below needs both lists.
		if (previousBooks == null || currentBooks == null) {
			return;
		}
		
		List <LDBBook> expiredList = new ArrayList<LDBBook>();
		// A previous book is expired when no current book has the same unique value, e.g. previous
		// A,B,C and current B,C,D give A.
		for (int i = 0; i < previousBooks.list.size(); i++) {
			boolean have = false;
			for (int j = 0; j < currentBooks.list.size(); j++) {
				LDBBook b = currentBooks.list.get(j);
				if (b.unique.equals(previousBooks.list.get(i).unique)) {
					have = true;
				}
			}
			if (!have)
				expiredList.add(previousBooks.list.get(i));
		}
		
		//the list above is books we have cached but not present in new list
		
		if (expiredList.size() > 0) {
			// One expired book is enough to clear the whole image cache.
			imageLoader.clearCache(); //this clears all images
		}
		
		for (int i = 0; i < expiredList.size(); i++) {
			String thPath = expiredList.get(i).ePubPart;
			// Null or empty ePubPart is skipped; otherwise both the cache folder and the
			// downloaded file are deleted.
			if (thPath != null && !thPath.equals("")) {
				checkDeleteCacheFolder(thPath);
				FileUtils.delete(DownloadTask.FileForUrl(thPath, LeesDitBoekApp.getApplication()));
			}
		}
		
	}

	public void downloadBookList() {

		//here we have possibility to check for updates, but we will allow for some caching
		long now = System.currentTimeMillis();
		// 3,600,000 ms: a list saved 30 minutes ago is reused, one saved 2 hours ago triggers a
		// load.
		long stepInterval = 60*1000*60; //hourly download
		boolean needLoad = true;
		
		if (previousBooks != null) {
			if (now - previousBooks.downloadedAt < stepInterval)
				needLoad = false;
		}
		
		
		// When a load is needed but getSourceLink returns null, nothing starts and the listener is
		// not called.
		if (needLoad && AppStatus.getInstance(LeesDitBoekApp.context).isOnline(LeesDitBoekApp.context)) {
			DownloadInfo downloadData = new DownloadInfo(this);
			if (Utils.getSourceLink(LeesDitBoekApp.context) != null) {
				downloadData.load(Utils.getSourceLink(LeesDitBoekApp.context));
			}
		}
		else {
			if (listener != null) {
				// Reused only when a listener is set; otherwise currentBooks is left as it was.
				currentBooks = previousBooks;
				listener.bookListReady();
			}
		}
	}

	@Override
	public void checkNeedLoad() {
	}

	@Override
	public void errorLoading() {
		// Falls back to the saved list and tells the listener it is ready.
		if (hasPreviousList()) {
			currentBooks = previousBooks;
			if (listener != null)
				listener.bookListReady();
		}
	}

	@Override
	public void startingLoading(String url) {
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void finishedLoading(Boolean success, String url, DownloadInfo downloadData) {
			parseListXML(downloadData.getInfo());
	}

	@SuppressLint("SimpleDateFormat")
	void parseListXML(String xml) {
		Serializer serializer = new Persister();
		try {
			currentBooks = serializer.read(LDBBookList.class, xml);
		} catch (Exception e) {
			// A list that cannot be read counts as a failed download: the saved list is used.
			e.printStackTrace();
			errorLoading();
			return;
		}
		
		// Must run before previousBooks is replaced below, since it compares old and new lists.
		processExpiredBooks();
		if (currentBooks != null) {
			// Banners are positioned and the time stamped before the listener reads the list.
			placeBanners(currentBooks);
			currentBooks.downloadedAt = System.currentTimeMillis();
			if (listener != null) {
				listener.bookListReady();
			}
			
			// Overwrites the file that loadPreviousList reads, and previousBooks in memory with it.
			writeToFile(currentBooks, "current");
			previousBooks = currentBooks;
		}
	}
	
	//moves banners to the position given in their twitteraccount field
	void placeBanners(LDBBookList toPlace) {
		if (toPlace != null) {
			// A banner at index 7 with twitteraccount "2" swaps with index 1. A non-numeric value
			// throws NumberFormatException, and a position beyond the list size throws
			// IndexOutOfBoundsException.
			for (int i=0; i<toPlace.list.size(); i++) {
				LDBBook b = toPlace.list.get(i);
				if (b.author_firstname.equals("BANNER=true")) {
					String position = b.twitteraccount;
					int toPos = Integer.parseInt(position)-1; //it is in 1,2,3,4,5 format
					Collections.swap(toPlace.list, i, toPos);
				}
			}
		}
	}
	
	String getFilesDir() {
		String pathName = LeesDitBoekApp.getApplication().getFilesDir().toString()+"/"+URLs.folderName+"/";
		File path = new File(pathName);
		// Creates the folder if it is missing; the returned path ends with "/".
		path.mkdir();
		return pathName;
	}
	
	public void writeToFile(LDBBookList obj, String fileName) {
		String basePath = getFilesDir();
		Serializer serializer = new Persister();
		// The name "current" maps to current.txt in that folder.
		File result = new File(basePath, fileName + ".txt");
		try {
			serializer.write(obj, result);
		} catch (Exception e) {
			// A failed write is only printed, so the saved list may stay older than the one in
			// memory.
			e.printStackTrace();
		}
	}
	
	public LDBBookList readFromFile(String fileName) {
		String basePath = getFilesDir();
		Serializer serializer = new Persister();
		File result = new File(basePath, fileName + ".txt");
		LDBBookList resultList = null;
		try {
			resultList = serializer.read(LDBBookList.class, result);
		} catch (Exception e) {
			// On a missing or unparsable file the method returns null.
			e.printStackTrace();
		}
		return resultList;
	}

	public List<LDBBook> getBookList() {
		// Prefers the fresh list, falls back to the saved one, and returns null when neither
		// exists.
		return currentBooks != null ? currentBooks.list : previousBooks != null ? previousBooks.list : null;
	}


}
