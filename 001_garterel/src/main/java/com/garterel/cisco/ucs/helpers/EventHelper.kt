package com.garterel.cisco.ucs.helpers

import com.garterel.cisco.ucs.CiscoUcsConnectionInfo
import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.CiscoUcsDataCollector
import com.garterel.cisco.ucs.client.IClient
import com.garterel.exuno.common.ExUnoTimer
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoEvent
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IMetric
import com.garterel.exuno.result.IResource
import com.garterel.jason.Jason
import com.google.gson.JsonObject

/**
 * This object contains all the logic needed to collect, parse, convert and add events to a [CiscoUcsDataCollector]
 * [ExUnoCollectionResult]. It is completely stateless since all results are conversions of all of the state is passed
 * as parameters.
 */
object EventHelper {

    private val DN = CiscoUcsConstants.METRIC_TYPES.DN.toString()
    private val EVENTS_CLASS = CiscoUcsConstants.IN_CLASSES.EVENTS
    private val EVENT_CLASS_JSON_KEY = "configScope|outConfigs|$EVENTS_CLASS"
    private val EVENT_COUNT = CiscoUcsConstants.METRIC_TYPES.EVENT_COUNT.toString()
    private val HOST = CiscoUcsConstants.METRIC_TYPES.HOST.toString()
    private val TIMER_MESSAGE = "Adding Events"

    private val EVENT_CONVERSION_HELPER = EventConversionHelper()

    /**
     * Orchestrates all the behavior to collect, parse, convert and add events to a collection result and aggregate
     * a metric that gives the number of events per resource.
     * @param hosts [List] of [String]
     * @param client [IClient]
     * @param resourceCollection [ExUnoCollectionResult]
     */
    fun addEventsAndCountMetric(hosts: List<String>, client: IClient, resourceCollection: ExUnoCollectionResult)
    {
        val hostToDnToEventList = getHostToDnToEventList(hosts, client)

        // The timer starts after the client calls, so the logged time covers only attaching events
        // and counting them.
        ExUnoTimer.captureTime(TIMER_MESSAGE)
        addEventsIfAble(hostToDnToEventList, resourceCollection)
        // Must run after events are attached, since each count is the size of the resource's event
        // list at this point.
        addEventCounts(resourceCollection)
        ExUnoTimer.logSecondsSince(TIMER_MESSAGE)
    }

    /**
     * Cycle through a [ExUnoCollectionResult] and count all of the [ExUnoEvent]s are attached to
     * each resource. Creates then attaches a [IMetric] to that [IResource].
     * @param resourceCollection [ExUnoCollectionResult]
     */
    private fun addEventCounts(resourceCollection: ExUnoCollectionResult)
    {
        resourceCollection.resources.forEach {
            val exResource = it as ExUnoResource
            exResource.addMetric(CiscoUcsDataCollector.COLLECTION_RESULT_DEFINITION.toMetric(exResource.type, EVENT_COUNT, exResource.events.size))
        }
    }

    /**
     * This method attempts to add individual [ExUnoEvent]s to the passed in [ExUnoCollectionResult]. This method
     * will break if the number of events to be added will result in a collection with more than the max_events specified
     * in [CiscoUcsConnectionInfo]. It has no way of ranking events by which ones are the most important so it takes the
     * first N in order it finds them.
     * @param hostToDnToEventList Map<[String], Map<[String], [List]<[JsonObject]>>>
     * @param resourceCollection [ExUnoCollectionResult]
     */
    private fun addEventsIfAble(hostToDnToEventList: Map<String, Map<String, List<JsonObject>>>, resourceCollection: ExUnoCollectionResult)
    {
        var eventsAddedSoFar = 0

        // The running total is carried across hosts, so max_events caps the whole collection
        // rather than each host.
        hostToDnToEventList.forEach { (host, dnToEventList) ->
            val dnToResourceMap = createDnToResourceMapForHost(resourceCollection, host)
            dnToEventList.forEach { (eventDn, eventList) ->
                val latestMatchingResource = getLatestMatchingResource(dnToResourceMap, eventDn)
                if(latestMatchingResource != null)
                {
                    val type = latestMatchingResource.type
                    val exUnoEvents = EVENT_CONVERSION_HELPER.convertToExUnoEvents(host, type, eventList)
                    val addedEvents = tryAddEvents(eventsAddedSoFar, exUnoEvents, latestMatchingResource)
                    eventsAddedSoFar += addedEvents
                }
            }
        }
    }

