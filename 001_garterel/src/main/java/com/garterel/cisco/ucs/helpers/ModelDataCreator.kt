/*
 * Builds two fixed slot-size tables for blade models, one keyed by exact model name and one of
 * name regexes; each call returns a new collection.
 */
package com.garterel.cisco.ucs.helpers

object ModelDataCreator {

    fun createBladeModelSizes(): Map<String, Model> {

       // Only the three UCSB-EX-M4 entries have differing counts, minSlots 2 and scaledSlots 4;
       // every other entry repeats one value.
       return mapOf(
               "B230-BASE-M2"   to Model(1,1),
               "B440-BASE-M2"   to Model(2,2),
               "N20-B6625-1"    to Model(1,1),
               "N20-B6625-2"    to Model(2,2),
               "UCSB-B200-M3"   to Model(1,1),
               "UCSB-B200-M4"   to Model(1,1),
               "UCSB-B22-M3"    to Model(1,1),
               "UCSB-B420-M3"   to Model(2,2),
               "UCSB-B420-M4"   to Model(2,2),
               "UCSB-EX-M4-1"   to Model(2,4),
               "UCSB-EX-M4-2"   to Model(2,4),
               "UCSB-EX-M4-3"   to Model(2,4),
               "UCSC-C3K-M4SRB" to Model(1,1),
               "UCSC-C3X60-SVRNB" to Model(1,1)
       )
    }

    fun createBladeModelRegexSizes(): List<ModelRegex> {
        // The patterns mirror the exact map, e.g. "UCSB-EX-M4-2" matches "^.*?-EX-.*?" and gets 2
        // and 4.
        return listOf(
                ModelRegex("^B230.*?$",1,1),
                ModelRegex("^B440.*?$", 2,2),
                ModelRegex("^.*?B200-.*?$", 1,1),
                ModelRegex("^.*?B22-.*?$", 1,1),
                ModelRegex("^.*?B420.*?$", 2,2),
                ModelRegex("^.*?-EX-.*?",2,4),
                ModelRegex("^.*?-C3.*?$", 1,1)
        )
    }
}
