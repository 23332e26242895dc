/*
 * Holds the state of a download transaction and writes the received data to its destination, which
 * is an OutputStream or a file path. The constructor sets the next segment to 2. copy streams the
 * input into the destination, optionally paired with a log file, and records any IOException
 * instead of throwing it; callers check isError or throwLocalException afterwards.
 */
package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.types.TransactionID;
import de.garvovio.io.Streams;
import de.garvovio.io.YOutputStream;
import de.garvovio.util.HexTool;
import de.garvovio.util.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.spec.SecretKeySpec;

public class FetchTransferState extends TransferState {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(FetchTransferState.class.getName());
	final SecretKeySpec secret;

	// Receive destination: a file path or an OutputStream
	Object dest;

	private boolean error = false;

	private IOException localError;

	FetchTransferState(final TransactionID transactionID, final int numSegments, Object dest, final SecretKeySpec secret){
		super(transactionID, numSegments);
		// A File is stored as its absolute path string, so getDest returns a String for it.
		this.dest = dest instanceof File ? ((File) dest).getAbsolutePath() : dest;
		this.secret = secret;
		this.segmentNumber = 2; // continue with the second segment
	}

	public boolean isError(){
		return this.error;
	}

	public void setError(IOException reason){
		this.error = true;
		this.localError = reason;
	}

	/**
	 * Does nothing unless setError has recorded a cause.
	 */
	public void throwLocalException() throws LocalIOException{
		if (this.localError != null) { throw new LocalIOException(this.localError); }
	}

	void copy(final EbicsSession session, final InputStream in){
		OutputStream out = null;
		try{
			if (this.dest instanceof OutputStream){
				out = (OutputStream) this.dest;
			}
			else if (this.dest instanceof String){
				out = new FileOutputStream((String) this.dest);
			}
			else{
				out = new FileOutputStream((File) this.dest);
			}
			// Only when data logging is on and a log directory is set is the output combined with
			// a log file named from the transaction ID via HexTool.toHex plus ".in"; if that file
			// cannot be opened, only a warning is logged and the plain output is kept.
			if (session.getLogDirectory() != null && session.isLogData()){
				try{
					final File f = new File(session.getLogDirectory(), HexTool.toHex(this.transactionID.getValue()) + ".in");
					out = new YOutputStream(out, new FileOutputStream(f));
				}
				catch (final IOException ioe){
					LOGGER.log(Level.WARNING,"Could not log plain order data", ioe);
				}

			}
			out = EbicsLog.wrapDataOutput(out);
			Streams.copy(in, out);
			// Clearing out means the finally block closes the stream only after a failure.
			out = null;
		}
		catch (final IOException ioe){
			this.setError(ioe);
		}
		finally{
			SystemUtils.close(out);
		}
	}

	public Object getDest(){
		return this.dest;
	}
}
