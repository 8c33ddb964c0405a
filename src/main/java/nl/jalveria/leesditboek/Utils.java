/*
 * Static helpers shared across the app. A fixed map turns English Stormpath messages into Dutch
 * text for display. refreshAccessToken asks Stormpath for a new token and saves it in the "User"
 * preferences. The other methods store or read link strings in the "config" preferences under
 * separate keys; each getter returns null until its setter has run.
 */
package nl.jalveria.leesditboek;

import android.content.Context;
import android.content.SharedPreferences;

import com.stormpath.sdk.Stormpath;
import com.stormpath.sdk.StormpathCallback;
import com.stormpath.sdk.models.StormpathError;

import java.util.HashMap;

public class Utils {
	/**
	 * Filled once by the static block below; keys must match the English message text exactly.
	 */
	private static final HashMap<String, String> TRANSLATIONS = new HashMap<String,String>();
	
	//translate Stormpath messages from English to Dutch
	static {
		TRANSLATIONS.put(
				"Invalid username or password.",
				"Verkeerde gebruikersnaam en/of wachtwoord.");
		TRANSLATIONS.put(
				"Account givenName cannot be null, empty, or blank.",
				"Voornaam moet ingevuld zijn.");
		TRANSLATIONS.put(
				"Account surname cannot be null, empty, or blank.",
				"Achternaam moet ingevuld zijn.");
		TRANSLATIONS.put(
				"Account password minimum length not satisfied.",
				"Wachtwoord moet minimaal 6 tekens bevatten, waarvan minstens 1 hoofdletter en 1 cijfer."); 
		TRANSLATIONS.put(
				"Account email address cannot be null, empty, or blank.",
				"Email adres is een verplicht veld."); 
		TRANSLATIONS.put(
				"Successfully registered.",
				"Succesvol geregistreerd.");
		TRANSLATIONS.put(
				"Password requires at least 1 uppercase character.",
				"Wachtwoord moet minimaal 1 hoofdletter bevatten.");
		TRANSLATIONS.put(
				"Account email address is in an invalid format.",
				"Email adres is niet in het juiste formaat.");
		TRANSLATIONS.put(
				"Password requires at least 1 numeric character.",
				"Wachtwoord moet minimaal 1 getal bevatten.");
		TRANSLATIONS.put(
				"Account givenName is required; it cannot be null, empty, or blank.",
				"Voornaam moet ingevuld zijn.");
		TRANSLATIONS.put(
				"Account surname is required; it cannot be null, empty, or blank.",
				"Achternaam moet ingevuld zijn.");
		TRANSLATIONS.put(
				"Account with that username already exists. Please choose another username.",
				"Account met die gebruikersnaam bestaat al, kies a.u.b. een andere.");
		TRANSLATIONS.put(
				"Account with that email already exists. Please choose another email.",
				"Account met dat email adres bestaat al, kies a.u.b. een andere.");
		TRANSLATIONS.put(
				"Successfully logged out.",
				"Succesvol uitgelogd.");
		// HashMap.put replaces the value for an existing key, so this Dutch text replaces the one
		// added for the same key above.
		TRANSLATIONS.put(
				"Invalid username or password.",
				"Verkeerde gebruikersnaam of wachtwoord.");
		// Also overrides the earlier entry for this username message; the later value is the one
		// replaceEnglish returns.
		TRANSLATIONS.put(
				"Account with that username already exists. Please choose another username.",
				"Deze gebruikersnaam is al in gebruik. Kies een andere gebruikersnaam.");
	}

	/**
	 * Asynchronous: returns at once, and the token is saved only when the callback succeeds.
	 */
	public static void refreshAccessToken(final Context context) {
		Stormpath.refreshAccessToken(new StormpathCallback<Void>() {

			@Override
			public void onSuccess(Void data) {
        		// The new access token is stored under the key "userid" in the "User" file,
        		// replacing the previous value.
        		SharedPreferences mPrefs = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        		//save new token to user
        		mPrefs.edit().putString("userid", Stormpath.accessToken()).commit();				
			}

			// On failure nothing is written, so any earlier saved token stays in place.
			@Override
			public void onFailure(StormpathError error) {
			}
			
		});
	}

	public static void saveStormpathLink(Context context,
			String stormpathsetting) {
		SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// commit() writes synchronously, so a getStormpathLink call right after this sees the new
		// value.
		prefs.edit().putString("stormpathsetting", stormpathsetting).commit();
	}
	
	public static String getStormpathLink(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return prefs.getString("stormpathsetting", null);
	}

	public static void saveSourceLink(Context context, String sourceLink) {
		SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		prefs.edit().putString("xmlsource", sourceLink).commit();
	}

	public static String getSourceLink(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return prefs.getString("xmlsource", null);	
	}

	/**
	 * Needs an exact, case-sensitive match; any unknown message, and a null one, is returned
	 * unchanged.
	 */
	public static String replaceEnglish(String message) {
		if (TRANSLATIONS.containsKey(message))
			return TRANSLATIONS.get(message);
		return message;
	}

	public static void saveFAQLink(Context context, String faqLink) {
		SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		prefs.edit().putString("faq", faqLink).commit();
	}

	public static String getFAQLink(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return prefs.getString("faq", null);	
	}
	
	public static void saveInfoLink(Context context, String infoLink) {
		SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		prefs.edit().putString("info", infoLink).commit();
	}

	public static String getInfoLink(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return prefs.getString("info", null);	
	}

}
