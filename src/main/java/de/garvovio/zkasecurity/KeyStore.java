/*
 * Protects a PKCS#8-encoded RSA private key with a password, using BouncyCastle. encryptStore
 * feeds the key's encoding to encryptData, which derives a key with PBKDF2 from a random salt and
 * encrypts with Triple DES in CBC mode. The result is written as a DER EncryptedPrivateKeyInfo
 * whose algorithm identifier is built by PKCS8AlgorithmParameters. decryptData reads back exactly
 * the salt, iteration count and IV from that structure, and decryptStore turns the plaintext into
 * a KeyPair. On the way back, a wrong password and a damaged store both end as
 * InvalidPasswordException.
 */
package de.garvovio.zkasecurity;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.EncryptionScheme;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

public class KeyStore {
	
	/**
	 * Rebuilds the public key from the private key's modulus and public exponent, so the store
	 * only needs to hold the private key.
	 */
	public static KeyPair decryptStore(byte[] store, char[] password) throws InvalidPasswordException {
		byte[] out = decryptData(store, password);
		try {
			PKCS8EncodedKeySpec key=new PKCS8EncodedKeySpec(out);
			KeyFactory factory=DirectSecurity.getRSAKeyFactory();
			RSAPrivateCrtKey privKey = (RSAPrivateCrtKey) factory.generatePrivate(key);
			PublicKey pubKey = factory.generatePublic(new RSAPublicKeySpec(privKey.getModulus(),privKey.getPublicExponent()));
			return new KeyPair(pubKey, privKey);
		}
		catch(RuntimeException runtime) {
			throw new InvalidPasswordException(runtime);
			}
	}
	
	public static byte[] decryptData(byte[] data, char[] password) throws InvalidPasswordException {
		try {
			PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator();
			ASN1InputStream dIn = new ASN1InputStream(data);
			EncryptedPrivateKeyInfo info;
			try {
				info = EncryptedPrivateKeyInfo.getInstance(dIn.readObject());
				}
				finally {
					dIn.close();
					}
		
			// Only the scheme's parameters are read as the IV; the cipher below is fixed to Triple
			// DES in CBC mode, whatever scheme is named.
			PBES2Parameters alg = PBES2Parameters.getInstance(info.getEncryptionAlgorithm().getParameters());
			PBKDF2Params func = (PBKDF2Params)alg.getKeyDerivationFunc().getParameters();
			EncryptionScheme scheme = alg.getEncryptionScheme();
		
			// Fixed 192-bit Triple DES key length, matching encryptData; no key length is read
			// from the stored parameters.
			int keySize = 192;
		
			int iterationCount = func.getIterationCount().intValue();
			byte[] salt = func.getSalt();
			generator.init(PBEParametersGenerator.PKCS5PasswordToBytes(password), salt,iterationCount);
		
			byte[] iv = ((ASN1OctetString)scheme.getParameters()).getOctets();
			ParametersWithIV param = new ParametersWithIV(generator.generateDerivedParameters(keySize),iv);
			PaddedBufferedBlockCipher cipher=new PaddedBufferedBlockCipher(new CBCBlockCipher(new DESedeEngine()));
		
			cipher.init(false, param);
		
			byte[] tmp = info.getEncryptedData();
			// On decryption getOutputSize is an upper bound; the padding is only removed in
			// doFinal.
			byte[] out = new byte[cipher.getOutputSize(tmp.length)];
		
			int len=cipher.processBytes(tmp, 0, tmp.length, out, 0);
		
			len += cipher.doFinal(out, len);
		
			// Trims to the real length: "my data" is 7 bytes, padded to one 8-byte block, so out
			// has 8 bytes, len is 7, and a 7-byte copy is returned.
			if (len >= out.length) {
				return out;
				}
		
			byte[] toReturn = new byte[len];
			System.arraycopy(out, 0, toReturn, 0, len);
			return toReturn;
			}
			catch (Exception invalid) {
				throw new InvalidPasswordException(invalid.getMessage());
				}
	}
	
