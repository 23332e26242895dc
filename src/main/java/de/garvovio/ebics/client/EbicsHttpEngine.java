package de.garvovio.ebics.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Interface to plug your own http(s) engine into this ebics client
 * instead of using the default one,
 * <code>HttpsURLConnection</code>.
 */
public interface EbicsHttpEngine {
	
	/**
	 * This is called before sending the data. Note it will be called
	 * only once. If more data needs to be send a new EbicsHttpEngine
	 * has to be requested with {@link EbicsHttpEngineFactory#getInstance(java.net.URL)}.
	 *
	 * @param url The URL.
	 * @return An outputstream ready to write to.
	 * @throws IOException Any error like timeout.
	 */
	public OutputStream getOutputStream(URL url) throws IOException;

	/**
	 * This is called when the whole data has been send.
	 *
	 * @return The inputstream ready to read from.
	 * @throws IOException Any error like authentication error or 404 file not found.
	 */
	public InputStream getInputStream() throws IOException;

}
