/*
 * Stand-in for the default encryptor service of com.tibco.bw.encryptor, written from its callers
 * in this project (com.tibco.neo.model.serialization.CustomResource). It decrypts with the JDK.
 *
 * The stand-in's own format: the content is a 12-byte IV followed by the AES/GCM/NoPadding cipher
 * text (with its 128-bit tag) of the plain bytes. The AES key is the secret key entry under the
 * alias in the keystore of the given type; the keystore opens with the password, the entry with
 * the private-key password.
 */
package com.tibco.bw.encryptor.impl;

import com.tibco.bw.encryptor.EncryptionConfigBuilder;
import com.tibco.bw.encryptor.EncryptorService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

public class DefaultEncryptorService implements EncryptorService {
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	public DefaultEncryptorService() {
	}

	public ByteArrayOutputStream doDecrypt(EncryptionConfigBuilder config) throws InvalidKeyException, UnrecoverableKeyException,
			NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchPaddingException, BadPaddingException,
			IllegalBlockSizeException, KeyStoreException, CertificateException, IOException {
		KeyStore keyStore = KeyStore.getInstance(config.getKeystoreType());
		keyStore.load(config.getKeyStoreInputStream(), config.getPassword().toCharArray());
		Key key = keyStore.getKey(config.getAlias(), config.getPrivateKey().toCharArray());
		if (key == null)
			throw new InvalidKeyException("No key under alias " + config.getAlias());

		byte[] data = config.getContent().readAllBytes();
		if (data.length < IV_LENGTH)
			throw new IllegalBlockSizeException("Content shorter than its IV");
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		result.write(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH));
		return result;
	}
}
