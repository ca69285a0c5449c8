package com.garterel.cisco.ucs.client

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.github.kittinunf.fuel.core.Request
import com.google.gson.JsonObject

/**
 * The Cisco Cache
 *
 * @constructor Init set up
 */
class Cache: ICache {

    companion object {

        /**
         * Get cache key
         *
         * @param request The fuel Request object
         * @param inClass The Cisco UCS in class
         *
         * @return String representing the cache key
         */
        fun getCacheKey(
            request: Request,
            inClass: CiscoUcsConstants.IN_CLASSES
        ): String {
            // Only the host goes into the key, so requests differing in scheme, port, path or
            // query share one entry per class.
            val hostname = request.url.host

            return "${hostname}_$inClass"
        }
    }


    /**
     * Entries are only added or overwritten here, never removed.
     */
    private val callCache: MutableMap<String, JsonObject> = mutableMapOf()

    override fun containsKey(key: String) :Boolean{
        return callCache.containsKey(key)
    }

    override fun get(cacheKey: String): JsonObject? {
        return callCache[cacheKey]
    }

    override fun set(cacheKey: String, value: JsonObject) {
        // A second set for the same key replaces the earlier value.
        callCache[cacheKey] = value
    }


}
