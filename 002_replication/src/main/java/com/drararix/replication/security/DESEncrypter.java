/*
 * Encrypts strings into Base64 text with a cipher built from the key and parameter spec inherited
 * from DESCommon, keeping one shared instance per password encryption method, chosen through
 * getInstance. A failure while building the cipher is kept in initError rather than thrown, and
 * surfaces as an IllegalStateException on the first encrypt call. main is a command-line tool that
 * reads a text file line by line and writes the DES_MD5 encryption of each line as one output
 * line.
 */
package com.drararix.replication.security;

import com.drararix.replication.common.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

public class DESEncrypter extends DESCommon
{
    private static final DESEncrypter INSTANCE = new DESEncrypter(DES_MD5);
    private static final DESEncrypter AES_INSTANCE = new DESEncrypter(AES_SHA256);
    private Cipher ecipher;
    /**
     * Cause of a failed cipher setup, attached to the IllegalStateException that encrypt throws;
     * null when setup succeeded.
     */
    private Exception initError;
    
    private DESEncrypter(String passwordEncryptionMethod)
    {
        super(passwordEncryptionMethod);
        // Create the cipher 
	try 
	{
            ecipher= Cipher.getInstance(key.getAlgorithm());

            // Initialize the ciphers with the given key 
            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
        } 
	catch (InvalidAlgorithmParameterException | NoSuchPaddingException 
                | NoSuchAlgorithmException | InvalidKeyException e) {
            ecipher = null;
            initError = e;
        }
    }

    public static DESEncrypter getInstance()
    {
        return INSTANCE;
    }

    public static DESEncrypter getInstance(String passwordEncryptionMethod)
    {
        // Any other value, including null, selects the DES_MD5 instance, so this matches
        // DESDecrypter.getInstance for the same argument.
        return AES_SHA256.equalsIgnoreCase(passwordEncryptionMethod) ? AES_INSTANCE : INSTANCE;
    }
    
    /**
     * Synchronized because each instance shares one Cipher among all callers. Returns the trimmed
     * Base64 of the encrypted UTF-8 bytes, or null when padding, block size or encoding fails.
     */
    public synchronized String encrypt( String str) 
    {
        try 
        {
            // encode the string into a sequence of bytes using the named charset
            // storing the result into a new byte array. 
            byte[] utf8 = str.getBytes("UTF-8");

            // Encrypt 
            if (ecipher == null) {
                throw new IllegalStateException("Cipher could not be initialised", initError);
            }
            byte[] enc = ecipher.doFinal(utf8);
            //Base64 encode the result
            return new Base64().encodeToString(enc).trim();
        } 
	catch (BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) 
	{
		return null;
	}
    }
	
	public static void main(String args[]) {
		if (args.length != 4 || !args[0].equalsIgnoreCase("-inputFile") || !args[2].equalsIgnoreCase("-outputFile")) {
			System.out.println("Usage: DESEncypter -inputFile < file> "
					+ "-outputFile < file>");
			System.exit(1);
		}

		String pwdInputFile = args[1];
		String pwdOutputFile = args[3];
		
		File fIn = new File(pwdInputFile);
		File fOut = new File(pwdOutputFile);

		// A problem with either file exits with status 2 before anything is read.
		if (!fIn.exists() || !fIn.canRead()) {
			System.err.println(Messages.getMessage("repcli.input_file_not_found", new Object[]{fIn.getPath()}));
			System.exit(2);
		}

		// A missing output file is created first; an existing one must be writable and is
		// overwritten below, not appended to.
		if (!fOut.exists()) {
			try {
				boolean result = fOut.createNewFile();
				if (!result) {
					System.err.println(Messages.getMessage("repcli.file_create_error", new Object[]{fOut.getPath()}));
					System.exit(2);
				}
			}
			catch (IOException ioe) {
				System.err.println(Messages.getMessage("repcli.file_io_create_error", new Object[]{ioe.getMessage()}));
				System.exit(2);
			}
		}
		else if (!fOut.canWrite()) {
			System.err.println(Messages.getMessage("repcli.file_write_error", new Object[]{fOut.getPath()}));
			System.exit(2);
		}
		
		BufferedReader in = null;
		PrintWriter out = null;
		String str;
		
		try {
			in = new BufferedReader(new FileReader(fIn));
			// Autoflush is on, so each println is flushed as soon as it is written.
			out = new PrintWriter(new FileWriter(fOut, false), true);
			
			while ((str = in.readLine()) != null) {
				// Always uses the DES_MD5 instance; each input line becomes one Base64 line, so
				// the output has as many lines as the input.
				out.println(INSTANCE.encrypt(str));
			}
			
			in.close();
		}
		catch (IOException e) {
			System.err.println(Messages.getMessage("repcli.data_io_error", new Object[]{e.getMessage()}));
			System.exit(2);
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e) {
					System.err.println(Messages.getMessage("repcli.file_io_error", new Object[]{e.getMessage()}));
				}
			}
			
			if (out != null) out.close();
		}
		
	}
}
