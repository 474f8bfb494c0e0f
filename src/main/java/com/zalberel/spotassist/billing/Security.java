package com.zalberel.spotassist.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Security-related methods for verifying signed purchase data on the device.
 */
class Security {
	private static final String TAG = "IABUtil/Security";

	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	/**
	 * Verifies that the data was signed with the given signature.
	 * @param signedData the signed JSON string (signed, not encrypted)
	 * @param signature the signature for the data, signed with the private key
	 * @return true if the data is correctly signed
	 */
	public static boolean verifyPurchase(String signedData, String signature) {
		// Empty data, an empty embedded key or an empty signature counts as a failed check and
		// returns false, not an exception.
		if (TextUtils.isEmpty(signedData)
				|| TextUtils.isEmpty(BASE_64_ENCODED_PUBLIC_KEY)
				|| TextUtils.isEmpty(signature))
		{
            Log.w(TAG, "Purchase verification failed: missing data.");
            return false;
		}

		try
		{
			// Every key or signature problem below returns false. The only exception that can
			// escape is an unchecked one for a missing algorithm.
			PublicKey key = generatePublicKey(BASE_64_ENCODED_PUBLIC_KEY);
			return verify(key, signedData, signature);
		}
		catch (IOException e)
		{
			Log.e(TAG, "Error generating PublicKey from encoded key: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Generates a PublicKey instance from a string containing the Base64-encoded public key.
	 * 
	 * @param encodedPublicKey Base64-encoded public key
	 * @throws IOException if key specification is invalid
	 */
	private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {		
        try {
            // X509EncodedKeySpec expects the Base64 text to decode to an X.509
            // SubjectPublicKeyInfo, not a bare RSA modulus.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } 
        catch (NoSuchAlgorithmException e) 
        {
            // If the platform lacks RSA, nothing can be verified. It is rethrown unchecked so it
            // is not mistaken for a bad signature.
            throw new RuntimeException(e);
        } 
        catch (InvalidKeySpecException e)
        {
            String msg = "Invalid key specification: " + e;
            Log.w(TAG, msg);
            // A malformed key is reported as IOException, which verifyPurchase turns into false.
            throw new IOException(msg);
        }
	}

	/**
	 * Verifies that the signature from the server matches the computed signature on the data.  Returns true if the data is
	 * correctly signed.
	 * 
	 * @param publicKey public key associated with the developer account
	 * @param signedData signed data from server
	 * @param signature server signature
	 * @return true if the data and signature match
	 */
	private static Boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // Base64.decode throws IllegalArgumentException on bad input. That is treated as a
            // failed check.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } 
        catch (IllegalArgumentException e) 
        {
        	Log.w(TAG, "Base64 decoding failed.");
            return false;
        }
        
		try {
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(publicKey);
			// getBytes() uses the platform default charset. The bytes must match the ones that
			// were signed exactly, or verify returns false.
			sig.update(signedData.getBytes());
			if (!sig.verify(signatureBytes)) {
				Log.w(TAG, "Signature verification failed...");
				return false;
			}
			return true;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException e) {
			// Key and signature errors fall through to the final return false.
			Log.e(TAG, "Invalid key specification.");
		} catch (SignatureException e) {
			Log.e(TAG, "Signature exception.");
		}
		return false;
	}
}