    /**
     * Attempts to add the passed in [List] of [ExUnoEvent] to a [ExUnoCollectionResult]. Will not add
     * anything if the max_events has been reached or if collect_events is set to false in the ConnectionInfo.
     * @param eventsAddedSoFar [Int]
     * @param exUnoEvents [List]<[ExUnoEvent]>
     * @param latestMatchingResource [IResource]
     * @return Int
     */
    private fun tryAddEvents(eventsAddedSoFar: Int, exUnoEvents: List<ExUnoEvent>, latestMatchingResource: IResource): Int
    {
        // Throws if max_events is not set in the connection info.
        val maxEvents = CiscoUcsConnectionInfo.getInt("max_events")!!
        val toAddPlusAdded = exUnoEvents.size + eventsAddedSoFar

        // A batch is attached only if the new total does not exceed max_events, and is never
        // split. With max 100 and 95 added, a batch of 6 is skipped, but a later batch of 5 still
        // fits.
        if(toAddPlusAdded <= maxEvents && CiscoUcsConnectionInfo.getValue("collect_events")!!.toBoolean())
        {
            (latestMatchingResource as ExUnoResource).addEvents(exUnoEvents)
            ExUnoLogger.debug("Adding [${exUnoEvents.size}] events to the current total [$eventsAddedSoFar] of total known events.")
            return exUnoEvents.size
        }

        ExUnoLogger.debug("Did not add [${exUnoEvents.size}] events to the collection result since it would be larger than user specified amount [$maxEvents]")
        return 0
    }

    /**
     * Matches an event with its corresponding [IResource] by building up the event dn one slash chunk at a time and,
     * for each partial dn, looking for all resource dns contained in it. The match found for the longest partial dn is
     * returned, or null if no match is made.
     * @param dnToResourceMap [Map]<[String], [IResource]>
     * @param eventDn [String]
     * @return [IResource]?
     */
    private fun getLatestMatchingResource(dnToResourceMap: Map<String, IResource>, eventDn: String): IResource?
    {
        val eventDnChunks = eventDn.split("/")
        var partialEventDn = ""
        var latestMatchingResource: IResource? = null
        for(i in eventDnChunks.indices)
        {
            partialEventDn += if(i == 0) eventDnChunks[0] else "/${eventDnChunks[i]}"
            // Matching uses contains, not a prefix test, so a resource dn can match anywhere in
            // the partial dn. Each longer prefix that finds a match replaces the earlier result.
            val entry = dnToResourceMap.filter { partialEventDn.contains(it.key) }.entries.maxByOrNull { it.key.length }
            // The longest String key matching the event Dn is most likely the correct resource.
            if(entry != null)
            {
                latestMatchingResource = entry.value
            }
        }
        return latestMatchingResource
    }

    /**
     * Creates a map of dn to [IResource] by filtering all resources for a particular host. There is not way to correlate
     * both the dn and host of an [IResource] with an event so it must be done in two parts like this.
     * @param resourceCollection [ExUnoCollectionResult]
     * @param host [String]
     * @return Map<[String], [IResource>]
     */
    private fun createDnToResourceMapForHost(resourceCollection: ExUnoCollectionResult, host: String): Map<String, IResource>
    {
        // Resources without a host match or without a dn metric are left out. If two resources
        // share a dn, the later one wins.
        return resourceCollection.resources.filter { it.getMetric(HOST)?.stringValue == host && it.hasMetric(DN) }.associateBy { it.getMetric(DN)!!.stringValue }
    }

