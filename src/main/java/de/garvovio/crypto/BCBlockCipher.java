/*
 * Adapts the Bouncy Castle block cipher service class to the project's Cipher interface by calling
 * its protected engine methods from public ones. The factory methods pair an engine (DES, triple
 * DES or AES) with CBC or counter (SIC) mode and a padding scheme. A cipher from them must still
 * be given a mode and key through init before update or doFinal is called.
 */
package de.garvovio.crypto;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESFastEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.jcajce.provider.symmetric.util.BaseBlockCipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class BCBlockCipher extends BaseBlockCipher implements Cipher
{
	/**
	 * The ivLength values that the factories pass equal the engine's block size in bits: 64 for
	 * DES and triple DES, 128 for AES.
	 */
	protected BCBlockCipher(BlockCipher cipher, int ivLength) {
		super(cipher, ivLength);
	}

	public void setPadding(String padding) throws NoSuchPaddingException {
		super.engineSetPadding(padding);
	}
	
	public void init(int opmode, Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException {
		// Same as the four-argument init with a null random source.
		super.engineInit(opmode, key, params, null);
	}
	
	public void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
		super.engineInit(opmode, key, params, random);
	}
	
    public byte[] doFinal()
        throws IllegalBlockSizeException, BadPaddingException
    {
        // With no new input, this flushes the buffered bytes and applies or removes the padding,
        // which ends the operation.
        return super.engineDoFinal(null, 0, 0);
    }
	
    public byte[] doFinal(
        byte[]  input)
        throws IllegalBlockSizeException, BadPaddingException
    {
        return super.engineDoFinal(input, 0, input.length);
    }
    
    public byte[] doFinal(
        byte[]  input,
        int     inputOffset,
        int     inputLen)
        throws IllegalBlockSizeException, BadPaddingException
    {
        return super.engineDoFinal(input, inputOffset, inputLen);
    }
	
    public int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output) throws IllegalBlockSizeException, BadPaddingException, ShortBufferException {
    	// Output is written starting at index 0 of output, and the return value is the number of
    	// bytes written.
    	return super.engineDoFinal(input, inputOffset, inputLen, output, 0);
    }
    
	public int getBlockSize() {
		return super.engineGetBlockSize();
	}
	
	public int getOutputSize(int inputLen) {
		return super.engineGetOutputSize(inputLen);
	}
	
    public byte[] update(
        byte[]  input,
        int     inputOffset,
        int     inputLen)
    {
    	// May return null when the input only fills the cipher's internal buffer; the stream
    	// classes check for this.
    	return super.engineUpdate(input, inputOffset, inputLen);
    }
	
	public static BCBlockCipher createDESedeCBCPKCS5Padding() {
		// No padding is set here, so the base class default applies; the method name assumes that
		// default is PKCS5.
		return new BCBlockCipher(new CBCBlockCipher(new DESedeEngine()), 64);
	}
	
	public static BCBlockCipher createDESedeCBCX923Padding() {
		BCBlockCipher toReturn = new BCBlockCipher(new CBCBlockCipher(new DESedeEngine()), 64);
		try {
			toReturn.setPadding("X9.23Padding");
			return toReturn;
		} catch (NoSuchPaddingException e) { /* Should not happen */
			// The padding name is fixed, so this can only fail with a broken provider setup. The
			// exception is rethrown unchecked so the factory need not declare it.
			throw new RuntimeException("Weird security setup", e);
		}
	}
	
	public static BCBlockCipher createDESCBCPKCS5Padding() {
		return new BCBlockCipher(new CBCBlockCipher(new DESEngine()), 64);
	}
	
	public static BCBlockCipher createAESCBCX923Padding() {
		BCBlockCipher toReturn = new BCBlockCipher(new CBCBlockCipher(new AESFastEngine()), 128);
		try {
			toReturn.setPadding("X9.23Padding");
			return toReturn;
		} catch (NoSuchPaddingException e) { /* Should not happen */
			throw new RuntimeException("Weird security setup", e);
		}
	}
	
	public static BCBlockCipher createAESCTRPKCS7Padding() {
		// SIC is Bouncy Castle's counter mode, which lets the block cipher work like a stream
		// cipher.
		BCBlockCipher toReturn = new BCBlockCipher(new SICBlockCipher(new AESFastEngine()), 128);
		try {
			toReturn.setPadding("PKCS7Padding");
			return toReturn;
		} catch (NoSuchPaddingException e) { /* Should not happen */
			throw new RuntimeException("Weird security setup", e);
		}
	}
	
	public static BCBlockCipher createAESCTRNoPadding() {
		BCBlockCipher toReturn = new BCBlockCipher(new SICBlockCipher(new AESFastEngine()), 128);
		try {
			toReturn.setPadding("NoPadding");
			return toReturn;
		} catch (NoSuchPaddingException e) { /* Should not happen */
			throw new RuntimeException("Weird security setup", e);
		}
	}
}
