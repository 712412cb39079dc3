/*
 * Checks that a TLS peer's leaf certificate covers the requested host, using only subject
 * alternative names. verify rejects non-ASCII hosts and passes the first peer certificate to
 * matchHostname. IP literals are compared with IP entries after both are canonicalized. Other
 * hosts are compared with DNS entries, lowercasing ASCII text. A DNS pattern may hold one leading
 * wildcard, which covers exactly one label.
 */
package net.quavovan

import encoding.utf8Length
import java.security.cert.Certificate
import java.security.cert.CertificateParsingException
import java.security.cert.X509Certificate
import java.util.Locale
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSession
import net.hostnames.toCanonicalHost
import net.support.IpAddressMatcher

/**
 * Host name matcher, which supports both IP addresses and certificates with host names.
 */
object HostnameMatcher : HostnameVerifier {
    // Subject alternative name types
    private const val ALT_DNS_NAME = 2
    private const val ALT_IPA_NAME = 7

    /** Get all subject alternative names of a specific type. */
    private fun X509Certificate.subjectAltNames(type: Int): List<String> = try {
        subjectAlternativeNames
                ?.filter {
                    // Each entry is a list of type and value. Entries shorter than two elements or
                    // of another type are dropped.
                    it?.size ?: 0 >= 2 && it[0] == type
                }
                ?.map { it[1] as String? }
                ?.filterNotNull()
                ?: emptyList()
    } catch (ex: CertificateParsingException) {
        // A certificate whose names cannot be parsed yields no names, so it matches nothing.
        emptyList<String>()
    }

    /** Match certificate with host name. */
    fun matchHostname(host: String, certificate: X509Certificate): Boolean =
        if (host.isIpAddress) {
            // Canonicalizing both sides lets different textual forms of the same address match.
            val canonicalHost = host.canonicalHost

            certificate.subjectAltNames(ALT_IPA_NAME)
                .any { it.canonicalHost == canonicalHost }
        } else {
            // Only ASCII hosts are lowercased. A non-ASCII host is compared as given.
            val lowercaseHost = if (host.isAscii) host.toLowerCase(Locale.US) else host

            certificate.subjectAltNames(ALT_DNS_NAME)
                    .firstOrNull { it.matchesDnsName(lowercaseHost) } != null
        }

    private fun String.matchesDnsName(hostName: String): Boolean =
        when {
            // Empty names, names with a leading dot and names ending in two dots never match.
            isEmpty() || startsWith(".") || endsWith("..") -> false
            hostName.isEmpty() || hostName.startsWith(".") || hostName.endsWith("..") -> false
            else -> {
                // Add trailing dots if required
                val absoluteHostName = if (hostName.endsWith(".")) hostName else "$hostName."
                val absolutePattern = if (endsWith(".")) this else "$this."

                // The pattern should be case-insensitive as well.
                with(if (absolutePattern.isAscii) absolutePattern.toLowerCase(Locale.US) else absolutePattern) {

                    // After normalization, "Example.com" and host "example.com" both become
                    // "example.com." and match exactly.
                    when {
                        !contains("*") -> this == absoluteHostName
                        // A wildcard is accepted only as a leading "*." with no other asterisk, is
                        // not the bare "*.", and is no longer than the host.
                        startsWith("*.")
                                && indexOf('*', 1) == -1
                                && length <= absoluteHostName.length
                                && "*." != this -> {
                            val suffix = substring(1)
                            // Example: pattern "*.example.com." has suffix ".example.com.". Host
                            // "a.example.com." gives prefix length 1 and no dot before it, so it
                            // matches. Host "a.b.example.com." gives prefix length 3 with a dot at
                            // index 1, so it is rejected.
                            val prefixLength = absoluteHostName.length - suffix.length

                            // The wildcard may only cover a single label
                            absoluteHostName.endsWith(suffix)
                                    && (prefixLength <= 0
                                    || absoluteHostName.lastIndexOf('.', prefixLength - 1) == -1)
                        }

                        else -> false
                    }
                }
            }
        }

    private val String.isIpAddress get() = IpAddressMatcher.matches(this)

    private val String.canonicalHost get() = toCanonicalHost(this)

    /**
     * The UTF-8 byte count equals the character count only when every character is ASCII.
     */
    private val String.isAscii get() = length == utf8Length(this).toInt()

    override fun verify(host: String, session: SSLSession): Boolean {
        // The host should be ASCII only
        if (!host.isAscii) {
            return false
        }

        return try {
            // Peer certificates are ordered with the peer's own certificate first.
            val certificate: Certificate = session.peerCertificates[0]

            // An SSLException means no usable peer certificate, which is treated as no match.
            matchHostname(host, certificate as X509Certificate)
        } catch (ex: SSLException) {
            // Certificate not available or invalid
            false
        }
    }
}
