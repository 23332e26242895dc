/*
 * SignatureSpi for a RIPEMD-160 digest that ignores CR, LF and 0x1a bytes, placed in a fixed
 * 128-byte block and processed with raw, unpadded RSA. Signing digests the update data, builds the
 * block with an 8-byte random field and encrypts it with the private key. Verifying decrypts with
 * the public key, checks the block layout and compares the embedded hash, or compares against a
 * precomputed hash supplied through engineSetParameter. The last block built or parsed is kept for
 * engineGetParameter, and the static verify helpers do the same check without instance state.
 */
package de.garvovio.security.jce;

import org.bouncycastle.crypto.DataLengthException;
import de.garvovio.crypto.BCRSANopaddingCipher;
import de.garvovio.util.HexTool;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;

public class BcsSignature extends SignatureSpi {
	
	private Date timestamp;
	private BcsHashValues hashes = null;
	private BcsParameterSpec parameter = null;
	private MessageDigest md = null;
	private RSAPrivateKey privateKey = null;
	private RSAPublicKey publicKey = null;

	@Override
	public Object engineGetParameter( String param ) {
		if( param.equals( "timestamp" ) ) {
			return timestamp;
		}
		return parameter;
	}

	@Override
	public void engineInitSign( PrivateKey _privateKey )
			throws InvalidKeyException {
		if( !( _privateKey instanceof RSAPrivateKey ) ) {
			throw new InvalidKeyException( "the given private key must be a RSA private key!" );
		}
		privateKey = (RSAPrivateKey) _privateKey;
		// The digest is created only when the private exponent exceeds 768 bits; otherwise md
		// keeps whatever value it had.
		if( privateKey.getPrivateExponent().bitLength() > 768 ) {
			md = new RIPEMD160_BCS().getMessageDigest();
		}
	}

	@Override
	public void engineInitVerify( PublicKey _publicKey )
			throws InvalidKeyException {
		if( !( _publicKey instanceof RSAPublicKey ) ) {
			throw new InvalidKeyException( "the given public key must be a RSA public key!" );
		}
		publicKey = (RSAPublicKey) _publicKey;
		// A fresh digest replaces one cleared by engineSetParameter, and engineVerify prefers md
		// when it is set, so BcsHashValues must be set after initVerify to verify a precomputed
		// hash.
		md = new RIPEMD160_BCS().getMessageDigest();
	}

	@Override
	protected void engineSetParameter( AlgorithmParameterSpec param )
			throws InvalidAlgorithmParameterException {
		if( param instanceof BcsHashValues ) {
			hashes = (BcsHashValues) param;
			// Clearing md makes engineVerify take the A004 hash from the given values; update
			// calls must not follow, since they use md.
			md = null;
		} else {
			throw new InvalidAlgorithmParameterException( "only instances of BcsSignature.BcsHashValues are allowed!" );
		}
	}

	@Override
	protected void engineSetParameter( String param, Object value ) {
		throw new InvalidParameterException( "No parameters" );
	}

	@Override
	public byte[] engineSign()
			throws SignatureException {
		byte[] hash = md.digest();
		timestamp = new Date();
		parameter = new A004Parameter( hash, appRandom );
		try {
			BCRSANopaddingCipher rsa = new BCRSANopaddingCipher();
			rsa.init( Cipher.ENCRYPT_MODE, privateKey );
			// scale left-pads a shorter RSA result with zeros, so the signature is always 128
			// bytes.
			return Provider.scale( rsa.doFinal( parameter.getDsi() ) , 128 );
		} catch (GeneralSecurityException security ) {
			SignatureException s = new SignatureException( "error during RSA" );
			s.initCause( security );
			throw s;
		}
	}

	@Override
	public void engineUpdate( byte b ) {
		md.update( b );
	}

	@Override
	public void engineUpdate( byte[] u, int off, int len ) {
		md.update( u, off, len );
	}

	@Override
	public boolean engineVerify( byte[] sigBytes )
			throws SignatureException {
		byte[] hash = null;
		if( md != null ) {
			hash = md.digest();
		} else {
			hash = hashes.getA004();
		}
		byte[] dsi = null;
		try {
			BCRSANopaddingCipher rsa = new BCRSANopaddingCipher();
			rsa.init( Cipher.DECRYPT_MODE, publicKey );
			dsi = rsa.doFinal( sigBytes );
		} catch( GeneralSecurityException security ) {
			SignatureException s = new SignatureException( "error during RSA" );
			s.initCause(security);
			throw s;
		}
		// The parsing constructor throws SignatureException for a malformed block, so a wrong key
		// or signature usually ends in an exception rather than false.
		parameter = new A004Parameter( dsi );
		return Arrays.equals( hash , parameter.getHash() );
	}
	
