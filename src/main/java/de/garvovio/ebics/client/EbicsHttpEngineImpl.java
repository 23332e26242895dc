package de.garvovio.ebics.client;

import de.garvovio.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.security.auth.x500.X500Principal;

/**
 * This <code>EbicsHttpEngine</code> uses {@link HttpsURLConnection} to 
 * send and receive ebics request and responses. Note not straight forward
 * http error responses but IO errors like e.g. Timeout or HTTP Authentication
 * Errors.
 * 
 * The engine uses the default Security (including TrustManagers) as set during 
 * the Java runtime initialisation. To change you can either call
 * {@link #setSSLContext(SSLContext)} or set a {@link SSLSocketFactory} 
 * within a {@link EbicsHttpEngineFactory} and connection.
 */
public class EbicsHttpEngineImpl implements EbicsHttpEngine {

private static final String CLASSNAME = EbicsHttpEngineImpl.class.getName();
private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
	
	private static SSLSocketFactory defaultSocketFactory;
	private static HostnameVerifier defaultHostnameVerifier=null;
	/**
	 * Both timeouts default to -1, meaning "not set"; a non-numeric property value makes class
	 * initialisation fail.
	 */
	private static int defaultConnectTimeout = Integer.valueOf(
			System.getProperty("de.garvovio.ebics.client.EbicsHttpEngineImpl.defaultConnectTimeout", "-1"));
	private static int defaultReadTimeout = Integer.valueOf(
			System.getProperty("de.garvovio.ebics.client.EbicsHttpEngineImpl.defaultReadTimeout", "-1"));
	
	// static Proxy settings
	private static final String PROXY_HOST = System.getProperty("de.garvovio.ebics.client.EbicsHttpEngineImpl.proxyHost");
	/**
	 * The proxy is used only when the proxyHost property is set; the port then defaults to 80.
	 */
	private static final int PROXY_PORT = Integer.valueOf(
			System.getProperty("de.garvovio.ebics.client.EbicsHttpEngineImpl.proxyPort", "80"));

