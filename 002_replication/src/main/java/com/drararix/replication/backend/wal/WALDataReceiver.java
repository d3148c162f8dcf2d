/*
 * Receives raw WAL chunks and decodes each with the charset resolved from the server encoding at
 * construction. Each decoded chunk is put with its log pointer on a shared blocking queue for the
 * queue's consumer.
 */
package com.drararix.replication.backend.wal;

import com.drararix.replication.backend.lpq.IWALStreamData;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WALDataReceiver implements IWALStreamData {

	private static final Logger logger = Logger.getLogger(WALDataReceiver.class.getName());

	private final BlockingQueue<WALStreamData> walDataQueue;

	private Charset charset;

	private boolean isEUCJPServerEncoding = false;

	private String replicationSlotName = null;

	public WALDataReceiver(BlockingQueue<WALStreamData> walDataQueue, String replicationSlotName, String encoding)
	{
		this.walDataQueue = walDataQueue;
		this.replicationSlotName = replicationSlotName;

		setCharset(encoding);

		// For EUC-JP servers, dataReceived decodes with x-eucJP-Open followed by
		// WALDataController.replaceCustomCharacters instead of the resolved charset.
		if (charset.displayName().equalsIgnoreCase("EUC-JP"))
		{
			isEUCJPServerEncoding = true;
		}
	}

	@Override
	public void dataReceived(byte[] data, long logPtr)
	{
		String walData;
		try
		{
			if (isEUCJPServerEncoding)
			{
				walData = WALDataController.replaceCustomCharacters(new String(data, "x-eucJP-Open"));
			}
			else
			{
				walData = new String(data, charset);
			}
		}
		catch (UnsupportedEncodingException ex)
		{
			// this should never really happen but since java needs a catch
			logger.log(Level.WARNING, null, ex);
			// Falls back to the charset chosen in setCharset when the named decoder is
			// unavailable.
			walData = new String(data, charset);
		}

		try {
			// put blocks while the queue is full, which paces the stream to the consumer. If
			// interrupted, the chunk is not queued and the interrupt is kept, so no later chunk is
			// queued after the gap either.
			walDataQueue.put(new WALStreamData(logPtr,walData));
		} catch (InterruptedException ex) {
			logger.severe(ex.getMessage());
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while queueing WAL data at log pointer " + logPtr, ex);
		};
	}

	/**
	 * Resolves the charset once. A name known to WALDataController is mapped, otherwise the
	 * PostgreSQL name is used as given, and an unsupported name falls back to the JVM default.
	 * Only UnsupportedCharsetException is caught, so an illegally formed name propagates out of
	 * the constructor.
	 */
	private void setCharset(String pgEncodingName)
	{
		String javaEncodingName = WALDataController.getPG2JavaEncodingName(pgEncodingName);
		try
		{
			if (javaEncodingName != null)
			{
				logger.log(Level.INFO, "Setting encoding based on custom encoding name {0} for PostgreSQL encoding {1}...", new Object[] { javaEncodingName, pgEncodingName });
			}
			else
			{
				logger.log(Level.INFO, "Setting encoding using encoding name {0}...", new Object[] { pgEncodingName });
				javaEncodingName = pgEncodingName;
			}
			charset = Charset.forName(javaEncodingName);
		}
		catch (UnsupportedCharsetException ex)
		{
			logger.log(Level.SEVERE, "Failed to set encoding {0}, the default character encoding {1} will be used. Reason: {2}", new Object[] { javaEncodingName, Charset.defaultCharset().displayName(), ex.getMessage() });
			charset = Charset.defaultCharset();
		}
	}

}
