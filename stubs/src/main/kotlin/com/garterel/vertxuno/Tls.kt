// Stand-in for the maker's vertxuno library: TLS settings read from the `ssl_config` setting, and the FIPS 140 mode
// with its connection-info group and its check.
package com.garterel.vertxuno

import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.definition.BooleanParameterDefinition
import com.garterel.exuno.definition.ParameterGroupDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.TestResult
import io.vertx.ext.web.client.WebClientOptions

sealed class TlsVerificationPolicy {
    /** The host's certificate is not checked. */
    object TrustAll : TlsVerificationPolicy()
    /** The host's certificate and name are checked against the JVM's TrustStore. */
    object Standard : TlsVerificationPolicy()
    /** As [Standard], with only FIPS 140 approved protocols and cipher suites. */
    object Fips140 : TlsVerificationPolicy()
}

class TlsConfig(val enabled: Boolean, val verificationPolicy: TlsVerificationPolicy) {
    internal fun applyTo(options: WebClientOptions): WebClientOptions = options.apply {
        isSsl = enabled
        isTrustAll = verificationPolicy == TlsVerificationPolicy.TrustAll
        isVerifyHost = verificationPolicy != TlsVerificationPolicy.TrustAll
        if (enabled && verificationPolicy == TlsVerificationPolicy.Fips140) {
            enabledSecureTransportProtocols = setOf("TLSv1.2", "TLSv1.3")
            FIPS_CIPHER_SUITES.forEach { addEnabledCipherSuite(it) }
        }
    }

    companion object {
        private val FIPS_CIPHER_SUITES = listOf(
            "TLS_AES_128_GCM_SHA256", "TLS_AES_256_GCM_SHA384",
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384"
        )

        /** From `ssl_config` ("No SSL", "No Verify" or "Verify") and the FIPS 140 mode; throws on other values. */
        fun fromConnectionInfo(connectionInfo: ConnectionInfo): TlsConfig {
            val fips = Fips140.validateConnectionInfo(connectionInfo)
            if (!fips.passed()) throw InvalidValueException(fips.message)
            return when (val ssl = connectionInfo.get(Fips140.SSL_CONFIG)) {
                "No SSL" -> TlsConfig(false, TlsVerificationPolicy.TrustAll)
                "No Verify" -> TlsConfig(true, TlsVerificationPolicy.TrustAll)
                "Verify" -> TlsConfig(true, if (Fips140.isEnabled(connectionInfo)) TlsVerificationPolicy.Fips140 else TlsVerificationPolicy.Standard)
                else -> throw InvalidValueException("Invalid value for ${Fips140.SSL_CONFIG}: $ssl")
            }
        }
    }
}

object Fips140 {
    const val KEY = "fips_140"
    internal const val SSL_CONFIG = "ssl_config"

    val CONNECTION_INFO_GROUP_DEFINITION = ParameterGroupDefinition("fips_140_group", "FIPS 140", listOf(
        BooleanParameterDefinition(KEY, "FIPS 140 Mode").apply {
            asOptionalWithDefault(false)
            withDescription("Use only FIPS 140 approved TLS protocols and cipher suites; needs $SSL_CONFIG 'Verify'")
        }
    ))

    internal fun isEnabled(connectionInfo: ConnectionInfo) = connectionInfo.getBoolean(KEY)

    /** FIPS 140 mode verifies the host's certificate, so it passes only with `ssl_config` "Verify". */
    fun validateConnectionInfo(connectionInfo: ConnectionInfo): TestResult {
        val ssl = connectionInfo.get(SSL_CONFIG)
        val passed = !isEnabled(connectionInfo) || ssl == "Verify"
        return TestResult("fips_140_verification", passed, if (passed) "" else "$KEY needs $SSL_CONFIG 'Verify', not '${ssl ?: ""}'")
    }
}
