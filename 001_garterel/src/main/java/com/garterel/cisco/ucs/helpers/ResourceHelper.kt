/*
 * Turns JSON discovery responses fetched through an IClient into ExUnoResource lists for each
 * resource definition. getCentral and getResourcesForDefinition each fetch a discovery-class
 * response and hand it to makeResources, which digs object arrays out of the response, filters
 * them by definition and builds metrics and names through MetricHelper and the shared
 * ResourceNameHelper. getResourcesForDefinition then calls each non-discovery class and passes its
 * objects to addMetricsFromOtherCalls, which changes the already-built resources in place. A
 * chassis matches by a model regex, and every other resource matches by formatted distinguished
 * name. Each call is timed by passing one message string to captureTime and then to
 * logSecondsSince.
 */
package com.garterel.cisco.ucs.helpers

import com.garterel.cisco.ucs.CiscoUcsConnectionInfo
import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.CiscoUcsConstants.ENDPOINTS
import com.garterel.cisco.ucs.CiscoUcsConstants.IN_CLASSES
import com.garterel.cisco.ucs.CiscoUcsConstants.IN_CLASSES.CENTRAL_DISCOVERY
import com.garterel.cisco.ucs.CiscoUcsConstants.METRIC_TYPES
import com.garterel.cisco.ucs.client.IClient
import com.garterel.cisco.ucs.definitions.resources.ChassisDefinition
import com.garterel.cisco.ucs.definitions.resources.EthernetPortDefinition
import com.garterel.cisco.ucs.definitions.resources.IResourceDefinitionHolder
import com.garterel.cisco.ucs.definitions.resources.UcsCentralResourceDefinition
import com.garterel.cisco.ucs.definitions.resources.VhbaDefinition
import com.garterel.cisco.ucs.definitions.resources.VnicDefinition
import com.garterel.exuno.common.ExUnoTimer.captureTime
import com.garterel.exuno.common.ExUnoTimer.logSecondsSince
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.ExUnoResource
import com.garterel.jason.Jason
import com.garterel.kotluno.repr
import com.garterel.reprlib.repr
import com.google.gson.JsonObject

object ResourceHelper {
    /**
     * These distinguished-name metric types are used twice: to index existing resources and to
     * find the matching key in supplemental JSON objects. Their order decides which type is tried
     * first.
     */
    private val DN_METRIC_TYPES = arrayOf(
        CiscoUcsConstants.METRIC_TYPES.DN,
        CiscoUcsConstants.METRIC_TYPES.EQUIPMENT_DN
    ).map { it.toString() }
    private val HOST = METRIC_TYPES.HOST.toString()
    private val CONFIG_STATE = METRIC_TYPES.CONFIG_STATE.toString()

    /**
     * One instance is shared by every resource this object builds.
     */
    private val RESOURCE_NAME_HELPER = ResourceNameHelper()

    fun getCentral(client: IClient) : List<ExUnoResource> {
        // When the client's endpoint is ucsm, central discovery is skipped and an empty list is
        // returned without any call.
        if (client.ENDPOINT_FOR_HOST_FROM_CONNECTION_INFO == ENDPOINTS.ucsm) {
            return emptyList()
        }

        // The host is read from connection info rather than passed in, and the !! throws a
        // NullPointerException if HOST is unset.
        val host = CiscoUcsConnectionInfo.getValue(HOST)!!

        // The thread id and host make the message differ between threads and hosts. The identical
        // string must reach both captureTime and logSecondsSince.
        val timerMessage = "Discovering ${UcsCentralResourceDefinition.DEFINITION.typeLabel} resource - ${Thread.currentThread().id} - $host"
        captureTime(timerMessage)
        val resources = makeResources(
            jsonObject = client.callCentral(CENTRAL_DISCOVERY),
            discoveryClass = CENTRAL_DISCOVERY,
            resourceDefinition = UcsCentralResourceDefinition.DEFINITION,
            host = host
        )
        logSecondsSince(timerMessage)

        return resources
    }

