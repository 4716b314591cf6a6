package ua.valtavo.ip.helper

import android.util.Base64
import java.io.IOException
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/** Checks that a purchase's data was signed by the store's key. */
object Security {
    /**
     * True only when [signature] is the SHA1withRSA signature of [signedData] under the
     * base64 X.509 key [base64PublicKey]; an unreadable key throws IOException.
     */
    @Throws(IOException::class)
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // Any empty input is a plain false, checked before the key is parsed.
        if (signedData.isEmpty() || base64PublicKey.isEmpty() || signature.isEmpty()) return false
        val key: PublicKey = try {
            KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
        } catch (e: Exception) {
            // Only a bad key throws; a malformed signature ends as false below.
            throw IOException("Invalid key: $e")
        }
        return try {
            Signature.getInstance("SHA1withRSA").run {
                initVerify(key)
                // toByteArray() encodes as UTF-8, so [signedData] must be the exact text that was
                // signed.
                update(signedData.toByteArray())
                verify(Base64.decode(signature, Base64.DEFAULT))
            }
        } catch (e: Exception) {
            false
        }
    }
}
