/*
 * Reads a license from a stream whose first line is a hex-encoded SHA1withRSA signature over the
 * remaining bytes, and those bytes are a Java properties text. The signature is checked against a
 * class-wide RSA public key. The properties are then loaded and an optional "expires" entry in
 * dd.MM.yyyy form is parsed. Every accessor checks the expiry again, so a license that lapses
 * while the program runs starts throwing LicenseExpiredException.
 */
package de.garvovio.license;

import de.garvovio.io.Streams;
import de.garvovio.util.HexTool;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class UnsignedJarLicense {
	
	static final BigInteger modulus = new BigInteger( "24905131160108308358770874323569969321864656041665595492505325883895908362840478871967503407600807615407322725424386230101446560603679504234163235966508923136533551616190084862802800046593692973733396495104366345071524029230988218274623643183139361167437332928419422852951768427539213485027045701801664424516869904353695904598568670551026948234045072774499541799769527856095056683078760075876233551120102819766044626265530182952319821394727469362034102577460742807453284287506485120791321816665972852740572297945592974831979174194646875221386952486933239318859336469606403954528816330345436612595655184423681792408133" );
	static final BigInteger exponent = new BigInteger( "65537" );
	/**
	 * Shared by all instances; replacing it through the setters affects only licenses constructed
	 * afterwards.
	 */
	private static RSAPublicKey publicKey;
	
	static {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			publicKey = (RSAPublicKey) keyFactory.generatePublic( new RSAPublicKeySpec( modulus , exponent ) );
		} catch( GeneralSecurityException gse ) {
			throw new RuntimeException( gse );
		}
	}
	
	/**
	 * Builds the key from the given modulus and the fixed exponent 65537.
	 */
	public static void setRSAPublicKeyModulus( BigInteger newModulus ) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			publicKey = (RSAPublicKey) keyFactory.generatePublic( new RSAPublicKeySpec( newModulus , exponent ) );
		} catch( GeneralSecurityException gse ) {
			throw new RuntimeException( gse );
		}
	}
	
	public static void setRSAPublicKey( RSAPublicKey publicKey ) {
		UnsignedJarLicense.publicKey = publicKey;
	}
	
	private final Properties properties = new Properties();
	private final Date expires;
	
	public UnsignedJarLicense( InputStream is ) {
		if( is == null ) {
			throw new NoLicenseException();
		}
		StringBuilder sb = new StringBuilder();
		try {
			int i;
			// Reads the signature line byte by byte; a newline, a zero byte or end of stream (-1)
			// ends it, and the ending byte is consumed but not appended.
			while( (( i = is.read() ) > 0) && ( i != '\n' ) ) {
				sb.append( (char) i );
			}
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify( publicKey );
			// Everything after the signature line is both the signed data and the properties text,
			// so it is buffered once and used for both.
			byte[] b = Streams.readAll( is );
			is.close();
			is = null;
			s.update( b );
			if( !s.verify( HexTool.fromHex( sb.toString() ) ) ) {
				throw new NoLicenseException();
			}
			ByteArrayInputStream bis = new ByteArrayInputStream( b );
			this.properties.load( bis );
			// Überprüfung Ablaufdatum
			String date = this.properties.getProperty("expires");
			if( date != null ) {
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
				this.expires = sdf.parse( date );
			} else {
				this.expires = null;
			}
		} catch( Exception e ) {
			NoLicenseException nle = new NoLicenseException();
			nle.initCause(e);
			throw nle;
		} finally {
			// is was set to null after the normal close, so this closes the stream only on the
			// failure path.
			if( is != null ) {
				try { is.close(); } catch( Exception e ) {}
			}
		}
		// A license that has already expired fails here with LicenseExpiredException instead of
		// being returned.
		checkValid();
	}
	
	public String getProperty( String name ) {
		checkValid();
		return this.properties.getProperty( name );
	}
	
	public Properties getProperties() {
		checkValid();
		// klonen um das Ändern des internen Properties zu verhindern
		return (Properties) this.properties.clone();
	}
	
	public void checkValid() {
		if( !isValid() ) {
			throw new LicenseExpiredException( this.expires );
		}
	}
	
	public boolean isValid() {
		// The parsed date is midnight at the start of that day in the default time zone, so the
		// license stops being valid as that day begins; without an expires entry it never expires.
		return ( this.expires == null ) || ( this.expires.getTime() > System.currentTimeMillis() );
	}

}
