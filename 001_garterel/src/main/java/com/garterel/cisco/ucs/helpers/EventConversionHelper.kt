package com.garterel.cisco.ucs.helpers

import com.garterel.cisco.ucs.CiscoUcsDataCollector
import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.ExUnoEvent
import com.garterel.exuno.result.IResourceEvent
import com.google.gson.JsonObject
import java.text.ParseException
import java.text.SimpleDateFormat

/**
 * A utility class for converting json elements to exuno events.
 */
class EventConversionHelper {

    /**
     * SimpleDateFormat keeps parse state, so one instance of this class should not convert events
     * from several threads at once. The pattern has no zone, so times are read in the JVM default
     * zone.
     */
    private val DATE_FORMATTER: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

    /**
     * Converts a list of faults in the form of JsonObjects to a list of corresponding faults in the form of ExUnoEvents.
     * [host] is the host that data was collected on.
     * [resourceType] is the type of resource that is associated with the events.
     * [faults] is the list of faults in the form of JsonObjects to convert.
     *
     * @return A list of [ExUnoEvent] objects corresponding to the list of [faults].
     */
    fun convertToExUnoEvents(host: String, resourceType: String, faults: List<JsonObject>): List<ExUnoEvent> {

        val exUnoEvents = ArrayList<ExUnoEvent>()
        for (fault in faults) {
            convertToExUnoEvent(host, exUnoEvents, fault, resourceType)
        }

        return exUnoEvents
    }

    /**
     * Converts [fault] to [ExUnoEvent] and adds it to [exUnoEvents].
     * If [fault] is "cleared" it will not be added to [exUnoEvents].
     * [host] is the host that data was collected on.
     * [exUnoEvents] is the list that [fault] will be added to based on its status.
     * [fault] is the json object that represents the fault data to convert to [ExUnoEvent].
     * [resourceType] is the type of resource that is associated with the event.
     */
    private fun convertToExUnoEvent(host: String, exUnoEvents: MutableList<ExUnoEvent>, fault: JsonObject, resourceType: String) {

        // A fault without a severity is skipped silently, as are cleared faults below.
        val severity = fault.get("severity")?.asString ?: return
        if (severity.equals("cleared", true)) {
            //  We do not handle cleared events
            return
        }

        val event = try {
            // This return leaves the whole function, so a fault without a type is dropped rather
            // than logged.
            val faultType = fault.get("type")?.asString ?: return
            CiscoUcsDataCollector.COLLECTION_RESULT_DEFINITION.toEvent(resourceType, faultType, calculateMessage(host, fault))
        } catch (e: DefinitionNotFoundException) {
            ExUnoLogger.warn(e.message, e)
            return
        }

        // parse reads only a leading match of the pattern, so text after the milliseconds is
        // ignored. A fault without a readable creation time is dropped alone.
        try {
            event.withTimestamp(DATE_FORMATTER.parse(fault.get("created")?.asString ?: ""))
        } catch (e: ParseException) {
            ExUnoLogger.warn(e.message, e)
            return
        }

        event.severity = severityToLevel(severity)

        exUnoEvents.add(event)
    }

    /**
     * Calculates the message for the event.
     * [host] is the host that data was collected on.
     * [fault] is the JsonObject containing the fault information that can be used to create the message.
     *
     * @return A string message for the event.
     */

    private fun calculateMessage(host: String, fault: JsonObject): String {

        val rule = fault.get("rule")?.asString ?: ""
        val description = fault.get("descr")?.asString ?: ""
        // The first character is dropped and the rest is read as an integer, e.g. "F0283" becomes
        // 283. A missing code shows as "null" in the message.
        val code = fault.get("code")?.asString?.substring(1)?.toInt()

        return "Host: [$host] Rule: [$rule], Description: [$description], Error code: [$code]"
    }

    /**
     * Converts a [severity] to its corresponding [IResourceEvent.Severity].
     *
     * @return The converted [IResourceEvent.Severity].
     */
    private fun severityToLevel(severity: String) : IResourceEvent.Severity {

        // Matching is case-insensitive. Any unlisted severity, such as "info", becomes INFO.
        return when(severity.toLowerCase()) {
            "major" -> { IResourceEvent.Severity.SERIOUS }
            "minor" -> { IResourceEvent.Severity.WARNING }
            "warning" -> { IResourceEvent.Severity.WARNING }
            "critical" -> { IResourceEvent.Severity.CRITICAL }
            else -> { IResourceEvent.Severity.INFO }
        }
    }

}
