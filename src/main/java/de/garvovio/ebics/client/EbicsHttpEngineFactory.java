package de.garvovio.ebics.client;

import java.net.URL;

/**
 * Gives a new {@link EbicsHttpEngine} for every request.
 */
public interface EbicsHttpEngineFactory {

	/**
	 * The default: a new {@link EbicsHttpEngineImpl} per request.
	 */
	public static final EbicsHttpEngineFactory DEFAULT = new EbicsHttpEngineFactory() {
		@Override
		public EbicsHttpEngine getInstance(URL url) {
			// A new engine on every call; the URL does not affect which engine is made.
			return new EbicsHttpEngineImpl();
		}
	};

	/**
	 * @param url The URL the request goes to.
	 * @return A new engine for one request.
	 */
	public EbicsHttpEngine getInstance(URL url);
}
