package com.torrimex.app.repository.repo.util;

import com.torrimex.ui.resource.ResourcePluginTorrimex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of stored passwords: AES (CBC, a random IV before the cipher text, all in Base64).
 * Old repository files encrypt with a fixed key; the store encrypts with the application key, made
 * on first use and kept in the home folder's {@value #APP_KEY_FILE}.
 */
public class AppKeyController {

	/**
	 * The key file's name in the home folder. getAppKey creates it there on first use and reads it
	 * on every call.
	 */
	static final String APP_KEY_FILE = "application.key"; //$NON-NLS-1$

	private static final String AES = "AES"; //$NON-NLS-1$

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding"; //$NON-NLS-1$

	/** The key old repository files encrypt password values with. */
	private static final SecretKeySpec OLD_KEY = new SecretKeySpec(Base64.getDecoder().decode("Tkg9x71P7HZAf0OFfMmMzW=="), AES); //$NON-NLS-1$

	/**
	 * @return a password value of an old repository file, decrypted
	 */
	public static String decrypt(String value) throws GeneralSecurityException {
		// The first 16 bytes are the IV and the rest is the cipher text. Input shorter than 16
		// bytes fails at the IV spec.
		byte[] data = Base64.getDecoder().decode(value);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, OLD_KEY, new IvParameterSpec(data, 0, 16));
		return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
	}

	/**
	 * @return the value encrypted with the application key
	 */
	public static String encryptWithAppKey(String value) throws GeneralSecurityException, IOException {
		// Each call draws a fresh random IV, so equal values encrypt to different texts. The IV is
		// stored ahead of the cipher text.
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getAppKey(), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
		// For example, a 5-byte value pads to 16 cipher bytes. The IV and cipher text then make 32
		// bytes, which is 44 Base64 characters.
		byte[] data = Arrays.copyOf(iv, iv.length + encrypted.length);
		System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * @return the application key, made and kept in the home folder the first time
	 */
	private static synchronized SecretKeySpec getAppKey() throws GeneralSecurityException, IOException {
		Path file = Path.of(ResourcePluginTorrimex.getDefault().getTorrimexPath(APP_KEY_FILE));
		if (!Files.exists(file)) {
			KeyGenerator generator = KeyGenerator.getInstance(AES);
			// The key has 128 bits and is kept as Base64 text of 24 characters.
			generator.init(128);
			Files.createDirectories(file.getParent());
			Files.write(file, Base64.getEncoder().encode(generator.generateKey().getEncoded()));
		}
		// The key is always read back from the file, even just after it was written.
		return new SecretKeySpec(Base64.getDecoder().decode(Files.readAllBytes(file)), AES);
	}

	private AppKeyController() {
	}
}
