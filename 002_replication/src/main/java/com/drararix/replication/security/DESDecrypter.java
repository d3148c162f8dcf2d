/*
 * Decrypts Base64 text with a cipher built from the key and parameter spec inherited from
 * DESCommon, keeping one shared instance per password encryption method. Each instance builds its
 * decrypt-mode cipher on construction through initCypher, and getInstance picks either the DES_MD5
 * or the AES_SHA256 instance. decrypt is synchronized because each instance shares its single
 * Cipher among all callers. After a padding or block-size failure, decrypt rebuilds the cipher and
 * tries the same input once more before giving up with a RepException.
 */
package com.drararix.replication.security;

import com.drararix.replication.common.RepException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

public class DESDecrypter extends DESCommon
{
	/**
	 * Declared before the two instances so that it is already set when their constructors log a
	 * cipher setup failure.
	 */
	private static final Logger logger = Logger.getLogger(DESDecrypter.class.getName());	
	private static final DESDecrypter INSTANCE = new DESDecrypter(DES_MD5);
	private static final DESDecrypter AES_INSTANCE = new DESDecrypter(AES_SHA256);
	private Cipher dcipher;
	
	private DESDecrypter(String passwordEncryptionMethod)
	{
		super(passwordEncryptionMethod);
		initCypher();		
	}
	

	/**
	 * Sets dcipher to null first and assigns it only after init succeeds, so a failed setup leaves
	 * null, which decrypt turns into a RepException.
	 */
	private void initCypher() {
		// Create the cipher
		dcipher = null;
		try {
			Cipher c = Cipher.getInstance(key.getAlgorithm());

			// Initialize the ciphers with the given key
			c.init(Cipher.DECRYPT_MODE, key,paramSpec);
			dcipher = c;

		} catch (InvalidAlgorithmParameterException iape) {
			logger.warning(iape.getMessage());
		} catch (NoSuchPaddingException nspe) {
			logger.warning(nspe.getMessage());
		} catch (NoSuchAlgorithmException nsae) {
			logger.warning(nsae.getMessage());
		} catch (InvalidKeyException ike) {
			logger.warning(ike.getMessage());	
		}

	}
	
	public static DESDecrypter getInstance()
	{
		return INSTANCE;
	}

	public static DESDecrypter getInstance(String passwordEncryptionMethod)
	{
		// Any other value, including null, gives the DES_MD5 instance.
		return AES_SHA256.equalsIgnoreCase(passwordEncryptionMethod) ? AES_INSTANCE : INSTANCE;
	}
	
	public synchronized String decrypt(String str) throws RepException {
		// False for the first attempt, so the first padding or block-size failure is retried and
		// the second one throws.
		boolean recall = false;

		// On the first failure the cipher is re-initialized and decryption retried once
		do {
			// Each pass trims str and Base64-decodes it before decrypting; a null str throws a
			// NullPointerException here, which no catch below handles.
			try {
				// Decode base64 to get bytes
				byte[] dec = Base64.decodeBase64(str.trim().getBytes("UTF-8"));

			byte[] utf8;
			
				if (dcipher == null)
					throw new RepException(new IllegalStateException("Decryption cipher could not be initialized"));

				// Decrypt
				utf8 = dcipher.doFinal(dec);
				
				// Decode using utf-8
				return new String(utf8, "UTF-8");
			} catch (BadPaddingException e) {
				logger.severe("javax.crypto.BadPaddingException: "
						+ e.getMessage());
				// A failed doFinal leaves the cipher unusable, also after the retry.
				initCypher();
				if (recall)
					throw new RepException(e);
			} catch (IllegalBlockSizeException e) {
				logger.severe("IllegalBlockSizeException: " + e.getMessage());
				// A failed doFinal leaves the cipher unusable, also after the retry.
				initCypher();
				if (recall)
					throw new RepException(e);
			} catch (UnsupportedEncodingException e) {
				logger.severe("UnsupportedEncodingException: " + e.getMessage());
				// An encoding error is not retried: the cipher is rebuilt and the call fails at
				// once.
				initCypher();
				throw new RepException(e);
			}
			// Reached only after a handled first failure; from here the loop ends only by
			// returning the plaintext or by throwing.
			recall = true;
		} while (recall);
		return null;
	}

}
