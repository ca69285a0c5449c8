/*
 * Gathers resources from several UCS domain hosts in parallel, giving each host its own Job and
 * fixed thread pool. prepareCoroutineObjectsPerHost must run first; startWorkInCoroutines then
 * asks every host, each on its own pool, to start one async task per enabled resource definition.
 * retrieveResourcesViaCoroutines awaits those tasks host by host, adds each host's domain resource
 * and finally cancels every host Job, which closes that host's pool.
 */
package com.garterel.cisco.ucs.helpers

import com.garterel.cisco.ucs.CiscoUcsConnectionInfo
import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.CiscoUcsDataCollector
import com.garterel.cisco.ucs.client.IClient
import com.garterel.cisco.ucs.definitions.resources.UcsCentralResourceDefinition
import com.garterel.cisco.ucs.definitions.resources.UcsDomainResourceDefinition
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.common.ExUnoTimer
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.ExUnoResource
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

object CollectionHelper {

    /**
     * The !! makes first use of this object fail if the setting is absent.
     */
    private val MAX_CONNECTIONS_PER_HOST = CiscoUcsConnectionInfo.getInt(CiscoUcsConstants.MAX_CONNECTIONS_PER_HOST)!!
    /**
     * Computed once: every definition holder except the domain and central ones, which are
     * supplied through domainMap rather than retrieved per host.
     */
    private val NON_CENTRAL_OR_DOMAIN_DEFINITIONS = CiscoUcsDataCollector.RESOURCE_DEFINITION_HOLDERS.filterNot { listOf<String>(UcsDomainResourceDefinition.DEFINITION.type, UcsCentralResourceDefinition.DEFINITION.type).contains(it.DEFINITION.type) }

    /**
     * Retrieves the resources of every host in [domainMap] by running the retrieval for each resource definition
     * inside a separate coroutine context for each host.
     * The resources of each host are combined with that host's domain resource from [domainMap] and returned as a single list.
     *
     * A host that returns no resources is left out entirely, unless unreachable UCS Managers are to be discovered;
     * in that case only its domain resource is returned.
     */
    fun retrieveResourcesViaCoroutines(domainMap: Map<String, ExUnoResource>, client: IClient): List<ExUnoResource> {
        val timerMessage = "Threaded resource retrieval"
        // The same message string is the timer key read back by logSecondsSince in the finally
        // block.
        ExUnoTimer.captureTime(timerMessage)

        val domainIPs = domainMap.keys.toList()
        val hostIpToCoroutinePair = prepareCoroutineObjectsPerHost(domainIPs)
        val discoverUnreachableUCSM = CiscoUcsConnectionInfo.getBoolean(CiscoUcsConstants.DISCOVER_UNREACHABLE_UCSM)

        val resultResources = try {
            val deferredForEachHost = this.startWorkInCoroutines(hostIpToCoroutinePair, client)

            // mutableMapOf keeps insertion order, so the result lists hosts in the order of
            // domainMap's keys.
            hostIpToCoroutinePair.map { (hostIP, coroutine) ->
                runBlocking(coroutine.second) {
                    // Never null, because startWorkInCoroutines returns an entry for every key of
                    // hostIpToCoroutinePair.
                    val resourcesPerDefinition = deferredForEachHost[hostIP]!!.map { it.await() }

                    val hostResources = resourcesPerDefinition.flatten()

                    val newResources: List<ExUnoResource>
                    // A host whose cookie retrieval fails yields no deferreds, so hostResources is
                    // empty and the host is dropped here.
                    if (hostResources.isEmpty() && !discoverUnreachableUCSM) {
                        ExUnoLogger.debug("Filtering unreachable UCSM (${hostIP}) from collection result")
                        newResources = listOf()
                    }
                    else {
                        // The domain resource is appended after the host's own resources.
                        newResources = hostResources + domainMap[hostIP]!!
                    }
                    newResources
                }
            }.flatten()
        }
        finally {
            // Runs even when an await throws; cancelling a host Job completes it, and the
            // completion handler then closes that host's pool.
            hostIpToCoroutinePair.values.forEach { it.first.cancel() }
            ExUnoTimer.logSecondsSince(timerMessage)
        }

        return resultResources
    }

