package com.drararix.replication.security;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.logging.Logger;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Key material shared by DESEncrypter and DESDecrypter. Passwords kept in the configuration
 * files and the control schema are stored as the Base64 of their PBE encryption with this key,
 * by one of two methods: "DES-MD5" (PBEWithMD5AndDES, the default) or "AES-SHA256"
 * (PBEWithHmacSHA256AndAES_256), the values of the passwordEncryptionMethod setting.
 */
public abstract class DESCommon
{
	public static final String DES_MD5 = "DES-MD5";
	public static final String AES_SHA256 = "AES-SHA256";

	private static final char[] PASS_PHRASE = "Replication-Password-Key".toCharArray();
	private static final byte[] SALT = { (byte) 0x3A, (byte) 0x91, (byte) 0x5C, (byte) 0x07, (byte) 0xE4, (byte) 0x2B, (byte) 0x68, (byte) 0xD1 };
	private static final byte[] IV = { 0x11, 0x7F, 0x23, 0x5A, 0x48, 0x0C, 0x6E, 0x39, 0x52, 0x04, 0x7B, 0x1D, 0x66, 0x2F, 0x30, 0x45 };
	private static final int ITERATION_COUNT = 19;
	private static final Logger logger = Logger.getLogger(DESCommon.class.getName());

	protected Key key;
	protected AlgorithmParameterSpec paramSpec;

	protected DESCommon(String passwordEncryptionMethod)
	{
		boolean aes = AES_SHA256.equalsIgnoreCase(passwordEncryptionMethod);
		String algorithm = aes ? "PBEWithHmacSHA256AndAES_256" : "PBEWithMD5AndDES";
		try {
			key = SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec(PASS_PHRASE, SALT, ITERATION_COUNT));
		} catch (Exception e) {
			logger.severe(e.getMessage());
		}
		paramSpec = aes ? new PBEParameterSpec(SALT, ITERATION_COUNT, new IvParameterSpec(IV)) : new PBEParameterSpec(SALT, ITERATION_COUNT);
	}
}