    fun getResourcesForDefinition(
        host: String,
        client: IClient,
        resourceDefinitionHolder: IResourceDefinitionHolder
    ) : List<ExUnoResource> {
        // This mirrors getCentral: on a ucsm endpoint the central definition yields nothing. Every
        // other definition continues.
        if (client.ENDPOINT_FOR_HOST_FROM_CONNECTION_INFO == ENDPOINTS.ucsm
                && resourceDefinitionHolder.DEFINITION.type == UcsCentralResourceDefinition.DEFINITION.type) {
            return emptyList()
        }

        // A holder that reports no discovery class for this client produces an empty list, and no
        // call is made.
        val discoveryClass = resourceDefinitionHolder.getDiscoveryClass(client) ?: return emptyList()

        val timerMessage ="Discovering ${resourceDefinitionHolder.DEFINITION.typeLabel} resources - ${Thread.currentThread().id} - $host"
        captureTime(timerMessage)
        val resources = makeResources(
            jsonObject = client.call(host, discoveryClass),
            discoveryClass = discoveryClass,
            resourceDefinition = resourceDefinitionHolder.DEFINITION,
            host = host
        )
        logSecondsSince(timerMessage)

        // With no resources there is nothing to attach supplemental metrics to, so the extra calls
        // are skipped.
        if (resources.isEmpty()) return resources

        // Each non-discovery class costs one more call. Its objects skip
        // filterObjectsBasedOnFields, so supplemental vHBA or vNIC objects are not limited to the
        // applied config state.
        resourceDefinitionHolder.getNonDiscoveryClasses(client).forEach { inClass ->
            val addMetricMessage = "${resourceDefinitionHolder.DEFINITION.typeLabel} - Supplemental metrics from [$inClass] - ${Thread.currentThread().id} - $host"
            captureTime(addMetricMessage)
            addMetricsFromOtherCalls(
                jsonObjects = getUnfilteredJsonObjectsForDefinition(client.call(host, inClass), inClass),
                resourceDefinition = resourceDefinitionHolder.DEFINITION,
                resources = resources,
                inClass = inClass
            )
            logSecondsSince(addMetricMessage)
        }

        return resources
    }

    /**
     * @return [ExUnoResource]s
     */
    private fun makeResources(
        jsonObject: JsonObject,
        discoveryClass: IN_CLASSES,
        resourceDefinition: ResourceDefinition,
        host: String
    ) : List<ExUnoResource> {
        val jsonObjects = getJsonObjectsForDefinition(
            resourceDefinition,
            jsonObject,
            discoveryClass
        )

        // An object for which no name metric can be derived is dropped. The host and name metrics
        // are appended only after the name lookup, so that lookup sees just MetricHelper's
        // metrics. The resource id is the formatted distinguished name taken from the name
        // metric's value.
        return jsonObjects.mapNotNull { jsonResource ->
            val metrics = MetricHelper.getMetrics(resourceDefinition, jsonResource, discoveryClass).toMutableList()
            val nameMetric = RESOURCE_NAME_HELPER.getNameMetricForResource(resourceDefinition, metrics) ?: return@mapNotNull null
            metrics.add(resourceDefinition.toMetric(HOST, host))
            metrics.add(nameMetric)

            resourceDefinition.toResource(
                ResourceNameHelper.formatDistinguishedName(nameMetric.stringValue),
                metrics
            )
        }
    }

    private fun getJsonObjectsForDefinition(resourceDefinition: ResourceDefinition, jsonObject: JsonObject, defaultInClass: IN_CLASSES): List<JsonObject> {
        return getUnfilteredJsonObjectsForDefinition(jsonObject, defaultInClass).filterObjectsBasedOnFields(resourceDefinition)
    }

    private fun getUnfilteredJsonObjectsForDefinition(jsonObject: JsonObject, defaultInClass: IN_CLASSES): List<JsonObject> {
        // A class listed in the map expands to several XML type names, and each one's array is dug
        // out and concatenated in list order. An unlisted class uses its own name.
        val inClasses = CiscoUcsConstants.IN_CLASS_TO_XML_TYPE_MAP_AS_STRINGS[defaultInClass.toString()] ?: listOf(defaultInClass)

        return inClasses.map { inClass ->
            Jason.digForArray(jsonObject, "configScope|outConfigs|$inClass")
        }.flatten()
    }

