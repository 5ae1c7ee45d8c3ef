/*
 * Stand-in for the encryption configuration of com.tibco.bw.encryptor, written from its callers in
 * this project (com.tibco.neo.model.serialization.CustomResource). Only the called members and the
 * getters its service reads are here.
 */
package com.tibco.bw.encryptor;

import java.io.InputStream;

/**
 * What one decryption needs: the content, the keystore with its type and password, and the alias
 * and password of the key in it. Made by {@link Builder}.
 */
public class EncryptionConfigBuilder {
	private final InputStream content;
	private final InputStream keyStoreInputStream;
	private final String keystoreType;
	private final String alias;
	private final String privateKey;
	private final String password;

	private EncryptionConfigBuilder(Builder builder) {
		this.content = builder.content;
		this.keyStoreInputStream = builder.keyStoreInputStream;
		this.keystoreType = builder.keystoreType;
		this.alias = builder.alias;
		this.privateKey = builder.privateKey;
		this.password = builder.password;
	}

	public InputStream getContent() {
		return content;
	}

	public InputStream getKeyStoreInputStream() {
		return keyStoreInputStream;
	}

	public String getKeystoreType() {
		return keystoreType;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * @return the password that protects the key under the alias
	 */
	public String getPrivateKey() {
		return privateKey;
	}

	/**
	 * @return the password of the keystore
	 */
	public String getPassword() {
		return password;
	}

	public static class Builder {
		private final InputStream content;
		private InputStream keyStoreInputStream;
		private String keystoreType;
		private String alias;
		private String privateKey;
		private String password;

		public Builder(InputStream content) {
			this.content = content;
		}

		public Builder havingKeyStoreInputStream(InputStream keyStoreInputStream) {
			this.keyStoreInputStream = keyStoreInputStream;
			return this;
		}

		public Builder withKeystoreType(String keystoreType) {
			this.keystoreType = keystoreType;
			return this;
		}

		public Builder withAlias(String alias) {
			this.alias = alias;
			return this;
		}

		public Builder havingPrivateKey(String privateKey) {
			this.privateKey = privateKey;
			return this;
		}

		public Builder withPassword(String password) {
			this.password = password;
			return this;
		}

		public EncryptionConfigBuilder build() {
			return new EncryptionConfigBuilder(this);
		}
	}
}
