// Stand-in for strongSwan's Android classes (not served by any registry here): only what this app calls.
// The "LocalCertificateStore" KeyStore: certificates the app imported, kept for the life of the
// process under an alias made from their SHA-1 hash.
package org.strongswan.android.security

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.MessageDigest
import java.security.Provider
import java.security.cert.Certificate
import java.util.Collections
import java.util.Date

@Suppress("DEPRECATION")
class LocalCertificateKeyStoreProvider : Provider("LocalCertificateKeyStoreProvider", 1.0, "Local certificate store") {
    init {
        put("KeyStore.LocalCertificateStore", LocalCertificateKeyStoreSpi::class.java.name)
    }
}

class LocalCertificateKeyStoreSpi : KeyStoreSpi() {
    override fun engineGetCertificate(alias: String?) = certificates[alias]
    override fun engineAliases() = Collections.enumeration(certificates.keys.toList())
    override fun engineContainsAlias(alias: String?) = certificates.containsKey(alias)
    override fun engineSize() = certificates.size
    override fun engineIsCertificateEntry(alias: String?) = certificates.containsKey(alias)
    override fun engineIsKeyEntry(alias: String?) = false
    override fun engineGetCreationDate(alias: String?) = if (certificates.containsKey(alias)) Date() else null
    override fun engineGetCertificateAlias(cert: Certificate?) = certificates.entries.firstOrNull { it.value == cert }?.key

    /** The given alias is ignored: the store names each certificate by its hash. */
    override fun engineSetCertificateEntry(alias: String?, cert: Certificate) {
        val hash = MessageDigest.getInstance("SHA1").digest(cert.encoded).joinToString("") { "%02x".format(it) }
        certificates["local:$hash"] = cert
    }

    override fun engineDeleteEntry(alias: String?) { certificates.remove(alias) }
    /**
     * Load and store ignore their streams, so nothing reaches disk, unlike strongSwan, which keeps
     * these certificates in files.
     */
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    override fun engineStore(stream: OutputStream?, password: CharArray?) {}
    override fun engineGetKey(alias: String?, password: CharArray?): Key? = null
    override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
    override fun engineSetKeyEntry(alias: String?, key: Key?, password: CharArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
    override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()

    companion object {
        private val certificates: MutableMap<String, Certificate> = Collections.synchronizedMap(LinkedHashMap())
    }
}
