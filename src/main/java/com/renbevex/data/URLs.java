/*
 * Static addresses and folder names shared by the app.
 */
package com.renbevex.data;

public class URLs {
	/**
	 * Remote config with the sign-in, book list, FAQ and info links.
	 */
	public static String kConfigURL = "https://www.books-config.example/settings/mobile/mobileconfigprod.json";

	public static String kVoteBaseURL = "http://www.bookapp.example/web/wcbservlet/com.gxwebmanager.solutions.wpgappcommunication.voteservlet?";
	
public static String kChangeAccountURL = "http://www.bookapp.example/Gegevens-wijzigen.htm";	

	/**
	 * Subfolder of the app's files directory that holds the saved list and epub files.
	 */
	public static String folderName = "leesditboek";
	/**
	 * Resolves to "leesditboek/caches".
	 */
	public static String cacheFolderName  = folderName + "/" + "caches";
	
	public static String kFlurryId = "YOUR_FLURRY_API_KEY"; 
	
	
}
