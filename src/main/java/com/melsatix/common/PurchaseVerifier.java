/*
 * Checks that a purchase payload was signed with the private half of a given RSA key: the Base64
 * public key is parsed as X.509, the Base64 signature is decoded, and SHA1withRSA verification
 * runs over the payload bytes. Any missing input, parse failure or crypto exception yields false,
 * so true comes back only for a signature that verifies.
 */
package com.melsatix.common;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

abstract class PurchaseVerifier {
	static boolean verifySignature(String publicKey, String signedData, String signature)
	{
		// Verify the purchase signature
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
			Log.d("blah", "Purchase verification failed: missing data.");
			return false;
		}

		PublicKey key;
		try {
			byte[] decodedKey = Base64.decode(publicKey, Base64.DEFAULT);

			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (NoSuchAlgorithmException e) {
			// Reached only when no RSA key factory is available; it returns false without logging.
			return false;
		} catch (InvalidKeySpecException e) {
			Log.d("blah", "Invalid key specification.");
			return false;
		}

		byte[] signatureBytes;
		try {
			signatureBytes = Base64.decode(signature, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			Log.d("blah", "Base64 decoding failed.");
			return false;
		}

		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// getBytes uses the platform default charset, so the payload must have been signed
			// over the same byte encoding.
			sig.update(signedData.getBytes());
			if (!sig.verify(signatureBytes)) {
				Log.d("blah", "Signature verification failed.");
				return false;
			}
			return true;
		} catch (NoSuchAlgorithmException e) {
			Log.e("blah", "NoSuchAlgorithmException.", e);
		} catch (InvalidKeyException e) {
			Log.e("blah", "Invalid key specification.", e);
		} catch (SignatureException e) {
			Log.e("blah", "Signature exception.", e);
		}

		return false;
	}
}
