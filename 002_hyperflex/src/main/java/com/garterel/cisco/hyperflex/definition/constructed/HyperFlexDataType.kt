package com.garterel.cisco.hyperflex.definition.constructed

/**
 * These represent methods in which HyperFlex data can be altered.
 *
 * [StringToBoolean] - Cisco returns values like ONLINE/OFFLINE as strings. Instead, we want to
 *                     display that as a boolean since it's a on or off type of value.
 */
sealed class HyperFlexDataType {
    object String : HyperFlexDataType()
    object Integer : HyperFlexDataType()
    object Float : HyperFlexDataType()
    object Boolean : HyperFlexDataType()
    object Counter : HyperFlexDataType()
    object EntityRefObjectToCommaSeparatedString : HyperFlexDataType()
    /**
     * This is a class, not an object, because each use carries its own trueValue: the string that
     * is read as true.
     */
    class StringToBoolean(val trueValue: kotlin.String) : HyperFlexDataType()
    object StringToInt : HyperFlexDataType()
}
