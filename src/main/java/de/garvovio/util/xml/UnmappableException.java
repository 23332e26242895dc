package de.garvovio.util.xml;

/**
 * <code>UnmappableException</code> signalizes an undecodable byte sequence
 */
public class UnmappableException extends SAXPointException {
	private static final long serialVersionUID = 1L;
	private final byte[] errorBytes;
	/**
	 * Create <code>UnmappableException</code>
	 * @param errorBytes
	 * @param locator
	 */
	UnmappableException(byte[] errorBytes, MyLocator locator) {
		super("Unmappable input sequence", locator);
		// The array is kept as passed, not copied.
		this.errorBytes = errorBytes;
	}
	/**
	 * get error bytes
	 * @return error bytes
	 */
	public byte[] getErrorBytes() {
		// Returns the stored array itself, so changes by the caller show up here.
		return errorBytes;
	}

}
