// The app's request and storage cipher: AES/CBC/PKCS5Padding keyed by the native library's key and IV, text as URL-safe Base64.
package com.prisavan.sportapp.common;

import android.util.Base64;

import com.prisavan.sportapp.BaseActivity;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the key and IV once at construction and builds a fresh Cipher for every call, so encrypt
 * and decryptToString undo each other for the same Decoder.
 */
public class Decoder {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/**
	 * URL-safe alphabet without line breaks, so the text can travel in URLs; decoding must use the
	 * same flags.
	 */
	private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

	private final SecretKeySpec mKey;
	private final IvParameterSpec mIv;

	public Decoder() {
		// AES accepts only 16, 24 or 32 key bytes and CBC needs a 16-byte IV; other lengths make
		// init throw.
		mKey = new SecretKeySpec(BaseActivity.getKeySpec().getBytes(StandardCharsets.UTF_8), "AES");
		mIv = new IvParameterSpec(BaseActivity.getIV().getBytes(StandardCharsets.UTF_8));
	}

	public String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, mKey, mIv);
		return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), FLAGS);
	}

	public String decryptToString(String code) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, mKey, mIv);
		return new String(cipher.doFinal(Base64.decode(code, FLAGS)), StandardCharsets.UTF_8);
	}
}
