/*
 * The same wrapper as the raw RSA class, but over the PKCS#1 v1.5 padded RSA cipher. init supplies
 * a new SecureRandom, which this padding needs when encrypting.
 */
package de.garvovio.crypto;

import org.bouncycastle.jcajce.provider.asymmetric.rsa.CipherSpi;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class BCRSAPkcs1PaddingCipher extends CipherSpi.PKCS1v1_5Padding {
	public void init(int opmode, Key key) throws InvalidKeyException {
		super.engineInit(opmode, key, new SecureRandom());
	}
	
    public byte[] doFinal(byte[] input) throws IllegalBlockSizeException, BadPaddingException
    {
    	return super.engineDoFinal(input, 0, input.length);
    }
}
