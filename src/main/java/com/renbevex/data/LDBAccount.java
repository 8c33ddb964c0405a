/*
 * Builds a login request URL from an email and password, with the hashing and encoding helpers it
 * uses. buildLoginURLForEmail appends, in order, the URL-encoded email, the password as returned
 * by DESedeEncryption, a timestamp, a Base64 SHA-1 hash over email, password, timestamp and a
 * fixed string, and finally the URL-encoded password.
 */
package com.renbevex.data;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class LDBAccount {

	 
 
	String encryptPasswordNew(String password){
		    try {
		   URLEncoder.encode(password, "UTF-8");
		    } catch (UnsupportedEncodingException e1) {
		    	e1.printStackTrace();
		    }
		  return "";
		 }
	 
	/**
	 * Writes each byte as two lowercase hex digits, high nibble first; the do-while runs exactly
	 * twice per byte. Example: byte 0xA3 gives 10, so 'a', then 3, so '3', making "a3". A negative
	 * byte is sign-extended before the shift, but the mask with 0x0F still leaves 0 to 15.
	 */
	private static String convertToHex(byte[] data) {
	        StringBuffer buf = new StringBuffer();
	        for (int i = 0; i < data.length; i++) {
	            int halfbyte = (data[i] >>> 4) & 0x0F;
	            int two_halfs = 0;
	            do {
	                if ((0 <= halfbyte) && (halfbyte <= 9))
	                    buf.append((char) ('0' + halfbyte));
	                else
	                    buf.append((char) ('a' + (halfbyte - 10)));
	                halfbyte = data[i] & 0x0F;
	            } while(two_halfs++ < 1);
	        }
	        return buf.toString();
	    }
	
	
	/**
	 * Hashes the UTF-8 bytes with SHA-1 and returns the 20-byte digest as 28 Base64 characters
	 * with no line break.
	 */
	public String computeSHAHash(String password) {
        MessageDigest mdSha1 = null;
        
		try {
			mdSha1 = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e1) {
			Log.e("myapp", "Error initializing SHA1 message digest");
		}
		
		try {
			mdSha1.reset();
			mdSha1.update(password.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] data = mdSha1.digest();
		
		return Base64.encodeToString(data, Base64.NO_WRAP);


	    }
		 
		 
        // end of the method computeSHAHash





    String toSha1(String stringToHash){
	    String resultString = "";

	    try {
	        MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
	        // Uses the platform default charset rather than UTF-8, so non-ASCII input can hash
	        // differently here than in computeSHAHash.
	        mDigest.update(stringToHash.getBytes());
	        Log.v("length_", ""+stringToHash.getBytes().length);


	         // NO_WRAP is not set, so the encoded text ends with a newline, unlike the result of
	         // computeSHAHash.
	         resultString = Base64.encodeToString( mDigest.digest(),Base64.NO_CLOSE);



	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return resultString;
	}
	
	/**
	 * Every exception is caught and logged and an empty string is returned, so none of the
	 * declared exceptions ever leaves this method.
	 */
	String encryptPassword(String password) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, ShortBufferException, UnsupportedEncodingException{
		String encryptedValueString = "";
		
		try{
			DESedeEncryption myEncryptor = new DESedeEncryption();
			encryptedValueString = myEncryptor.encrypt(password);
		  
	       }catch(Exception e1) {
	    	   e1.printStackTrace();
	    	   Log.v("failed encryption","_");
	      }
	      
		  return encryptedValueString;
	}
	
	public String buildLoginURLForEmail(String email, String password) throws UnsupportedEncodingException{
		
		String urlPrefix = "http://www.reader-portal.example/web/wcbservlet/com.gxwebmanager.solutions.wpgappcommunication.authservlet?";

        
        // Each parameter except the last, encpassword, ends with '&'.
        urlPrefix += "username=" + URLEncoder.encode(email, "UTF-8") + "&";
        
		try {
			// If encryption fails, this returns "" and the password parameter is sent empty; the
			// catch clauses below exist only because encryptPassword declares these exceptions.
			String encryptedBase64End = encryptPassword(password);
			
			String encryptedBase64EndUTF8 = URLEncoder.encode(encryptedBase64End, "UTF-8");
			
			urlPrefix += "password=" + encryptedBase64EndUTF8 + "&";

		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (ShortBufferException e) {
			e.printStackTrace();
		}

        // Seconds with three zeros appended, which reads as milliseconds rounded down to the whole
        // second. Example: 1234567890123 ms gives 1234567890 s and the text "1234567890000".
        long unixTime = System.currentTimeMillis() / 1000L;
        String unixTimeInSeconds = unixTime+"000";
         urlPrefix += "timestamp=" + unixTimeInSeconds + "&";
         
        
        
        // The hash uses the plain password and the same timestamp text that is sent in the URL, so
        // the two must stay identical.
        String hashDatum = String.format("%s%s%s%s", email, password, unixTimeInSeconds, "YOUR_SECRET_KEY");
        String hash = computeSHAHash(hashDatum);
               
        // URL-encoded because Base64 text can contain '+', '/' and '='.
        urlPrefix += "hash=" + URLEncoder.encode(hash, "UTF-8");
        
        urlPrefix +=  "&encpassword=" + URLEncoder.encode(password, "UTF-8");
		return urlPrefix;
	}
	
}
