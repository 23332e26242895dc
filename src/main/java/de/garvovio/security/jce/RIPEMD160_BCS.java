/*
 * RIPEMD-160 digest that leaves out every CR, LF and 0x1a byte, so text differing only in line
 * endings hashes the same. getMessageDigest wraps it in a MessageDigest whose calls all reach this
 * instance's single Bouncy Castle digest, so wrappers from one instance share state.
 */
package de.garvovio.security.jce;

import org.bouncycastle.crypto.digests.RIPEMD160Digest;

import java.security.MessageDigest;
import java.security.MessageDigestSpi;

public class RIPEMD160_BCS extends MessageDigestSpi {
	
	private final RIPEMD160Digest md = new RIPEMD160Digest();

	@Override
	protected byte[] engineDigest() {
		byte[] toReturn = new byte[20];
		// doFinal also resets the underlying digest, ready for the next message.
		md.doFinal( toReturn , 0 );
		return toReturn;
	}

	@Override
	protected void engineReset() {
		md.reset();
	}

	@Override
	protected void engineUpdate( byte input ) {
		if( input == '\n' || input == '\r' || input == 0x1a ) {
			// newlines are of no interest...
		} else {
			md.update( input );
		}
	}

	@Override
	protected void engineUpdate( byte[] input, int offset, int len ) {
		// len becomes the end index. Each pass hashes one run of kept bytes in a single call and
		// then skips the dropped bytes after it, so "ab\r\ncd" is hashed as "abcd".
		len += offset;
		while( offset < len ) {
			int i = offset;
			while( i < len ) {
				byte b = input[i];
				if( b == '\n' || b == '\r' || b == 0x1a ) {
					break;
				} else {
					i++;
				}
			}
			if( i > offset ) {
				md.update( input, offset , i-offset );
			}
			offset = i+1;
			while( offset < len ) {
				byte b = input[offset];
				if( b == '\n' || b == '\r' || b == 0x1a ) {
					// newlines are of no interest...
					offset++;
				} else {
					break;
				}
			}
		}
	}

	public MessageDigest getMessageDigest() {
		return new DigestWrapper();
	}

	private class DigestWrapper extends MessageDigest {

		public DigestWrapper() {
			super( "RIPEMD160/BCS" );
		}

		@Override
		protected void engineUpdate( byte input ) {
			RIPEMD160_BCS.this.engineUpdate( input );
		}

		@Override
		protected void engineUpdate( byte[] input, int offset, int len ) {
			RIPEMD160_BCS.this.engineUpdate( input, offset, len );
		}

		@Override
		protected byte[] engineDigest() {
			return RIPEMD160_BCS.this.engineDigest();
		}

		@Override
		protected void engineReset() {
			RIPEMD160_BCS.this.engineReset();
		}

	}

}
