/*
 * A minimal cipher contract, named after javax.crypto.Cipher, that BCBlockCipher implements and
 * the two stream classes drive: call init once, then update for each chunk, then doFinal to
 * finish.
 */
package de.garvovio.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

public interface Cipher {
	byte[] doFinal() throws IllegalBlockSizeException, BadPaddingException;
	byte[] doFinal(byte[] input) throws IllegalBlockSizeException, BadPaddingException;
	byte[] doFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException;
	int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output) throws IllegalBlockSizeException, BadPaddingException, ShortBufferException;
	int getBlockSize();
	int getOutputSize(int inputLen);
	/**
	 * May return null when no output is ready yet; both stream classes check for null before using
	 * the result.
	 */
	byte[] update(byte[] input, int inputOffset, int inputLen);
	void init(int opmode, Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException;
}
