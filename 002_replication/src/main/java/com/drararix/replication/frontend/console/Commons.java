/*
 * Static helpers for the replication console. They check a replication server properties file and
 * the database command-line arguments, load that file into a RepSvrInfo, map a database type name
 * to its RepConstants code, and read an encrypted password file. The two authenticate methods
 * print problems to System.err and return false. getServerFileContents and
 * readEncryptedPasswordFile instead call System.exit(-1) on failure. authenticateDBArguments
 * accepts the same four type names as getDBMode, so a type that passes validation maps without an
 * AssertionError.
 */
package com.drararix.replication.frontend.console;

import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.common.RepException;
import com.drararix.replication.security.DESDecrypter;
import com.drararix.replication.security.DESEncrypter;
import com.drararix.replication.utility.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Final with a private constructor, so it only serves its static methods and is never
 * instantiated.
 */
public final class Commons {

	private Commons() {
	}

	/**
	 * Checks, in order, that the path is non-blank, the file exists and is readable, and the
	 * properties file has a non-blank host, a valid port and a non-blank user, plus a password
	 * key. It stops at the first failure.
	 */
	public static boolean authenticateRepSvrFileContents(String repsvrfile) {
		if (repsvrfile != null && repsvrfile.trim().length() > 0) {
			File fileMgmtSvrAuth = new File(repsvrfile);

			if (!fileMgmtSvrAuth.exists()) {
				System.err
						.println("Error: Replication Server Authentication file does not exist: "
								+ fileMgmtSvrAuth.getAbsolutePath());
				return false;
			}

			if (!fileMgmtSvrAuth.canRead()) {
				System.err
						.println("Error: Replication Server Authentication file cannot be read.");
				return false;
			}

			FileInputStream fis = null;
			try {
				Properties props = new Properties();

				fis = new FileInputStream(fileMgmtSvrAuth);
				props.load(fis);

				String mhost = props.getProperty("host");
				String mport = props.getProperty("port");
				String mdbuser = props.getProperty("user");
				String mdbpass = props.getProperty("password");

				if (mhost == null || mhost.trim().length() <= 0) {
					System.err.println("Error: Replication svr host is empty.");
					return false;
				}

				if (mport == null || mport.trim().length() <= 0) {
					System.err.println("Error: Replication svr port is empty.");
					return false;
				} else {
					if (!Utility.isValidPort(mport)) {
						System.err
								.println("Error: Replication svr port is invalid.");
						return false;
					}
				}

				if (mdbuser == null || mdbuser.trim().length() <= 0) {
					System.err.println("Error: Replication svr user is empty.");
					return false;
				}

				// Only a missing password key fails; an empty value such as "password=" is
				// accepted.
				if (mdbpass == null) {
					System.err
							.println("Error: Replication svr password is empty.");
					return false;
				}
			} catch (FileNotFoundException ex) {
				System.err
						.println("Error: Replication Server Authentication file not found:"
								+ ex.getMessage());
				return false;
			} catch (IOException ex) {
				System.err
						.println("Error: Replication Server Authentication file I/O exception:"
								+ ex.getMessage());
				return false;
			} finally {
				// A failure to close is only logged, so it never changes the result already
				// decided.
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException ex) {
					System.err.println("Error: Unable to close file. Message: "
							+ ex.getMessage());
				}
			}
		} else {
			System.err
					.println("Error: Replication Server Authentication file argument is empty. -repsvrfile < file>.");
			return false;
		}

