// Stand-in for strongSwan's Android classes (not served by any registry here): only what this app calls.
package org.strongswan.android.security

import java.security.cert.X509Certificate

class TrustedCertificateEntry(val alias: String, val certificate: X509Certificate)
