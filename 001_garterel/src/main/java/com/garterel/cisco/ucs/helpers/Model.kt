/*
 * Holds a model's minimum and scaled slot counts as two integers.
 */
package com.garterel.cisco.ucs.helpers

data class Model(val minSlots: Int, val scaledSlots: Int)