    private fun List<JsonObject>.filterObjectsBasedOnFields(resourceDefinition: ResourceDefinition) : List<JsonObject> {
        // vHBA and vNIC objects are kept only when configState equals "applied", ignoring case. A
        // missing field drops the object. Every other definition passes through unfiltered.
        return when (resourceDefinition.type) {
            VhbaDefinition.DEFINITION.type, VnicDefinition.DEFINITION.type ->
                this.filter { it.get(CONFIG_STATE)?.asString?.toLowerCase() == "applied" }
            else -> this
        }
    }

    /**
     * Add metrics to the supplied [resources], given a list of [jsonObjects] containing
     * additional property metrics that may not have originally been included.
     *
     * @param jsonObjects list of [JsonObject]s from a response for [inClass]
     * @param resourceDefinition [ResourceDefinition] for the given [jsonObjects]
     * @param resources list of [ExUnoResource]s
     * @param inClass [IN_CLASSES] type that was called
     */
    private fun addMetricsFromOtherCalls(jsonObjects: List<JsonObject>, resourceDefinition: ResourceDefinition, resources: List<ExUnoResource>, inClass: IN_CLASSES) {
        // Chassis resources are grouped by their "model" metric, with one matcher per distinct
        // model. A chassis without that metric is logged and left out of matching.
        val chassisMatchers = resources
            .mapNotNull {
                if (it.type != ChassisDefinition.DEFINITION.type) return@mapNotNull null

                val modelMetricType = "model"
                val model = it.getMetricStringValue(modelMetricType)

                if (model != null) {
                    ExUnoLogger.debug("Chassis ${it.repr()} has model ${model.repr()}")
                } else {
                    ExUnoLogger.warn("Chassis ${it.repr()} has no metric with type ${modelMetricType.repr()}")
                    return@mapNotNull null
                }

                model to it
            }
            .groupBy({ it.first }, { it.second })
            .map { entry ->
                val model = entry.key
                ChassisMatcher(
                    model,
                    Regex("""capabilities/.*${Regex.escape(model)}.*/blade"""),
                    entry.value
                )
            }

        ExUnoLogger.debug("Found chassis resources with IDs ${chassisMatchers.flatMap { it.resources }.map { it.uniqueId }.repr()}")

        ExUnoLogger.debug("Indexing resources by distinguished name")
        // A resource can be indexed under both its DN and its equipment DN. If two resources share
        // a key, the first one keeps it and the later one is only logged.
        val resourcesByDn = mutableMapOf<String, ExUnoResource>()
        resources.forEach { resource ->
            DN_METRIC_TYPES.forEach {
                val dn = resource.getMetricStringValue(it)
                if (dn != null) {
                    // putIfAbsent returns the existing value on a collision, which triggers the
                    // warning. It returns null on a new mapping, so the elvis branch logs the
                    // debug message instead.
                    resourcesByDn.putIfAbsent(ResourceNameHelper.formatDistinguishedName(dn), resource)?.also { existingResource ->
                        ExUnoLogger.warn("Distinguished name ${dn.repr()} already mapped to ${existingResource.repr()}; not mapping to ${resource.repr()} with same distinguished name")
                    } ?: ExUnoLogger.debug("Mapping distinguished name ${dn.repr()} to ${resource.repr()}")
                } else {
                    ExUnoLogger.debug("${resource.repr().capitalize()} has no ${it.repr()} metric")
                }
            }
        }

        ExUnoLogger.debug("Filtering out ethernet port metrics marked as 'suspect'")
        // Only ethernet port objects are checked. Any object whose "suspect" field is "yes", in
        // any case, is dropped before metrics are added.
        val filteredJsonObjects = if (resourceDefinition.type == EthernetPortDefinition.DEFINITION.type) {
            val (suspectJsonObjects, unsuspectJsonObjects) = jsonObjects.partition { it.get("suspect")?.asString?.toLowerCase() == "yes" }
            suspectJsonObjects.forEach {
                ExUnoLogger.info("Filtering out 'suspect' JSON object: $it")
            }
            unsuspectJsonObjects
        } else {
            jsonObjects
        }

        ExUnoLogger.debug("Adding additional metrics to resources")
        filteredJsonObjects.forEach jsonObjectFor@ { jsonObject ->
            val metricsFromJsonObject = MetricHelper.getMetrics(resourceDefinition, jsonObject, inClass)
            // A missing DN type ends all processing of this JSON object through
            // return@jsonObjectFor, so later types are not tried. Types earlier in DN_METRIC_TYPES
            // have already been applied by then.
            DN_METRIC_TYPES.forEach { dnMetricType ->
                ExUnoLogger.debug("Searching for metric with type ${dnMetricType.repr()} in JSON object")
                val dnMetric = metricsFromJsonObject.find { it.type == dnMetricType }
                val dn = dnMetric?.let { ResourceNameHelper.formatDistinguishedName(it.stringValue) }
                if (dn != null) {
                    val dnRepr = "distinguished name ${dn.repr()}"

                    ExUnoLogger.debug("Processing JSON object with $dnRepr")

                    val numberOfSlotsMetricType = "numberOfSlots"
                    // Being lazy, the slot search and its log run only when some chassis regex
                    // matches, and at most once per DN type.
                    val numberOfSlotsMetric = lazy {
                        metricsFromJsonObject.find { it.type == numberOfSlotsMetricType }?.also {
                            ExUnoLogger.debug("Found ${numberOfSlotsMetricType.repr()} metric set to value ${it.stringValue} in JSON object")
                        }
                    }

                    ExUnoLogger.debug("Checking to see if any chassis resources match this JSON object with $dnRepr")

                    // A chassis match takes precedence. When any matcher hits, the
                    // distinguished-name lookup below is skipped, so such an object contributes
                    // only numberOfSlots.
                    var matchedChassisResources = false

                    chassisMatchers.forEach { (chassisModel, chassisDnRegex, chassisResources) ->
                        ExUnoLogger.debug("Attempting to match the JSON object's $dnRepr against regular expression ${chassisDnRegex.pattern.repr()}")

                        if (chassisDnRegex.matches(dn)) {
                            matchedChassisResources = true
                            // The same metric object is added to every chassis of the matched
                            // model. A missing slot count only logs a warning.
                            numberOfSlotsMetric.value?.also { numberOfSlotsMetricFromJsonObject ->
                                chassisResources.forEach { chassisResource ->
                                    ExUnoLogger.debug("Found matching chassis ${chassisResource.repr()}; adding ${numberOfSlotsMetricType.repr()} metric from JSON object to chassis resource")
                                    chassisResource.addMetric(numberOfSlotsMetricFromJsonObject)
                                }
                            } ?: ExUnoLogger.warn("Chassis model ${chassisModel.repr()} matched, but JSON object did not contain ${numberOfSlotsMetricType.repr()} metric; cannot add the metric to matching chassis resources")
                        }
                    }

                    if (!matchedChassisResources) {
                        ExUnoLogger.debug("No chassis resources matched JSON object's $dnRepr")

                        ExUnoLogger.debug("Looking up resource with matching $dnRepr")
                        val resourceWithDn = resourcesByDn[dn]
                        if (resourceWithDn != null) {
                            ExUnoLogger.debug("Found ${resourceWithDn.repr()} with matching $dnRepr; adding all metrics from JSON object to resource")
                            // Metric types the resource already has are filtered out, so this call
                            // adds only new types and never replaces existing ones.
                            resourceWithDn.addMetrics(metricsFromJsonObject.filterNot { resourceWithDn.hasMetric(it.type) })
                        } else {
                            ExUnoLogger.debug("No resource found matching $dnRepr")
                        }
                    }
                } else {
                    ExUnoLogger.warn("Did not find metric ${dnMetricType.repr()} in JSON object; skipping")
                    return@jsonObjectFor
                }
            }
        }
    }
}