    /**
     * Gathers events for all domain hosts and, if configured, the UCS Central host and creates a map of events by
     * abbreviated dn for each host.
     * @param hosts [List]<[String]>
     * @param client [IClient]
     * @return Map<[String], Map<[String], [List]<[JsonObject]>>>
     */
    private fun getHostToDnToEventList(
            hosts: List<String>,
            client: IClient): Map<String, Map<String, List<JsonObject>>>
    {
        // Central events are appended after the domain hosts. If the central host equals a domain
        // host, toMap keeps the central entry.
        return (getEventsFromDomainHosts(hosts, client) +
                getEventsFromCentral(client)).map { Pair(it.first, dnToEventList(it.second)) }.toMap()
    }

    /**
     * Given a [List] of all available domain hostnames, this method collects events from them and associates all events
     * that come from that host with that host.
     * @param hosts [List]<[String]>
     * @param client [IClient]
     * @return [List]<[Pair]<[String], [List]<[JsonObject]>>>
     */
    private fun getEventsFromDomainHosts(
            hosts: List<String>,
            client: IClient): List<Pair<String, List<JsonObject>>>
    {
        return hosts.map {
            // One client call per host, in the order of the list.
            Pair(it, Jason.digForArray(client.call(it, EVENTS_CLASS), EVENT_CLASS_JSON_KEY))
        }
    }

    /**
     * Collects events for the UCS Central host.
     * @param client [IClient]
     * @return [List]<[Pair]<[String], [List]<[JsonObject]>>>
     */
    private fun getEventsFromCentral(client: IClient): List<Pair<String, List<JsonObject>>>
    {
        return if(client.ENDPOINT_FOR_HOST_FROM_CONNECTION_INFO == CiscoUcsConstants.ENDPOINTS.central)
        {
            // Central events are keyed by the connection-info host, which throws if it is unset.
            val host = CiscoUcsConnectionInfo.getValue("host")!!
            listOf( Pair(
                    host,
                    adjustCentralEventsList(Jason.digForArray(client.callCentral(EVENTS_CLASS), EVENT_CLASS_JSON_KEY))
                    ))
        } else
            emptyList()
    }

    /**
     * Returns a [Map] that perfectly maps an event dn to the [List] of events that was associated with it.
     * @param events [List]<[JsonObject]>
     * @return Map<[String], [List]<[JsonObject]>>
     */
    private fun dnToEventList(events: List<JsonObject>): Map<String, List<JsonObject>>
    {
        // A linked map keeps events in first-seen order, which decides which batches fit under
        // max_events.
        val dnToEvents = linkedMapOf<String, MutableList<JsonObject>>()

        events.asSequence().filter{ it.has(DN) }.forEach {
            // Events are grouped by the part of their dn before "/fault". For example,
            // "sys/chassis-1/fault-F1" groups under "sys/chassis-1". A dn without "/fault" is used
            // whole.
            val key = it[DN].asString!!.split("/fault").first()
            dnToEvents.getOrPut(key) { mutableListOf() }.add(it)
        }
        return dnToEvents.toMap()
    }

    /**
     * Adjust the resource identifier to allow joining of events from Central.sys-x
     * @param jsonObjects [List]<[JsonObject]>
     * @return [List]<[JsonObject]>
     */
    private fun adjustCentralEventsList(jsonObjects: List<JsonObject>): List<JsonObject> {
        return jsonObjects.map {
            // A missing dn becomes "" and the object is returned unchanged.
            var dn = it["dn"]?.asString ?: ""

            // Every dn under "sys/" collapses to "sys". The JsonObjects are changed in place and
            // also returned.
            if(dn.startsWith("sys/")) {
                it.addProperty("dn", "sys")
            }
            else if(dn.startsWith("extpol/reg/clients/client-")) {
                // "extpol/reg/clients/client-1007" takes chunk 3, "client-1007", then the text
                // after its last "-", giving "compute/sys-1007".
                dn = dn.split("/")[3].split("-").last()
                dn = "compute/sys-${dn}"
                it.addProperty("dn", dn)
            }

            it
        }
    }
}
