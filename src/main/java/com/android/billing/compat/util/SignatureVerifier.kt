/*
 * Decodes the base64 public key into an RSA key, then checks the base64 signature against the
 * data. A key that cannot be built throws IOException, while any failure during verification
 * returns false.
 */
package com.android.billing.compat.util

import android.util.Base64
import java.io.IOException
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/** Checks a purchase's signature (SHA1withRSA) against the app's base64 public key. */
object SignatureVerifier {

    /** False for empty data or a signature that doesn't verify; IOException for a bad key. */
    @JvmStatic
    @Throws(IOException::class)
    fun verify(base64PublicKey: String?, signedData: String?, signature: String?): Boolean {
        // A null or empty key, data or signature returns false before any crypto API is touched.
        if (base64PublicKey.isNullOrEmpty() || signedData.isNullOrEmpty() || signature.isNullOrEmpty()) return false
        val key = try {
            KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
        } catch (e: Exception) {
            throw IOException("Invalid key specification: $e")
        }
        return try {
            Signature.getInstance("SHA1withRSA").run {
                initVerify(key)
                // The data is verified as its UTF-8 bytes, which is the default charset of
                // Kotlin's toByteArray.
                update(signedData.toByteArray())
                verify(Base64.decode(signature, Base64.DEFAULT))
            }
        } catch (e: Exception) {
            false
        }
    }
}
