// Stand-in for the maker's numerouno library: exact conversion of any Number to BigInteger and BigDecimal.
package com.garterel.numerouno

import java.math.BigDecimal
import java.math.BigInteger
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

object NumeroUno {
    /** Throws ArithmeticException when [number] has a fraction (NumberFormatException for NaN or infinity). */
    fun toBigIntegerExact(number: Number): BigInteger = when (number) {
        is BigInteger -> number
        else -> toBigDecimalExact(number).toBigIntegerExact()
    }

    /** Every finite binary floating-point value has an exact decimal form; NaN and infinity throw NumberFormatException. */
    fun toBigDecimalExact(number: Number): BigDecimal = when (number) {
        is BigDecimal -> number
        is BigInteger -> BigDecimal(number)
        is Byte, is Short, is Int, is Long, is AtomicInteger, is AtomicLong -> BigDecimal.valueOf(number.toLong())
        is Float, is Double -> BigDecimal(number.toDouble())
        else -> throw ArithmeticException("No exact conversion of ${number.javaClass.name} $number")
    }
}
