// Stand-in for the maker's pendant library: JSON documents over Vert.x JSON, dug by key paths, with typed reads
// that throw JsonException on a missing key or a value of another type.
package com.garterel.pendant

import io.vertx.core.json.JsonArray as VertxJsonArray
import io.vertx.core.json.JsonObject as VertxJsonObject

class JsonException(message: String) : Exception(message)

/** A value found at [path] of a document. */
class JsonValue(private val value: Any?, private val path: List<String>) {
    private fun wrongType(expected: String): Nothing =
        throw JsonException("Expected $expected at ${path.joinToString("|")}, found ${value?.javaClass?.simpleName ?: "null"}")

    fun asString(): String = value as? String ?: wrongType("a string")

    fun asBoolean(): Boolean = value as? Boolean ?: wrongType("a boolean")

    /** An integral number as JSON gave it (Int, Long or BigInteger). */
    fun asInteger(): Number = when (value) {
        is Int, is Long, is java.math.BigInteger -> value as Number
        else -> wrongType("an integer")
    }

    fun asFloat(): Number = (value as? Number)?.toDouble() ?: wrongType("a number")

    fun asJsonObject(): JsonObject = (value as? VertxJsonObject)?.let { JsonObject(it, path) } ?: wrongType("an object")

    fun asJsonArray(): JsonArray = (value as? VertxJsonArray)?.let { JsonArray(it, path) } ?: wrongType("an array")
}

/** A JSON object: dug by key paths and iterated as (key, value) pairs. */
class JsonObject(private val json: VertxJsonObject, private val path: List<String> = listOf()) : Iterable<Pair<String, JsonValue>> {
    fun dig(key: String): JsonValue = dig(listOf(key))

    /** Each element of [path] is one key, taken as it is (dots and all). */
    fun dig(path: List<String>): JsonValue {
        var current: Any? = json
        path.forEachIndexed { index, key ->
            val parent = current as? VertxJsonObject
                ?: throw JsonException("No object at ${(this.path + path.take(index)).joinToString("|")} to find ${key} in")
            if (!parent.containsKey(key)) throw JsonException("Missing key ${(this.path + path.take(index + 1)).joinToString("|")}")
            current = parent.getValue(key)
        }
        return JsonValue(current, this.path + path)
    }

    override fun iterator(): Iterator<Pair<String, JsonValue>> =
        json.fieldNames().map { it to JsonValue(json.getValue(it), path + it) }.iterator()

    override fun toString(): String = json.encode()
}

/** A JSON array: iterated as its values. */
class JsonArray(private val json: VertxJsonArray, private val path: List<String> = listOf()) : Iterable<JsonValue> {
    override fun iterator(): Iterator<JsonValue> =
        json.mapIndexed { index, value -> JsonValue(value, path + "[$index]") }.iterator()
}