		return true;
	}

	/**
	 * The server file is checked first, and the database arguments are checked only if it passes.
	 * Each argument is then tested in turn, and the first bad one prints its own message and
	 * returns false.
	 */
	public static boolean authenticateDBArguments(String mgmtsvrfile,
			String dbtype, String dbhost, String dbuser, String dbport,
			String dbpassword, String database) {
		// validate the replication svr file
		if (!authenticateRepSvrFileContents(mgmtsvrfile)) {
			return false;
		}

		// validate the dbtype
		if (dbtype == null || dbtype.trim().length() <= 0) {
			System.err
					.println("Error: Database type is empty. -dbtype <oracle|enterprisedb|postgresql|sqlserver>.");
			return false;
		} else if (!dbtype.equalsIgnoreCase("oracle")
				&& !dbtype.equalsIgnoreCase("enterprisedb")
				&& !dbtype.equalsIgnoreCase("postgresql")
				&& !dbtype.equalsIgnoreCase("sqlserver")) {
			System.err
					.println("Error: Invalid database type:"
							+ dbtype
							+ ". -dbtype <oracle|enterprisedb|postgresql|sqlserver>.");
			return false;
		}

		if (dbhost == null || dbhost.trim().length() <= 0) {
			System.err.println("Error: Database host is empty. -dbhost <host>.");
			return false;
		}

		if (dbuser == null || dbuser.trim().length() <= 0) {
			System.err.println("Error: Database user is empty. -dbuser <user>.");
			return false;
		}

		if (dbport == null || dbport.trim().length() <= 0) {
			System.err.println("Error: Database port is empty. -dbport <port>.");
			return false;
		} else if (!Utility.isValidPort(dbport)) {
			System.err
					.println("Error: Invalid database port and/or out of range. -dbport <port>.");
			return false;
		}

		// As with the file's password, an empty string passes here and only null is rejected.
		if (dbpassword == null) {
			System.err
					.println("Error: Database password is null. -dbpassword <password>.");
			return false;
		}

		if (database == null || database.trim().length() <= 0) {
			System.err
					.println("Error: Database/SID is empty. -database <database|sid>.");
			return false;
		}

		return true;
	}

	/**
	 * The file is expected to hold host, port, user and password keys; if any is missing, the JVM
	 * exits rather than returning a partial RepSvrInfo.
	 */
	public static RepSvrInfo getServerFileContents(final String svrfile,
			final boolean passwordEncrypted) {
		FileInputStream fis = null;
		RepSvrInfo info = new RepSvrInfo();
		try {
			File fileMgmtSvrAuth = new File(svrfile);
			Properties props = new Properties();

			fis = new FileInputStream(fileMgmtSvrAuth);
			props.load(fis);

			if (props.getProperty("host") == null) {
				System.err.println("Error: Value for 'host' is not specified.");
				System.exit(-1);
			}
			if (props.getProperty("port") == null) {
				System.err.println("Error: Value for 'port' is not specified.");
				System.exit(-1);
			}
			if (props.getProperty("user") == null) {
				System.err.println("Error: Value for 'user' is not specified.");
				System.exit(-1);
			}
			if (props.getProperty("password") == null) {
				System.err
						.println("Error: Value for 'password' is not specified.");
				System.exit(-1);
			}
			info.setHost(props.getProperty("host"));
			// Integer.parseInt throws NumberFormatException for a non-numeric port. Neither catch
			// block handles it, so it reaches the caller.
			info.setPort(Integer.parseInt(props.getProperty("port")));
			info.setUser(props.getProperty("user"));

			// With passwordEncrypted false, the plain password from the file is encrypted by
			// DESEncrypter. In both cases the returned info holds the encrypted form.
			if (passwordEncrypted) // password is already encrypted
			{
				info.setPassword(props.getProperty("password"));
			} else // need to encrypt it
			{
				info.setPassword(DESEncrypter.getInstance().encrypt(
						props.getProperty("password")));
			}
		} catch (FileNotFoundException fne) {
			System.err.println("Error: Replication server file not found.\n"
					+ "Reason: " + fne.getMessage());
			System.exit(-1);
		} catch (IOException ie) {

			System.err.println("Error: Replication server file cannot be read.\n"
					+ "Reason: " + ie.getMessage());
			System.exit(-1);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ie) {
				System.err
						.println("Error: Replication server file cannot be closed.\n"
								+ "Reason: " + ie.getMessage());
			}
		}

		return info;
	}

	/**
	 * Matches the name case-insensitively, so "Oracle" and "ORACLE" both give ORACLE's code. Any
	 * other name, including null, throws an AssertionError.
	 */
	public static int getDBMode(String dbtype) throws AssertionError {
		int mode = 0;

		if ("enterprisedb".equalsIgnoreCase(dbtype)) {
			mode = RepConstants.DATABASE_TYPE.ENTERPRISEDB.getInt();
		} else if ("oracle".equalsIgnoreCase(dbtype)) {
			mode = RepConstants.DATABASE_TYPE.ORACLE.getInt();
		} else if ("postgresql".equalsIgnoreCase(dbtype)) {
			mode = RepConstants.DATABASE_TYPE.POSTGRESQL.getInt();
		} else if ("sqlserver".equalsIgnoreCase(dbtype)) {
			mode = RepConstants.DATABASE_TYPE.SQLSERVER.getInt();
		} else {
			throw new AssertionError("Unsupported database type encountered:"
					+ dbtype);
		}

		return mode;
	}

	public static void saveJVMOption(String repsvrfile, String[] jvmOptions,
			boolean isPubJVMOption, boolean isAppend) {

	}

	public static void printJVMOption(String repsvrfile, boolean isPubJVMOption) {

	}

	/**
	 * Only the first line of the file is read, and it is decrypted with the DESDecrypter for the
	 * given method. The result is {encrypted, decrypted}. Any failure exits the JVM.
	 */
	public static String[] readEncryptedPasswordFile(String file, String passwordEncryptionMethod) {
		String[] pass = new String[2];

		if (file == null || file.trim().length() <= 0) {
			System.err
					.println("Error: File argument is empty. -dbpassfile < file>.");
			System.exit(-1);
		}
		File dbPassFile = new File(file);

		if (!dbPassFile.exists()) {
			System.err
					.println("Error: Database password file does not exist: "
							+ dbPassFile.getAbsolutePath());
			System.exit(-1);
		}

		if (!dbPassFile.canRead()) {
			System.err
					.println("Error: Database password file cannot be read.");
			System.exit(-1);
		}

		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					dbPassFile)));
			String encPass = br.readLine();
			// An empty file gives null from readLine and is reported as unreadable.
			if (encPass == null) {
				System.err
						.println("Error: Database password file cannot be read.");
				System.exit(-1);
			}

			// A RepException from getting or using the decrypter is caught below and also ends the
			// process.
			String decPass = DESDecrypter.getInstance(passwordEncryptionMethod).decrypt(encPass);
			if (decPass == null) {
				System.err
						.println("Error: Database password file contents cannot be decrypt.");
				System.exit(-1);
			}
			pass[0] = encPass;
			pass[1] = decPass;
		} catch (FileNotFoundException ex) {
			System.err
					.println("Error: Database password file not found:"
							+ ex.getMessage());
			System.exit(-1);
		} catch (IOException ex) {
			System.err
					.println("Error: Database password file I/O exception:"
							+ ex.getMessage());
			System.exit(-1);
		} catch (RepException re) {
			System.err.println("Error: " + re.getMessage());
			System.exit(-1);
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException ex) {
				System.err.println("Error: Unable to close file. Message: "
						+ ex.getMessage());
			}
		}
		return pass;
	}
}
