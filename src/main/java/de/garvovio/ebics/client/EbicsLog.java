package de.garvovio.ebics.client;

import de.garvovio.io.YInputStream;
import de.garvovio.io.YOutputStream;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * If set in the same Thread, this will be notified about sent and received data.
 * Warning: If multiple sessions run in the same Thread and you use this with anything other than read-only
 * secret information e.g. passwords and keys can leak and you wont notice.
 */
public abstract class EbicsLog {

	/**
	 * Created lazily on first use with double-checked locking; volatile makes the created instance
	 * visible to other threads.
	 */
	private static volatile ThreadLocal<EbicsLog> threadLocal;

	static OutputStream wrapDataOutput(OutputStream os) {
		if (threadLocal==null)
			return os;
		EbicsLog ebicsLog = threadLocal.get();
		if (ebicsLog==null)
			return os;
		OutputStream log = ebicsLog.getDataOutput();
		if (log==null)
			return os;
		if (os==null)
			return log;
		// Writes go to both the real stream and the log; with no real stream the log alone is
		// returned.
		return new YOutputStream(os, log);
	}
	
	static OutputStream wrapSignatureOutput(OutputStream os) {
		if (threadLocal==null)
			return os;
		EbicsLog ebicsLog = threadLocal.get();
		if (ebicsLog==null)
			return os;
		OutputStream log = ebicsLog.getSignatureOutput();
		if (log==null)
			return os;
		if (os==null)
			return log;
		return new YOutputStream(os, log);
	}
	
	static InputStream wrapDataInput(InputStream is) {
		if (threadLocal==null)
			return is;
		EbicsLog ebicsLog = threadLocal.get();
		if (ebicsLog==null)
			return is;
		OutputStream log = ebicsLog.getDataOutput();
		if (log==null)
			return is;
		// Data read from the stream is also copied into the data log.
		return new YInputStream(is, log);
	}
	
	/**
	 * Whether a log is set for the current thread.
	 * @return <code>true</code> if a log is in use,
	 * <code>false</code> otherwise.
	 */
	static boolean isActive() {
		return threadLocal!=null && threadLocal.get()!=null;
	}
	
	protected abstract OutputStream getDataOutput();
	
	/**
	 * This is only called if <code>EbicsUser</code> was used for signature generation.
	 * getDataOutput is not used in this parts.
	 * @return The outputstream where order data is written to compare whether right key has been used.
	 */
	protected OutputStream getSignatureOutput() {
		return null;
	}
	
	private EbicsLog oldLog;

	public void use() {
		if (threadLocal==null) 
			synchronized (EbicsLog.class) {
				if (threadLocal==null)
					threadLocal = new ThreadLocal<EbicsLog>();
			}
		// Remembers the previous log so unuse restores it, allowing nested use/unuse pairs on one
		// thread.
		oldLog = threadLocal.get();
		threadLocal.set(this);
	}

	public void overwrite() {
		if (threadLocal==null) 
			synchronized (EbicsLog.class) {
				if (threadLocal==null)
					threadLocal = new ThreadLocal<EbicsLog>();
			}
		// Unlike use, the previous log is not remembered, so a later unuse restores whatever
		// oldLog this instance last saved.
		threadLocal.set(this);
	}
	
	public void unuse() {
		if (threadLocal!=null)
			threadLocal.set(oldLog);
	}
	
}
