/*
 * Checks Jason's lookups along "|"-separated key paths over one fixed Gson tree. It also checks
 * what each dig function gives when the path ends at the wrong kind of value, at JSON null or at
 * nothing.
 */
package com.garterel.jason

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class JasonTest {
    /**
     * The tree has an object ("one"), a string ("text"), a number array ("nums"), JSON null
     * ("nothing") and an array of objects ("arr"), so every fallback can be tried here.
     */
    private val json = JsonParser.parseString("""
        {"a": {"b": {"list": [{"id": 1}, {"id": 2}], "one": {"id": 3}, "text": "x", "nums": [1, 2], "nothing": null},
               "arr": [{"b": {"one": {"id": 4}}}]}}""").asJsonObject

    @Test
    fun `digging a pipe path gives arrays, single objects as one-element lists, and nothing for other values`() {
        assertEquals(listOf(1, 2), Jason.digForArray(json, "a|b|list").map { it["id"].asInt })
        // A single object at the path's end comes back as a one-element list.
        assertEquals(listOf(3), Jason.digForArray(json, "a|b|one").map { it["id"].asInt })
        assertEquals(emptyList<JsonObject>(), Jason.digForArray(json, "a|b|text"))
        assertEquals(emptyList<JsonObject>(), Jason.digForArray(json, "a|missing|list"))
        // Descent passes only through objects, never into an array.
        assertNull(Jason.digForElement(json, "a|arr|b|one"))
    }

    @Test
    fun `objects, primitives and elements fall back the documented way`() {
        assertEquals(3, Jason.digForObject(json, "a|b|one")["id"].asInt)
        // For a primitive or a missing key, digForObject gives an empty object rather than null.
        assertTrue(Jason.digForObject(json, "a|b|text").entrySet().isEmpty())
        assertTrue(Jason.digForObject(json, "a|b|gone").entrySet().isEmpty())
        assertEquals("x", Jason.digForPrimitive(json, "a|b|text")!!.asString)
        assertNull(Jason.digForPrimitive(json, "a|b|one"))
        assertEquals(listOf(1, 2), Jason.digForPrimitiveArray(json, "a|b|nums").map { it.asInt })
        // A lone primitive is wrapped as a one-element list, just as a single object is.
        assertEquals(listOf("x"), Jason.digForPrimitiveArray(json, "a|b|text").map { it.asString })
        // JSON null comes back as JsonNull.INSTANCE itself, not Kotlin null.
        assertEquals(JsonNull.INSTANCE, Jason.digForElement(json, "a|b|nothing"))
    }
}
