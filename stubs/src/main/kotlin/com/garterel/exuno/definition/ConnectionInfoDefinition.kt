// Stand-in for the platform SDK's connection-info definition and its parameter definitions: defaults and validation.
package com.garterel.exuno.definition

import com.garterel.exuno.common.ExUnoDate
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoTestConnectionResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.exuno.result.TestResult

interface IConnectionInfoDefinition {
    /** Every parameter, those of groups included, in the order they were added. */
    val parameters: List<ParameterDefinition>
    val groups: List<ParameterGroupDefinition>

    /** One result per parameter, named by its key; a failed one says why. */
    fun validate(connectionInfo: ConnectionInfo): ITestConnectionResult
}

open class ParameterDefinition(val key: String, val label: String) {
    var required = true
        private set
    var defaultValue: String? = null
        private set
    var description: String? = null
        private set
    var sensitive = false
        private set

    fun asOptional() = apply { required = false }
    fun withDescription(description: String) = apply { this.description = description }
    fun asSensitive() = apply { sensitive = true }

    protected fun optionalWithDefault(value: Any) {
        required = false
        defaultValue = value.toString()
    }

    /** Why the (non-empty) value is not acceptable, or null when it is. */
    open fun problemWith(value: String): String? = null

    /** What the value may be, for the host's describe. */
    open val kind: String get() = "text"

    fun validate(value: String?): TestResult {
        val problem = when {
            value == null -> if (required) "$label ($key) is required but has no value" else null
            else -> problemWith(value)?.let { "$label ($key): $it" }
        }
        return TestResult(key, problem == null, problem ?: "")
    }
}

class HostnameParameterDefinition(key: String, label: String) : ParameterDefinition(key, label) {
    private val accepted = linkedSetOf<String>()

    fun acceptFqdn() = apply { accepted += FQDN }
    fun acceptShortName() = apply { accepted += SHORT_NAME }
    fun acceptIpv4() = apply { accepted += IPV4 }
    fun acceptIpv6() = apply { accepted += IPV6 }

    override val kind get() = "host (${accepted.joinToString()})"

    override fun problemWith(value: String): String? =
        if (accepted.any { kindOf(value) == it }) null else "'$value' is not an accepted host (${accepted.joinToString()})"

    private companion object {
        const val FQDN = "FQDN"
        const val SHORT_NAME = "short name"
        const val IPV4 = "IPv4"
        const val IPV6 = "IPv6"
        val LABEL = Regex("[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?")
        val IPV4_PATTERN = Regex("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)")
        val IPV6_PATTERN = Regex("[0-9A-Fa-f:.]+")

        fun kindOf(value: String): String? {
            val labels = value.removeSuffix(".").split(".")
            return when {
                IPV4_PATTERN.matches(value) -> IPV4
                value.contains(':') && IPV6_PATTERN.matches(value) && isIpv6(value) -> IPV6
                labels.all { LABEL.matches(it) } && labels.last().any { it.isLetter() } && value.length <= 253 ->
                    if (labels.size == 1) SHORT_NAME else FQDN
                else -> null
            }
        }

        // Only an address literal reaches InetAddress here, so no name is looked up.
        fun isIpv6(value: String) = runCatching { java.net.InetAddress.getByName(value) is java.net.Inet6Address }.getOrDefault(false)
    }
}

class PortParameterDefinition(key: String, label: String) : ParameterDefinition(key, label) {
    fun asOptionalWithDefault(value: Int) = apply { optionalWithDefault(value) }
    override val kind get() = "port (1-65535)"
    override fun problemWith(value: String) =
        if (value.trim().toIntOrNull() in 1..65535) null else "'$value' is not a port number between 1 and 65535"
}

class BoundedIntegerParameterDefinition(key: String, label: String) : ParameterDefinition(key, label) {
    private var min = Int.MIN_VALUE
    private var max = Int.MAX_VALUE

    fun withMin(min: Int) = apply { this.min = min }
    fun withMax(max: Int) = apply { this.max = max }
    fun asOptionalWithDefault(value: Int) = apply { optionalWithDefault(value) }

    override val kind get() = "integer ($min-$max)"
    override fun problemWith(value: String): String? {
        val number = value.trim().toIntOrNull() ?: return "'$value' is not an integer"
        return if (number in min..max) null else "$number is not between $min and $max"
    }
}

class BooleanParameterDefinition(key: String, label: String) : ParameterDefinition(key, label) {
    fun asOptionalWithDefault(value: Boolean) = apply { optionalWithDefault(value) }
    override val kind get() = "boolean"
    override fun problemWith(value: String) =
        if (value.lowercase() in setOf("true", "false")) null else "'$value' is not true or false"
}

class TimestampParameterDefinition(key: String, label: String) : ParameterDefinition(key, label) {
    fun asOptionalWithDefault(value: ExUnoDate.Time) = apply { optionalWithDefault(value.name) }
    override val kind get() = "timestamp (epoch milliseconds or ${ExUnoDate.Time.values().joinToString()})"
    override fun problemWith(value: String) =
        if (value.trim().toLongOrNull() != null || ExUnoDate.Time.values().any { it.name == value }) null
        else "'$value' is neither epoch milliseconds nor one of ${ExUnoDate.Time.values().joinToString()}"
}

open class EnumParameterDefinition(key: String, label: String) : ParameterDefinition(key, label) {
    /** Valid value to its label. */
    private val validValues = linkedMapOf<String, String>()

    fun withValidValue(value: String, label: String) = apply { validValues[value] = label }
    fun asOptionalWithDefault(value: String) = apply { optionalWithDefault(value) }

    override val kind get() = "one of: ${validValues.keys.joinToString()}"
    override fun problemWith(value: String) =
        if (value in validValues) null else "'$value' is not one of: ${validValues.keys.joinToString()}"
}

/** The SSL setting: one of "No SSL", "No Verify", "Verify". */
class SslParameterDefinition(key: String, label: String) : EnumParameterDefinition(key, label) {
    init {
        listOf("No SSL", "No Verify", "Verify").forEach { withValidValue(it, it) }
    }
}

class ParameterGroupDefinition(val key: String, val label: String, val parameters: List<ParameterDefinition>)

class ConnectionInfoDefinition : IConnectionInfoDefinition {
    override val parameters = mutableListOf<ParameterDefinition>()
    override val groups = mutableListOf<ParameterGroupDefinition>()

    fun with(parameter: ParameterDefinition) = apply { parameters += parameter }

    fun with(group: ParameterGroupDefinition) = apply {
        groups += group
        parameters += group.parameters
    }

    override fun validate(connectionInfo: ConnectionInfo): ITestConnectionResult = ExUnoTestConnectionResult().apply {
        parameters.forEach { addTestResult(it.validate(connectionInfo.get(it.key))) }
    }
}
