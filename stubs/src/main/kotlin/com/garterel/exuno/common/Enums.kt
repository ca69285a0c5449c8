// Stand-in for the platform SDK's enumerations (units, categories, metric classes, data types, error kinds, dates).
package com.garterel.exuno.common

enum class ExUnoUnit {
    AMPERES, BITS, BYTES, CELSIUS, CORES, DAYS, ERRORS, GIGABITS_PER_SECOND, MBS, MEBIBYTES, MEGAHERTZ, PACKETS,
    PERCENT, ROTATIONS_PER_MINUTE, SECONDS, UNITLESS, VOLTS, WATTS
}

enum class ExUnoCategory { CAPACITY, DETAILS, DISK, NETWORK, PERFORMANCE, STATUS, UNCATEGORIZED }

enum class ExUnoMetricClass { METRIC, PROPERTY, KEY }

enum class ExUnoDataType { STRING, ENUM, COUNTER, INTEGER, FLOAT, BOOLEAN }

enum class ExUnoErrorCategory { AUTHENTICATION, CONNECTIVITY, DEPENDENCIES, COLLECTION_ISSUES }

enum class ExUnoErrorSeverity { STANDARD, CRITICAL }

enum class ExUnoRelationshipReferenceType { NONE, IDENTIFIER, REFERENCE_TO_PARENT, REFERENCE_TO_CHILD, REFERENCE_TO_COMPANION }

object ExUnoDate {
    /** Points in time relative to now that a timestamp setting may take. */
    enum class Time { ONE_DAY_AGO }
}