	static {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new SecureRandom());
			// A TLS context with default key and trust managers; init failure is rethrown
			// unchecked and fails class loading.
			defaultSocketFactory = wrapSocketFactory(sslContext);
			// disable automatic retry of POST requests
			System.setProperty("sun.net.http.retryPost", "false");
		} catch (GeneralSecurityException gse) {
			throw new RuntimeException(gse);
		}
	}
	
	
	@Deprecated
	public static SSLSocketFactory wrapSocketFactory(SSLContext sslContext) {
		return sslContext.getSocketFactory();
	}
	
	/**
	 * Set hostname verifier for default ebics engine.
	 * 
	 * @param verifier The <code>HostnameVerifier</code>.
	 */
	public static void setDefaultHostnameVerifier(HostnameVerifier verifier) {
		defaultHostnameVerifier = verifier;
	}
	
	/**
	 * Captures the default at construction time, so a later setSSLContext affects only engines
	 * created afterwards.
	 */
	private SSLSocketFactory sslSocketFactory = defaultSocketFactory;

	private URLConnection connection;

	@Override
	public InputStream getInputStream() throws IOException {
		LOGGER.entering("EbicsHttpEngineImpl", "getInputStream");
		InputStream toReturn = connection.getInputStream();

		LOGGER.exiting("EbicsHttpEngineImpl", "getInputStream");
		return toReturn;
	}

	@Override
	public OutputStream getOutputStream(URL url) throws IOException {
		LOGGER.entering("EbicsHttpEngineImpl", "getOutputStream");
		
		// The connection must be opened before the request header and SSL setup, and all settings
		// must precede getOutputStream, which connects.
		connection = connect(url);
		connection.setRequestProperty( "Content-Type", "application/xml" );   
	    sslSetupConnection();

		connection.setDoOutput(true);
	    connection.setDoInput(true);
		// Negative values leave the connection's own timeout unchanged.
		if (defaultConnectTimeout>=0)
			connection.setConnectTimeout(defaultConnectTimeout);
		if (defaultReadTimeout>=0)
			connection.setReadTimeout(defaultReadTimeout);
		
		OutputStream toReturn = connection.getOutputStream();
		logConnectionInfo();
		
		LOGGER.exiting("EbicsHttpEngineImpl", "getOutputStream");
		return toReturn;
	}

	/**
	 * Log the connection info.
	 * Can be overwritten if needed.
	 */
	protected void logConnectionInfo() {
		// The cast assumes an https URL; a plain http connection throws ClassCastException here.
		LOGGER.config("SSL cipher is " + ((HttpsURLConnection) connection).getCipherSuite());
	}

	/**
	 * Connect to url and get an URLConnection.
	 * 
	 * @param url The URL.
	 * @throws IOException Connection not possible.
	 */
	protected URLConnection connect(URL url) throws IOException {
		if (PROXY_HOST!=null) {
			Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(PROXY_HOST, PROXY_PORT));
			return url.openConnection(p);
		}
		return url.openConnection();
	}

	/**
	 * Set a SSLContext for the HttpsURLConnection.
	 *
	 * @param context The SSL context to use by default. 
	 */
	public static void setSSLContext(SSLContext context) {
		defaultSocketFactory = wrapSocketFactory(context);
	}
	
	/**
	 * Set the SSLSocketFactory to use in this session.
	 *
	 * @param factory The SSL socket factory to use. 
	 */
	public void setSocketFactory(SSLSocketFactory factory) {
		sslSocketFactory = factory;
	}
	
	/**
	 * Get current static default socketFactory used for <code>HttpsURLConnection</code>.
	 */
	public static SSLSocketFactory getDefaultSocketFactory() {
		return defaultSocketFactory;
	}

	/**
	 * Set the static default connect timeout. 
	 * To disable negative values can be set.
	 * 
	 * @param defaultConnectTimeout The timeout.
	 */
	public static void setDefaultConnectTimeout(int defaultConnectTimeout) {
		EbicsHttpEngineImpl.defaultConnectTimeout = defaultConnectTimeout;
	}
	
	/**
	 * Gets the static default connection timeout.
	 *
	 * @return The timeout.
	 */
	public static int getDefaultConnectTimout() {
		return defaultConnectTimeout;
	}
	
	/**
	 * Gets the static default read timeout.
	 * A negative value means it is not set.
	 *
	 * @see java.net.HttpURLConnection#getReadTimeout()
	 */
	public static int getDefaultReadTimeout() {
		return defaultReadTimeout;
	}
	
	/**
	 * Sets the network timeout. Each blocking IO operation for any http(s)
	 * connection will be based on this timeout. Even for all Ebics request. 
	 * If no response within this timeout the operation will be interrupted 
	 * and an exception is thrown.
	 * 
	 * @param defaultReadTimeout
	 * @see java.net.HttpURLConnection#setReadTimeout(int)
	 */
	public static void setDefaultReadTimeout(int defaultReadTimeout) {
		EbicsHttpEngineImpl.defaultReadTimeout = defaultReadTimeout;
	}
	
	/**
	 * Return the connection in case all you want is to modify the timeout.
	 * Do not call this before calling {@link #getOutputStream(URL)}.
	 * It is of no use calling {@link URLConnection#setDoInput(boolean)} 
	 * or {@link URLConnection#setDoOutput(boolean)}.
	 * 
	 * @return The opened connection.
	 */
	protected URLConnection getConnection() {
		return connection;
	}

	/**
	 * Setup the socketfactory. Can be overwritten if needed.
	 * To use your own socketfactory set it with {@link #setSocketFactory(SSLSocketFactory)}.
	 */
	protected void sslSetupConnection() {
		LOGGER.entering("EbicsHttpEngine", "sslSetupConnection");
		// Same assumption as logConnectionInfo: only HttpsURLConnection is supported.
		HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) connection;
		
		httpsUrlConnection.setSSLSocketFactory(sslSocketFactory);
		// Without a custom verifier every connection checks the hostname against the certificate's
		// CN.
		httpsUrlConnection.setHostnameVerifier(defaultHostnameVerifier != null ? defaultHostnameVerifier : new InternalHostnameVerifier());
		
		LOGGER.exiting("EbicsHttpEngine", "sslSetupConnection");
	}	
	
	/**
	 * Sets the socketfactory to the current default.
	 * Usefull to combine the built-in initialization with other connections,
	 * e.g. if a Ebics file is accessed on plain http(s) server.
	 * @param con The connection to initialize.
	 */
	public static void setSSLSocketFactory(HttpsURLConnection con) {
		con.setSSLSocketFactory(defaultSocketFactory);
		con.setHostnameVerifier(defaultHostnameVerifier != null ? defaultHostnameVerifier : new InternalHostnameVerifier());
	}
	
	/**
	 * Get the default hostname verifier that compares the hostname with
	 * the common name in the certificate subject (DN).
	 *
	 * @return HostnameVerifier that compares the hostname with the common name in the
	 * certificate subject (DN).
	 */
	public static HostnameVerifier getDefaultHostnameVerifier() {
		return defaultHostnameVerifier != null ? defaultHostnameVerifier : new InternalHostnameVerifier();
	}
	
	/**
	 * Compares the hostname with the common name of the certificate subject.
	 */
	public static class InternalHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			
			// check certificate
			Certificate[] certs;
			try {
				certs = session.getPeerCertificates();
			} catch (SSLPeerUnverifiedException e) {
				LogUtils.logp(LOGGER, Level.WARNING, "HostnameVerifer", "verify", "no certificates", e);
				return false;
			}
			// Only the first certificate, the peer's own, is inspected.
			if (!(certs[0] instanceof X509Certificate)) {
				LOGGER.warning("No X509 certificate");
				return false;
			}
			
			X509Certificate x509 = (X509Certificate) certs[0];
			X500Principal p = x509.getSubjectX500Principal();
			String certHostname = p.getName("RFC2253");
			
			// indexOf returns -1 when absent, giving 2 after adding 3, hence the check against 3.
			int cnIndex = certHostname.indexOf("CN=")+3;
			if (cnIndex<3) {
				LOGGER.warning("CN= not found in "+certHostname);
				return false;
			}
			
			// Takes the CN value up to the next comma, e.g. "CN=bank.example,O=X" yields
			// "bank.example". An escaped comma inside the CN would cut it short.
			int commaIndex = certHostname.indexOf(',', cnIndex);
			if (commaIndex>0)
				certHostname = certHostname.substring(cnIndex, commaIndex);
			else
				certHostname = certHostname.substring(cnIndex);
			certHostname = certHostname.trim();
			
			// hostname has to match the common name
			if (!certHostname.equalsIgnoreCase(hostname)) {
				LOGGER.warning("Hostname differs "+hostname+"!="+certHostname);
				return false;
			}
			
			LOGGER.info("Verified "+hostname);
			return true;
		}
		
	}

}
