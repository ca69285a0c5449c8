// Stand-in for the maker's reprlib: short unambiguous text forms of values for log messages.
package com.garterel.reprlib

object Repr {
    /** Strings quoted with escapes, collections and maps element by element, anything else by toString. */
    @JvmStatic
    fun repr(value: Any?): String = when (value) {
        null -> "null"
        is CharSequence -> "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t") + "\""
        is Map<*, *> -> value.entries.joinToString(", ", "{", "}") { repr(it.key) + ": " + repr(it.value) }
        is Iterable<*> -> value.joinToString(", ", "[", "]") { repr(it) }
        is Array<*> -> repr(value.asList())
        else -> value.toString()
    }

    /** A count with the noun, e.g. "1 resource" or "3 resources". */
    @JvmStatic
    fun repr(values: Collection<*>, noun: String): String = "${values.size} $noun${if (values.size == 1) "" else "s"}"
}

fun Any?.repr(): String = Repr.repr(this)
