/*
 * Encrypts strings with DES in CBC mode and returns the result as Base64 text. The constructor
 * builds the key and a single Cipher once, and each encrypt call re-initialises that shared cipher
 * before using it, so calls on one instance must not run concurrently.
 */
package com.renbevex.data;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESedeEncryption {
	public static final String DESEDE_ENCRYPTION_SCHEME = "DES";
    private String myEncryptionKey;
    private String myEncryptionScheme;
    SecretKey key;
    private DESKeySpec myKeySpec;
    private SecretKeyFactory mySecretKeyFactory;
    private Cipher cipher;
    byte[] keyAsBytes;
    private static final String
    UNICODE_FORMAT = "UTF8";

    
	public DESedeEncryption () throws Exception {
        myEncryptionKey = "thisisthesecretkey";
        myEncryptionScheme = DESEDE_ENCRYPTION_SCHEME;
        keyAsBytes = myEncryptionKey.getBytes(UNICODE_FORMAT);     
        // DESKeySpec takes only the first 8 bytes of the key array as the DES key.
        myKeySpec = new DESKeySpec(keyAsBytes);
        mySecretKeyFactory = SecretKeyFactory.getInstance(myEncryptionScheme);
        cipher = Cipher.getInstance("DES/CBC/PKCS7Padding");
        key = mySecretKeyFactory.generateSecret(myKeySpec);
	}

	public String encrypt(String unencryptedString) {
        String encryptedString = null;
        try {
        	/*
        	 * Create an 8-byte initialization vector
        	 */
        	IvParameterSpec ips = new IvParameterSpec(new byte[] {0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0});
        	/*
        	 * Initialize the cipher for encryption
        	 */
        	cipher.init(Cipher.ENCRYPT_MODE, key, ips);
            byte[] plainText = unencryptedString.getBytes(UNICODE_FORMAT);
	        byte[] encryptedText = cipher.doFinal(plainText);
	        // The bytes come out in Base64 without the NO_WRAP flag, so long results contain line
	        // breaks.
	        encryptedString = Base64.encodeToString(encryptedText,android.util.Base64.NO_CLOSE);
      	} catch (Exception e) {
      		// Any failure, including a null input string, is only logged, and the method then
      		// returns null.
      		e.printStackTrace();
      	}
        return encryptedString;
	}
}