    private fun prepareCoroutineObjectsPerHost(domainIPs: List<String>): Map<String, Pair<Job, CoroutineContext>> {
        val hostIpToCoroutinePair = mutableMapOf<String, Pair<Job, CoroutineContext>>()

        domainIPs.map {
            // A standalone Job per host, with no parent, so each host's pool can be closed
            // independently.
            val job = Job()
            ExUnoLogger.debug("Creating a ${CoroutineContext::class.java.simpleName} for Domain IP [${it}] that allows a maximum of [$MAX_CONNECTIONS_PER_HOST] simultaneous connections")

            // For example, MAX_CONNECTIONS_PER_HOST of 4 gives a pool of 5 threads for this host.
            hostIpToCoroutinePair[it] = job to newFixedThreadPoolContext(
                    nThreads = 1 + MAX_CONNECTIONS_PER_HOST,
                    name = "cisco_ucs_coroutine_context_for_" + it,
                    parent = job)
        }

        return hostIpToCoroutinePair
    }

    /**
     * A pool of [nThreads] threads with [parent] as the Job of what starts in it; the pool is closed,
     * ending its threads, when [parent] is cancelled.
     */
    private fun newFixedThreadPoolContext(nThreads: Int, name: String, parent: Job): CoroutineContext =
            kotlinx.coroutines.newFixedThreadPoolContext(nThreads, name).also { pool -> parent.invokeOnCompletion { pool.close() } } + parent

    private fun startWorkInCoroutines(hostIpToCoroutinePair: Map<String, Pair<Job, CoroutineContext>>, client: IClient): Map<String, List<Deferred<List<ExUnoResource>>>> {
        val launchingCoroutineForWorker = Job()

        try {
            // One launching thread per host, raised to 1 for an empty map because a fixed pool
            // needs at least one thread.
            return runBlocking(newFixedThreadPoolContext(nThreads = hostIpToCoroutinePair.keys.size.coerceAtLeast(1), name = "context_for_starting_retrieval_from_each_host", parent = launchingCoroutineForWorker)) {
                // Awaits only the lists of Deferreds, so this returns once every host has started
                // its work, not when retrieval is done.
                hostIpToCoroutinePair.map { it.key to async(it.value.second) { retrieveResourcesFromHost(client, it) } }.map { it.first to it.second.await() }.toMap()
            }
        }
        finally {
            // Closes the launching pool through its completion handler.
            launchingCoroutineForWorker.cancel()
        }
    }


    private fun retrieveResourcesFromHost(client: IClient, hostEntry: Map.Entry<String, Pair<Job, CoroutineContext>>): List<Deferred<List<ExUnoResource>>> {
        try {

            // A non-empty problem string or an ExUnoException makes the host contribute no work at
            // all.
            if(client.getCookieRetrievalProblem(hostEntry.key, CiscoUcsConstants.ENDPOINTS.ucsm).isNotEmpty()) return listOf()
        }
        catch (e: ExUnoException) { return listOf() }

        // The setting is a comma-separated list, for example "a, b" becomes ["a", "b"].
        val turnedOffResources = CiscoUcsConnectionInfo.getValue(CiscoUcsConstants.TURNED_OFF_RESOURCES)?.split(",")?.map { it.trim() }  ?: listOf("")
        if(turnedOffResources.any()) ExUnoLogger.debug("Collection will not return resources of kind(s): $turnedOffResources")
        val resourceDefinitionHolders = NON_CENTRAL_OR_DOMAIN_DEFINITIONS.filterNot { turnedOffResources.contains(it.DEFINITION.type) }

        return resourceDefinitionHolders.map {
            // The host context carries the host Job, so each async is that Job's child and
            // cancelling the host Job cancels any still running.
            GlobalScope.async (hostEntry.value.second) { ResourceHelper.getResourcesForDefinition(hostEntry.key, client, it) }
        }
    }
}
