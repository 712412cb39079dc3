package net.quavovan

import java.security.cert.X509Certificate
import java.util.LinkedHashSet

/**
 * Index of CA certificates, allowing discovery of the appropriate CA certificate for a given
 * certificate.
 */
class CaCertificateIndex(vararg caCerts: X509Certificate) : LockFilter {
    /**
     * CA certificates grouped by their subject DN, which is the issuer DN of the certificates
     * they signed.
     */
    private val certificatesByIssuer = caCerts
        .groupBy(X509Certificate::getSubjectX500Principal)
        .mapValues { (_, candidates) -> LinkedHashSet(candidates) }

    /** Finds a certificate with a subject that matched the issuer of the provided certificate. */
    override fun findIssuer(certificate: X509Certificate) : X509Certificate? {
        // Several CAs may share a subject DN; candidates are tried in construction order and the
        // first whose key verifies the signature wins.
        return certificatesByIssuer[certificate.issuerX500Principal]?.firstOrNull { candidate ->
            try {
                certificate.verify(candidate.publicKey)
                return@firstOrNull true
            } catch (ex: Exception) {
                // This candidate wasn't the issuer, move on
                return@firstOrNull false
            }
        }
    }

    /**
     * Equality compares only the grouped sets, so duplicate certificates and their order within a
     * subject do not affect it.
     */
    override fun equals(other: Any?) = other === this || (
            other is CaCertificateIndex && other.certificatesByIssuer == this.certificatesByIssuer)

    override fun hashCode() = certificatesByIssuer.hashCode()
}
