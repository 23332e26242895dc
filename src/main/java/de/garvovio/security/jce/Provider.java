/*
 * JCA provider named "bcs" that maps the RIPEMD160/BCS and SHA-256/BCS digests and the BCS
 * signature to their classes, plus static helpers. The helpers fit RSA key parts to the 128-byte
 * width of the signature blocks and hash a public key with RIPEMD-160. They also rebuild keys from
 * bytes, lay out a 512-byte signature file record, rescale and compare big-endian byte arrays, and
 * convert X.509 certificates to and from concatenated DER bytes.
 */
package de.garvovio.security.jce;

import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import de.garvovio.util.SystemUtils;
import de.garvovio.zkasecurity.DirectSecurity;
import de.garvovio.zkasecurity.KeyFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Provider extends java.security.Provider {
	private static final long serialVersionUID = -93837045264446106L;
	/**
	 * 1024 bits gives 128-byte values, matching the block width; the exponent is 65537.
	 */
	public static final RSAKeyGenParameterSpec A004_KEYGEN_PARAMETER = new RSAKeyGenParameterSpec( 1024 , new BigInteger( "010001", 16 ) );

	public Provider() {
		super( "bcs", 1.0, "bcs specific cryptographic functions" );
		put( "MessageDigest.RIPEMD160/BCS" , RIPEMD160_BCS.class.getName() );
		put( "MessageDigest.SHA-256/BCS" , SHA256_BCS.class.getName() );
		put( "Signature.BCS", BcsSignature.class.getName() );
	}
	
	public static byte[] getExponent( RSAPublicKey pubKey ) {
		return scale( pubKey.getPublicExponent().toByteArray(), 128 );
	}

	/**
	 * Hashes the exponent and then the modulus, each as 128 big-endian bytes; exponent 65537
	 * becomes 125 zero bytes followed by 01 00 01.
	 */
	public static byte[] getRipeMdHash( RSAPublicKey pubKey ) {
		RIPEMD160Digest md = new RIPEMD160Digest();
		md.update( scale( pubKey.getPublicExponent().toByteArray(), 128 ), 0, 128 );
		md.update( scale( pubKey.getModulus().toByteArray() , 128 ), 0, 128 );
		byte[] toReturn = new byte[20];
		md.doFinal( toReturn, 0 );
		return toReturn;
	}

	public static byte[] getModulus( RSAPublicKey pubKey ) {
		return scale( pubKey.getModulus().toByteArray(), 128 );
	}

	public static void addProvider() {
		java.security.Security.addProvider( new Provider() );
	}

	public static RSAPublicKey buildKey( byte[] mod, byte[] exp )
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
		// Signum 1 reads the arrays as unsigned magnitudes, so a leading byte of 0x80 or above
		// does not make the number negative.
		return buildKey( new BigInteger( 1, mod ) , new BigInteger( 1 , exp ) );
	}

	public static RSAPublicKey buildKey( BigInteger mod, BigInteger exp )
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
		// A null part yields null instead of an exception.
		if( mod == null || exp == null ) {
			return null;
		}
		KeyFactory keyFactory = null;
		keyFactory = DirectSecurity.getRSAKeyFactory();
		return (RSAPublicKey) keyFactory.generatePublic( new RSAPublicKeySpec( mod , exp ) );

	}

	/**
	 * Lays out a 512-byte record: an 8-byte tag, the order type in 3 bytes, the signature
	 * right-aligned in 128 bytes, the user id in 8, the file name in 128, two 16-character
	 * timestamps, then zeros. Text fields use the platform default charset and are space-padded
	 * and truncated.
	 */
	public static byte[] buildSignatureFile( byte[] signature, String orderType, String userId, String filename, Date fileCreation, Date signatureCreation ) {
		byte[] toReturn = new byte[512];
		boolean a004 = false;
		// A signature whose first 32 bytes are all zero fits in 96 bytes, which is 768 bits, and
		// gets the 768 tag; any nonzero byte there selects the 1024 tag. The signature must be at
		// least 32 bytes long.
		for( int i = 0; i < 32; i++ ) {
			if( signature[i] != 0 ) {
				a004 = true;
			}
		}
		if( a004 ) {
			toReturn[0] = (byte) 'A';
			toReturn[1] = (byte) '0';
			toReturn[2] = (byte) '0';
			toReturn[3] = (byte) '4';
			toReturn[4] = (byte) '1';
			toReturn[5] = (byte) '0';
			toReturn[6] = (byte) '2';
			toReturn[7] = (byte) '4';
		} else {
			toReturn[0] = (byte) 'A';
			toReturn[1] = (byte) '0';
			toReturn[2] = (byte) '0';
			toReturn[3] = (byte) '3';
			toReturn[4] = (byte) '0';
			toReturn[5] = (byte) '7';
			toReturn[6] = (byte) '6';
			toReturn[7] = (byte) '8';
		}
		byte[] order = orderType.getBytes();
		Arrays.fill( toReturn , 8 , 11 , (byte) 0x20 );
		System.arraycopy( order, 0, toReturn, 8, Math.min( 3, order.length ) );
		Arrays.fill( toReturn , 11 , 139 , (byte) 0x00 );
		// Right-aligns the signature so that it ends at byte 138; a 96-byte signature starts at
		// byte 43, after 32 zero bytes.
		System.arraycopy( signature, 0, toReturn, 139 - signature.length, signature.length );
		byte[] user = userId.getBytes();
		Arrays.fill( toReturn , 139 , 147 , (byte) 0x20 );
		System.arraycopy( user, 0, toReturn, 139, Math.min( 8, user.length ) );
		byte[] file = filename.getBytes();
		Arrays.fill( toReturn , 147 , 275 , (byte) 0x20 );
		System.arraycopy( file, 0, toReturn, 147, Math.min( 128, file.length ) );
		SimpleDateFormat df = new SimpleDateFormat( "yyyyMMdd HHmmss " );
		byte[] ftime = df.format( fileCreation ).getBytes();
		// The pattern, trailing space included, yields exactly 16 characters, filling bytes 275 to
		// 290.
		System.arraycopy( ftime, 0, toReturn, 275, 16 );
		byte[] stime = df.format( signatureCreation ).getBytes();
		System.arraycopy( stime, 0, toReturn, 291, 16 );
		Arrays.fill( toReturn , 307 , toReturn.length , (byte) 0 );
		return toReturn;
	}

	/**
	 * Fits a big-endian number into exactly len bytes: shorter input is left-padded with zeros,
	 * and longer input loses leading bytes, which must all be zero. Equal length returns the same
	 * array, uncopied. A 1024-bit modulus from toByteArray has 129 bytes with a leading 0x00 sign
	 * byte, and that byte is dropped.
	 */
	public static byte[] scale( byte[] in, int len ) {
		if( in.length == len ) {
			return in;
		} else if( in.length < len ) {
			byte[] out = new byte[len];
			Arrays.fill( out, 0, len - in.length, (byte) 0x00 );
			System.arraycopy( in, 0, out, len - in.length, in.length );
			return out;
		} else {
			byte[] out = new byte[len];
			System.arraycopy( in, in.length - len, out, 0, len );
			for( int i = 0; i < in.length - len; i++ ) {
				if( in[i] != 0 ) {
					throw new RuntimeException( "found a non zero byte" );
				}
			}
			return out;
		}
	}

	/**
	 * Compares as unsigned numbers, ignoring the longer array's extra leading zeros: {0, 0, 5, 6}
	 * equals {5, 6}, while {1, 5, 6} does not.
	 */
	public static boolean equals( byte[] first, byte[] second ) {
		int diff = first.length - second.length;
		if( diff < 0 ) {
			byte[] temp = first;
			first = second;
			second = temp;
			diff = -diff;
		}
		int i = diff;
		while( --i >= 0 ) {
			if( first[i] != 0 ) {
				return false;
			}
		}
		for( int index = 0; index < second.length; index++ ) {
			if( first[diff++] != second[index] ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Parses certificates back to back until the bytes are used up; null input or no certificate
	 * gives null, and any failure is passed to SystemUtils.throwRuntimeException.
	 */
	public static List<X509Certificate> convertX509Data( byte[] b ) {
		if( b == null ) {
			return null;
		}
		List<X509Certificate> certificates = new ArrayList<X509Certificate>( 1 );
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream( b );

			CertificateFactory cf = CertificateFactory.getInstance( "X.509" );
			while( bis.available() > 0 ) {
				Certificate c = cf.generateCertificate( bis );
				certificates.add( (X509Certificate) c );
			}

		} catch( Exception e ) {
			SystemUtils.throwRuntimeException(e);
		}
		if( certificates.isEmpty() ) {
			return null;
		}
		return certificates;
	}

	/**
	 * Concatenates DER encodings in list order, the form the other convertX509Data reads back; a
	 * null or empty list gives null.
	 */
	public static byte[] convertX509Data( List<X509Certificate> certificates ) {
		if( certificates != null && !certificates.isEmpty() ) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				for( X509Certificate c : certificates ) {
					bos.write( c.getEncoded() );
				}
			} catch( Exception e ) {
				throw new RuntimeException( e );
			}
			return bos.toByteArray();
		}
		return null;
	}

	public static byte[] getHash( X509Certificate cert )
			throws GeneralSecurityException {
		MessageDigest digest = MessageDigest.getInstance( "SHA-256" );
		// SHA-256 over the certificate's DER encoding, 32 bytes.
		return digest.digest( cert.getEncoded() );
	}

}
