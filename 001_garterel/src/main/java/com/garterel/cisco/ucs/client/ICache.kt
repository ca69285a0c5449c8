/*
 * A store of Gson JsonObject values keyed by strings, where get may return null.
 */
package com.garterel.cisco.ucs.client

import com.google.gson.JsonObject

interface ICache {
    fun containsKey(key: String): Boolean
    fun set(cacheKey: String, value: JsonObject)
    fun get(cacheKey: String): JsonObject?
}
