package de.garvovio.util.xml;

import java.io.Serializable;

/**
 * <code>SourceInterval</code> describes a place in the input with start and end position.
 * The start and end positions are byte positions in the xml source.
 */
public class SourceInterval implements Serializable {
	private static final long serialVersionUID = 1L;
	/** start position in the input (byte position) */
	public final int start;
	/** end position in the input (byte position) */
	public final int end;
	
	/**
	 * creates a source interval
	 * @param start 
	 * @param end 
	 */
	public SourceInterval(int start, int end) {
		this.start = start;
		this.end = end;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Rotating end by 16 keeps the intervals (1,2) and (2,1) from hashing alike.
		return start ^ Integer.rotateLeft(end, 16);
	}
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Equal when both byte positions match; null gives false.
		if (!(obj instanceof SourceInterval)) return false;
		SourceInterval si = (SourceInterval) obj;
		return si.start==start && si.end==end;
	}

	/**
	 * get start position
	 * @return start position
	 */
	public int getStart() {
		return start;
	}

	/**
	 * get end position
	 * @return end position
	 */
	public int getEnd() {
		return end;
	}

}
