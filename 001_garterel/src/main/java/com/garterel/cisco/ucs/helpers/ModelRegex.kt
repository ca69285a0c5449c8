/*
 * Pairs a model-name regex, held as a string, with two slot counts.
 */
package com.garterel.cisco.ucs.helpers

data class ModelRegex(val regex: String, val minSlots: Int, val scaledSlots: Int)
