/*
 * Detects a stream's charset from its first four bytes, fed one at a time to nextByte, which
 * returns true while it needs more and throws on a fifth byte. After the fourth byte the patterns
 * in BOMS are tried in order, and the first full match sets the charset. A real byte order mark is
 * also recorded and cut from the replay buffer, so getReplay returns only the bytes after it. With
 * no match UTF-8 is assumed and all four bytes are replayed.
 */
package de.garvovio.util.xml;

import java.nio.charset.Charset;

public class ByteOrderMarkDetector {

	static class BOM {
		final byte[] header;
		final boolean ignoreHeader;
		final String charset;

		private BOM(byte[] header, boolean ignoreHeader, String charset) {
			this.header = header;
			this.ignoreHeader = ignoreHeader;
			this.charset = charset;
		}
	}

	/**
	 * Order matters: ff fe 00 00 has to reach the UTF-32LE entry before the shorter ff fe UTF-16LE
	 * entry, which would also match it.
	 */
	private static final BOM[] BOMS = {
		new BOM(new byte[]{(byte) 0xef,(byte) 0xbb,(byte) 0xbf}, true, "UTF-8"),
		new BOM(new byte[]{0x00,0x00,(byte) 0xfe,(byte) 0xff}, true, "UTF-32BE"),
		new BOM(new byte[]{(byte) 0xff,(byte) 0xfe,0x00,0x00}, true, "UTF-32LE"),
		new BOM(new byte[]{(byte) 0xfe,(byte) 0xff}, true, "UTF-16BE"),
		new BOM(new byte[]{(byte) 0xff,(byte) 0xfe}, true, "UTF-16LE"),
		new BOM(new byte[]{0x00, 0x00, 0x00, '<'}, false, "UTF-32BE"),
		new BOM(new byte[]{'<', 0x00, 0x00, 0x00}, false, "UTF-32LE"),
		new BOM(new byte[]{0x00, '<', 0x00, '?'}, false, "UTF-16BE"),
		new BOM(new byte[]{'<', 0x00, '?', 0x00}, false, "UTF-16LE"),
		new BOM(new byte[]{'L', 'o', (byte) 0xa7, (byte) 0x94}, false, "IBM-037")
	};

	private Charset found;
	private BOM bomFound;
	private byte[] header = new byte[4];
	private int writePos=0;

	public boolean nextByte(byte b) {
		if (writePos>=header.length) {
			throw new IllegalStateException("No additional byte expected");
		}
		header[writePos++] = b;
		if (writePos<header.length) {
			return true;
		}
		for (BOM bom: BOMS) {
			int i = 0;
			while (i<bom.header.length && bom.header[i]==header[i]) {
				i++;
			}
			if (i==bom.header.length) {
				this.found=Charset.forName(bom.charset);
				if (bom.ignoreHeader) {
					this.bomFound=bom;
					byte[] newHeader = new byte[header.length-bom.header.length];
					System.arraycopy(header, bom.header.length, newHeader, 0, newHeader.length);
					this.header=newHeader;
				}
				return false;
			}
		}
		// fallback UTF-8
		this.found=Charset.forName("UTF-8");
		return false;
	}

	public Charset getFound() {
		return found;
	}

	public BOM getBomFound() {
		return bomFound;
	}

	public byte[] getReplay() {
		return header;
	}
	
}
