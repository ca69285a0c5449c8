package com.garterel.jason

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * Singleton to dig for deeply nested values in JSON payloads
 */
object Jason {
    /**
     * Digs for an array of JSON objects
     *
     * If the value found is neither an array nor a JSON object, an empty list is returned.
     *
     * Note that if the keys path leads to a non-array JSON element,
     * it is still handled gracefully by returning a list with that one JSON object.
     *
     * @param jsonObject The `JsonObject` to search
     * @param key        The key that contains the deeply nested array of json objects, with pipes separating each object level.
     *
     * @return An array of JsonObjects that can be safely iterated through.
     */
    @Deprecated(
            "Jason's JSON functions have been deprecated in favor of Excavator. " +
            "Use Excavator's digArray<JsonObject>() method.",
            ReplaceWith(
                    "jsonObject.digArray<JsonObject>(key.split(\"|\"))",
                    "com.garterel.excavator.digArray"
            )
    )
    fun digForArray(jsonObject: JsonObject, key: String): List<JsonObject> {
        val jsonElement = digForElement(jsonObject, key)
        if (jsonElement != null) {
            return if (jsonElement.isJsonArray) {
                // Every array element must be a JSON object, or asJsonObject throws and the whole
                // call fails instead of skipping that element.
                convertJsonArrayToListOfJsonObject(jsonElement.asJsonArray)
            } else if (jsonElement.isJsonObject) {
                listOf(jsonElement.asJsonObject)
            } else {
                emptyList()
            }
        }
        return emptyList()
    }

    @Deprecated(
            "Jason's JSON functions have been deprecated in favor of Excavator. " +
            "Use Excavator's digArray() method with the type you expect."
    )
    /**
     * Mirrors digForArray for primitives: a lone primitive becomes a one-element list, and a null,
     * object or missing path gives an empty list.
     */
    fun digForPrimitiveArray(jsonObject: JsonObject, key: String): List<JsonPrimitive> {
        val jsonElement: JsonElement? = digForElement(jsonObject, key)
        if (jsonElement != null) {
            return if (jsonElement.isJsonArray) {
                // Nested arrays, objects or JSON nulls inside the array make asJsonPrimitive throw
                // rather than being filtered out.
                convertJsonArrayToListOfJsonPrimitive(jsonElement.asJsonArray)
            } else if (jsonElement.isJsonPrimitive) {
                listOf(jsonElement.asJsonPrimitive)
            } else {
                emptyList()
            }
        }
        return emptyList()
    }

    /**
     * Digs for a single JSON object
     * <p>
     * If the value returned is not a JSON object as expected, an empty JSON object is returned.
     *
     * @param jsonObject The `JsonObject` to search
     * @param key        The key that contains the deeply nested JSON object, with pipes separating each object level.
     *
     * @return JsonObject
     */
    @Deprecated(
            "Jason's JSON functions have been deprecated in favor of Excavator. " +
            "Use Excavator's dig<JsonObject>() method.",
            ReplaceWith(
                    "jsonObject.dig<JsonObject>(key.split(\"|\"))",
                    "com.garterel.excavator.dig"
            )
    )
    fun digForObject(jsonObject: JsonObject, key: String): JsonObject {
        // A missing path falls back to an empty object, which passes the check below, so callers
        // get an empty object and never null.
        val jsonElement = digForElement(jsonObject, key) ?: JsonObject()
        return if (jsonElement.isJsonObject) {
            jsonElement.asJsonObject
        } else {
            JsonObject()
        }
    }

    @Deprecated(
            "Jason's JSON functions have been deprecated in favor of Excavator. " +
            "Use Excavator's dig() method with the type you expect."
    )
    fun digForPrimitive(jsonObject: JsonObject, key: String): JsonPrimitive? {
        // The fallback object is never a primitive, so a missing path returns null.
        val jsonElement = digForElement(jsonObject, key) ?: JsonObject()
        return if (jsonElement.isJsonPrimitive) {
            jsonElement.asJsonPrimitive
        } else {
            null
        }
    }


    /**
     * Digs for a single JSON element
     *
     * @param jsonObject The `JsonObject` to search
     * @param key        The key that contains the deeply nested JSON element, with pipes separating each subobject level
     *
     * @return JsonElement or null if no value is found
     */
    @Deprecated(
            "Jason's JSON functions have been deprecated in favor of Excavator. " +
            "Use Excavator's digElement() method.",
            ReplaceWith(
                    "jsonObject.digElement(key.split(\"|\"))",
                    "com.garterel.excavator.digElement"
            )
    )
    fun digForElement(jsonObject: JsonObject, key: String): JsonElement? {
        // Only the first segment is consumed per call and the rest is rejoined for recursion, e.g.
        // "a|b|c" reads "a", then digs "b|c" inside it.
        if (key.contains("|")) {
            val keys = key.split("|")
            // A leading pipe makes the first key an empty string, which is looked up literally.
            val firstKey = keys[0]
            // Descent only passes through objects, so an array or primitive partway along the path
            // yields null rather than an index lookup.
            return if (jsonObject.has(firstKey) && jsonObject.get(firstKey).isJsonObject) {
                val nestedJsonObject = jsonObject.getAsJsonObject(firstKey)
                digForElement(nestedJsonObject, reassembleStringWithPipes(keys))
            } else {
                null
            }
        } else {
            // A key whose value is JSON null still counts as present, so JsonNull is returned
            // rather than Kotlin null.
            return if (jsonObject.has(key)) {
                jsonObject.get(key)
            } else {
                null
            }
        }
    }

    /**
     * Method to join all items after the first one back together with pipes
     *
     * @param split List of strings after splitting on pipe
     * @return String of the remaining items, separated by pipes
     */
    private fun reassembleStringWithPipes(split: List<String>): String {
        // Only called after a pipe was found, so the split has at least two entries; "a|b|c" gives
        // "b|c", and "a|" gives the empty key "".
        return split.subList(1, split.size).joinToString("|")
    }

    /**
     * Convert an array of `JsonElement` to an array of `JsonObject`.
     *
     * @param jsonArray List starting off as array of `JsonElement`
     * @return List containing only `JsonObject` entries
     */
    private fun convertJsonArrayToListOfJsonObject(jsonArray: JsonArray): List<JsonObject> {
        return jsonArray.map { it.asJsonObject }
    }

    /**
     * Convert an array of `JsonElement` to an array of `JsonPrimitive`.
     *
     * @param jsonArray List starting off as array of `JsonElement`
     * @return List containing only `JsonPrimitive` entries
     */
    private fun convertJsonArrayToListOfJsonPrimitive(jsonArray: JsonArray): List<JsonPrimitive> {
        return jsonArray.map { it.asJsonPrimitive }
    }
}
