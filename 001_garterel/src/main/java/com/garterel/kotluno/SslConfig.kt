package com.garterel.kotluno

import com.garterel.exuno.request.ConnectionInfo

object SslConfig {
    class InvalidValueException(val value: String):
        com.garterel.exuno.common.InvalidValueException("Invalid value for SSL config: $value; valid values are $VALID_VALUES_STR")

    /**
     * NoSsl disables verification too; verify is true only when useSsl is true.
     */
    enum class Value(val useSsl: Boolean, val verify: Boolean) {
        NoSsl(false, false),
        NoVerify(true, false),
        Verify(true, true)
    }

    /**
     * Order matters: zip pairs these strings by position with the enum array below, and error
     * messages list them in this order.
     */
    val VALID_VALUES: Set<String> = linkedSetOf("No SSL", "No Verify", "Verify")
    private val VALID_VALUES_STR = VALID_VALUES.joinToString(", ")

    /**
     * Lookup is exact and case-sensitive, so "verify" or " Verify" throws InvalidValueException.
     */
    private val stringToEnum = hashMapOf(
        *VALID_VALUES.zip(arrayOf(Value.NoSsl, Value.NoVerify, Value.Verify)).toTypedArray()
    )

    /**
     * Try to convert a string to an SSL config enum value. If the given string
     *  is in the list of valid values, return the corresponding enum value.
     *  Otherwise, throw an [InvalidValueException].
     */
    fun convert(string: String): Value = stringToEnum[string] ?: throw InvalidValueException(string)

    /**
     * Extract the SSL config from the given connection info. If it is valid,
     *  return the corresponding enumerated value. Otherwise, throw an [InvalidValueException].
     */
    fun extract(connectionInfo: ConnectionInfo): Value = convert(connectionInfo.get("ssl_config"))
}
