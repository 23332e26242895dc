/*
 * Exposes Bouncy Castle's raw RSA cipher, with no padding, through public init and doFinal methods
 * that call its protected engine methods.
 */
package de.garvovio.crypto;

import org.bouncycastle.jcajce.provider.asymmetric.rsa.CipherSpi;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class BCRSANopaddingCipher extends CipherSpi.NoPadding {
	public void init(int opmode, Key key) throws InvalidKeyException {
		// Each init creates a fresh SecureRandom for the engine.
		super.engineInit(opmode, key, new SecureRandom());
	}
	
    public byte[] doFinal(byte[] input) throws IllegalBlockSizeException, BadPaddingException
    {
    	return super.engineDoFinal(input, 0, input.length);
    }
    
	public byte[] doFinal(byte[] input, int offset, int length) throws IllegalBlockSizeException, BadPaddingException
	{
	    return super.engineDoFinal(input, offset, length);
	}
}
