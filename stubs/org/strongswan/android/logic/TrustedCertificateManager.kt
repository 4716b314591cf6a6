// Stand-in for strongSwan's Android classes (not served by any registry here): only what this app calls.
// Only the LOCAL source is kept: the certificates in the "LocalCertificateStore" KeyStore.
package org.strongswan.android.logic

import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.Hashtable

class TrustedCertificateManager private constructor() {
    private var local: Hashtable<String, X509Certificate>? = null

    enum class TrustedCertificateSource { SYSTEM, USER, LOCAL }

    @Synchronized
    fun load(): TrustedCertificateManager {
        if (local == null) {
            val store = KeyStore.getInstance("LocalCertificateStore").apply { load(null, null) }
            local = Hashtable<String, X509Certificate>().also { map ->
                for (alias in store.aliases()) (store.getCertificate(alias) as? X509Certificate)?.let { map[alias] = it }
            }
        }
        return this
    }

    @Synchronized
    fun reset() { local = null }

    /**
     * SYSTEM and USER answer empty here; the real ones list device certificates.
     */
    @Synchronized
    fun getCACertificates(source: TrustedCertificateSource): Hashtable<String, X509Certificate> =
        if (source == TrustedCertificateSource.LOCAL) Hashtable(load().local!!) else Hashtable()

    companion object {
        private val instance = TrustedCertificateManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
