// Stand-in for the maker's pendant library: Vert.x JSON taken as the root of a pendant document.
package com.garterel.pendant.vertx

import com.garterel.pendant.JsonArray
import com.garterel.pendant.JsonObject

fun io.vertx.core.json.JsonObject.asDocumentRoot(): JsonObject = JsonObject(this)

fun io.vertx.core.json.JsonArray.asDocumentRoot(): JsonArray = JsonArray(this)
