package elvolio.jaf.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Hashes, and encrypts or decrypts column values (AES, DES, SEED).
 * Cipher text is Base64; plain text is UTF-8. Keys come from the settings
 * AES_KEY (16 chars), DES_KEY (8 chars) and SEED_KEY (16 chars).
 * A null or empty text is returned unchanged; other failures are thrown.
 */
public class CCrypto {

	/** Hex (lower-case) digest of text; type is MD5, SHA-1, SHA-256, SHA-384 or SHA-512. */
	public static String getHashCrypto(String type, String text) throws Exception {
		if (text == null) {
			return text;
		}
		byte[] digest = MessageDigest.getInstance(type).digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			sb.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
		}
		return sb.toString();
	}

	/** Encrypts text with "AES" or "DES" (ECB, PKCS5 padding). */
	public static String encryptText(String type, String text) throws Exception {
		if (text == null || text.equals("")) {
			return text;
		}
		byte[] out = cipher(type, Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(out);
	}

	/** Decrypts text made by encryptText with the same type. */
	public static String decryptText(String type, String text) throws Exception {
		if (text == null || text.equals("")) {
			return text;
		}
		byte[] out = cipher(type, Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text.trim()));
		return new String(out, StandardCharsets.UTF_8);
	}

	/** Encrypts text with SEED (ECB, PKCS7 padding). */
	public static String encodeSeedText(String text) throws Exception {
		if (text == null || text.equals("")) {
			return text;
		}
		byte[] out = seed(true, text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(out);
	}

	/** Decrypts text made by encodeSeedText. */
	public static String decodeSeedText(String text) throws Exception {
		if (text == null || text.equals("")) {
			return text;
		}
		byte[] out = seed(false, Base64.getDecoder().decode(text.trim()));
		return new String(out, StandardCharsets.UTF_8);
	}

	private static Cipher cipher(String type, int mode) throws Exception {
		String key = "AES".equals(type) ? CIni.getString("AES_KEY") : CIni.getString("DES_KEY");
		Cipher cipher = Cipher.getInstance(type + "/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), type));
		return cipher;
	}

	private static byte[] seed(boolean encrypt, byte[] in) throws Exception {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SEEDEngine(), new PKCS7Padding());
		cipher.init(encrypt, new KeyParameter(CIni.getString("SEED_KEY").getBytes(StandardCharsets.UTF_8)));
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int len = cipher.processBytes(in, 0, in.length, out, 0);
		len += cipher.doFinal(out, len);
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}
}
