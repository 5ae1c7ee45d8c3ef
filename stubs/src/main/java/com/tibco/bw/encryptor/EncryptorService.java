/*
 * Stand-in for the encryptor service of com.tibco.bw.encryptor, written from its callers in this
 * project (com.tibco.neo.model.serialization.CustomResource). Only the called member is here.
 */
package com.tibco.bw.encryptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Decrypts content with a key taken from a keystore.
 */
public interface EncryptorService {

	/**
	 * Decrypts the content that the configuration holds.
	 * @param config the content, keystore and key to use
	 * @return the plain bytes
	 */
	ByteArrayOutputStream doDecrypt(EncryptionConfigBuilder config) throws InvalidKeyException, UnrecoverableKeyException,
			NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchPaddingException, BadPaddingException,
			IllegalBlockSizeException, KeyStoreException, CertificateException, IOException;
}