	/**
	 * Stateless check of a signature against a known A004 hash. Runtime failures are wrapped as
	 * SignatureException, such as an index error when the decrypted block is shorter than 128
	 * bytes.
	 */
	public static boolean verify(byte[] signature, RSAPublicKey key, byte[] a004Hash) throws SignatureException {
		try {
			BCRSANopaddingCipher rsa = new BCRSANopaddingCipher();
			rsa.init( Cipher.DECRYPT_MODE, key );
			byte[] dsi = rsa.doFinal( signature );
			byte[] h = new A004Parameter( dsi ).getHash();
			return Arrays.equals( h , a004Hash );
		} catch (SignatureException se ) {
			throw se;
		} catch (RuntimeException e) {
            SignatureException se = new SignatureException();
            se.initCause(e);
            throw se;
        } catch( GeneralSecurityException gse ) {
			SignatureException se = new SignatureException();
			se.initCause(gse);
			throw se;
		}
	}
	
	/**
	 * Like verify, but returns the decrypted block on success and throws on mismatch with both
	 * values in hex; runtime exceptions other than DataLengthException propagate unwrapped.
	 */
	public static byte[] verify2(byte[] signature, RSAPublicKey key, byte[] a004Hash) throws SignatureException {
		try {
			BCRSANopaddingCipher rsa = new BCRSANopaddingCipher();
			rsa.init( Cipher.DECRYPT_MODE, key );
			byte[] dsi = rsa.doFinal( signature );
			byte[] h = new A004Parameter( dsi ).getHash();
			if( Arrays.equals( h , a004Hash ) == false ) {
				throw new SignatureException( "DSI="+HexTool.toHex(dsi)+"\nripemd="+HexTool.toHex(a004Hash) );
			}
			return dsi;
		} catch (DataLengthException dle) {
			SignatureException se = new SignatureException(dle.toString());
			se.initCause(dle);
			throw se;
		} catch (SignatureException se ) {
			throw se;
		} catch( GeneralSecurityException gse ) {
			SignatureException se = new SignatureException(gse.toString());
			se.initCause(gse); 
			throw se;
		}

	}

	/**
	 * Holds two precomputed hashes, stored without copying; engineVerify reads only the A004 one.
	 */
	public static class BcsHashValues implements AlgorithmParameterSpec {
		private final byte[] a003;
		private final byte[] a004;

		public BcsHashValues( byte[] a003, byte[] a004 ) {
			this.a003 = a003;
			this.a004 = a004;
		}

		public byte[] getA003() {
			return a003;
		}

		public byte[] getA004() {
			return a004;
		}
	}

	public interface BcsParameterSpec extends AlgorithmParameterSpec {
		byte[] getDsi();

		byte[] getHash();
	}

	/**
	 * Block layout: byte 0 is 0x60, bytes 1 to 97 are zero, byte 98 is 0x01, bytes 99 to 106 are
	 * random, bytes 107 to 126 are the 20-byte hash and byte 127 is 0xbc; 1 + 97 + 1 + 8 + 20 + 1
	 * = 128.
	 */
	public static class A004Parameter implements BcsParameterSpec {
		private final byte[] dsi;
		private final byte[] hash;

		public A004Parameter( byte[] hash, SecureRandom random ) {
			dsi = new byte[128];
			dsi[0] = (byte) 0x60;
			for( int i = 1; i <= 97; i++ ) {
				dsi[i] = (byte) 0x00;
			}
			dsi[98] = (byte) 0x01;
			byte rnd[] = new byte[8];
			// Without a supplied generator, a new SHA1PRNG seeded with the current time is used.
			if( random == null ) {
				try {
					random = java.security.SecureRandom.getInstance( "SHA1PRNG" );
					random.setSeed( System.currentTimeMillis() );
				} catch( NoSuchAlgorithmException noAlg ) {
					throw new RuntimeException( "Should always be there",
							noAlg );
				}
			}
			random.nextBytes( rnd );
			System.arraycopy( rnd, 0, dsi, 99, 8 );
			// hash must hold at least 20 bytes; only the first 20 enter the block, though getHash
			// returns the whole array.
			System.arraycopy( hash, 0, dsi, 107, 20 );
			dsi[127] = (byte) 0xbc;
			this.hash = hash;
		}

		/**
		 * Checks the markers and padding but not the random field; the array needs at least 128
		 * bytes, otherwise an index error escapes.
		 */
		public A004Parameter( byte[] dsi )
				throws SignatureException {
			this.dsi = dsi;
			if( dsi[0] != (byte) 0x60 ) {
				throw new SignatureException( "a004 dsi does not start with 0x60" );
			}
			if( ( dsi[127] & 0xff ) != 0xbc ) {
				throw new SignatureException( "a004 dsi does not end with 0xbc" );
			}
			for( int i = 1; i < 98; i++ ) {
				if( dsi[i] != (byte) 0x00 ) {
					throw new SignatureException( "a004 dsi paddingfield does not has 0 bits" );
				}
			}
			if( dsi[98] != (byte) 0x01 ) {
				throw new SignatureException( "a004 dsi paddingfield does not end with 1 bit" );
			}
			hash = new byte[20];
			System.arraycopy( dsi, 107, hash, 0, 20 );
		}

		@Override
		public byte[] getDsi() {
			return dsi;
		}

		@Override
		public byte[] getHash() {
			return hash;
		}
	}

}