	public static byte[] encryptData(byte[] data, char[] password) throws IOException, InvalidPasswordException {
		try {
			SecureRandom rnd = new SecureRandom();
		
			// Fresh random salt and IV for each call, so the same data and password give different
			// output each time.
			byte[] salt = new byte[8];
			byte[] iv = new byte[8];
			rnd.nextBytes(salt);
			rnd.nextBytes(iv);
		
			PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator();
			generator.init(PBEParametersGenerator.PKCS5PasswordToBytes(password),salt,2048);
		
			ParametersWithIV paramIv = new ParametersWithIV(generator.generateDerivedParameters(192),iv);
		
			PaddedBufferedBlockCipher cipher=new PaddedBufferedBlockCipher(new CBCBlockCipher(new DESedeEngine()));
			cipher.init(true, paramIv);
		
			// For encryption the padded output fills this buffer exactly: 7 bytes give an 8-byte
			// buffer and len 8, so no trimming is needed.
			byte[] enc = new byte[cipher.getOutputSize(data.length)];
		
			int len=cipher.processBytes(data, 0, data.length, enc, 0);
			len += cipher.doFinal(enc, len);
			
			// Salt, the 2048 iterations and the IV are stored beside the ciphertext; decryptData
			// needs all three.
			EncryptedPrivateKeyInfo keyInfo = new EncryptedPrivateKeyInfo(new PKCS8AlgorithmParameters(salt, 2048, iv), enc);
		
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ASN1OutputStream derOut = ASN1OutputStream.create(out, "DER");
			derOut.writeObject(keyInfo.toASN1Primitive());
			derOut.close();
		
			return out.toByteArray();
		}
		catch (InvalidCipherTextException invalid) {
			throw new InvalidPasswordException(invalid.getMessage());
			}
		catch (RuntimeException runtime) {
			throw new InvalidPasswordException(runtime);
			}
		}

	/**
	 * Every failure, including a key that cannot be exported as PKCS#8, becomes an unchecked
	 * RuntimeException.
	 */
	public static byte[] encryptStore(PrivateKey privKey, char[] password) {
		try {
			KeyFactory factory = DirectSecurity.getRSAKeyFactory();
			PKCS8EncodedKeySpec pkcs8 = factory.getKeySpec(privKey, PKCS8EncodedKeySpec.class);
			byte[] encoded = pkcs8.getEncoded();
			return encryptData(encoded, password);
		}
		catch (Exception e) {
			throw new RuntimeException("Weird security setup", e);
			}
	}
	
	/**
	 * Algorithm identifier id_PBES2 whose parameters nest a PBKDF2 sequence of salt and iteration
	 * count, followed by a des_EDE3_CBC sequence holding the IV.
	 */
	private static class PKCS8AlgorithmParameters extends AlgorithmIdentifier {
		public PKCS8AlgorithmParameters(byte[] salt, int iteration, byte[] iv) {
			super(PKCSObjectIdentifiers.id_PBES2, getDERObject(salt, iteration, iv));
		}

		public static DERSequence getDERObject(byte[] salt, int iteration, byte[] iv) {
			ASN1EncodableVector v1 = new ASN1EncodableVector();
			ASN1EncodableVector sub1 = new ASN1EncodableVector();
			ASN1EncodableVector sub2 = new ASN1EncodableVector();
			ASN1EncodableVector sub3 = new ASN1EncodableVector();
		
			sub1.add(PKCSObjectIdentifiers.id_PBKDF2);
			sub2.add(new DEROctetString(salt));
			sub2.add(new ASN1Integer(iteration));
			sub1.add(new DERSequence(sub2));
			v1.add(new DERSequence(sub1));
		
			sub3.add(PKCSObjectIdentifiers.des_EDE3_CBC);
			sub3.add(new DEROctetString(iv));
			v1.add(new DERSequence(sub3));
		
			return new DERSequence(v1);
			}
	}

	/**
	 * Round trip check: encrypts a short string, decrypts it with the same password and prints
	 * whether the bytes match.
	 */
	public static void main(String[] args) throws IOException, InvalidPasswordException {
		
		char[] myPassword = "geheim".toCharArray();
		byte[] myData = "my data".getBytes();
		
		byte[] encrypted = encryptData(myData, myPassword);
		byte[] decrypted = KeyStore.decryptData(encrypted, myPassword);
		System.out.println("Equal: " + Arrays.equals(myData, decrypted));
	}
		
}
