/*
 * Collects HyperFlex resources over HTTP, with one GET per generic resource definition, and turns
 * each returned JSON object into a HyperFlexResource carrying metrics. collectGenericResources
 * chooses the definitions and starts the requests. collectResourcesOfDefinition converts the
 * response array through convertToResource, which calls convertToMetric for every metric and
 * property definition. A metric that fails to parse is recorded and dropped. A failed request is
 * recorded, and its future succeeds with null instead of failing.
 */
package com.garterel.cisco.hyperflex.collect

import com.garterel.cisco.hyperflex.AuthenticatedClient
import com.garterel.cisco.hyperflex.RequestFuture
import com.garterel.cisco.hyperflex.TypedConnectionInfo
import com.garterel.cisco.hyperflex.definition.HyperFlexCollectionResultDefinition
import com.garterel.cisco.hyperflex.definition.HyperFlexResource
import com.garterel.cisco.hyperflex.definition.HyperFlexResourceDefinition
import com.garterel.cisco.hyperflex.definition.constructed.ConstructedMetricDefinition
import com.garterel.cisco.hyperflex.definition.constructed.HyperFlexDataType
import com.garterel.cisco.hyperflex.definition.couldNotGetResource
import com.garterel.cisco.hyperflex.definition.couldNotGrabMetricError
import com.garterel.cisco.hyperflex.definition.resources.virtualMachineDefinition
import com.garterel.exuno.result.IMetric
import com.garterel.pendant.JsonException
import com.garterel.pendant.JsonObject
import com.garterel.pendant.vertx.asDocumentRoot
import com.garterel.vertxuno.measureTime
import com.garterel.vertxuno.then
import com.garterel.reprlib.Repr
import io.vertx.core.Future
import java.math.BigInteger
import mu.KotlinLogging

/**
 * Returns one future per kept definition, and all requests are started at once; callers must
 * handle null results from failed definitions.
 */
fun collectGenericResources(
    client: AuthenticatedClient,
    connectionInfo: TypedConnectionInfo
): List<Future<RequestFuture>> =
    HyperFlexCollectionResultDefinition.genericResourceDefinitions
        .filter {
            // Keeps every definition except the virtual machine one when collectVirtualMachines is
            // false. When it is true, nothing is filtered out.
            !(!connectionInfo.collectVirtualMachines && it.type == virtualMachineDefinition.type)
        }
        .map {
            collectResourcesOfDefinition(client, it)
        }

/**
 * The response body must be a JSON array, and each element becomes one resource.
 */
private fun collectResourcesOfDefinition(
    client: AuthenticatedClient,
    resourceDefinition: HyperFlexResourceDefinition
): Future<RequestFuture> =
    client.get(resourceDefinition.apiPath)
        .measureTime("Collecting ${resourceDefinition.type} resources")
        .then { response ->
            val resources = response.bodyAsJsonArray().asDocumentRoot().map { resourceJson ->
                convertToResource(resourceDefinition, resourceJson.asJsonObject())
            }
            logger.trace { "Was able to collect ${Repr.repr(resources, "resource")} of type ${resourceDefinition.type}" }
            // The cast widens the result so the chained future is typed Future<RequestFuture>.
            RequestFuture.ResourceFuture(resources) as RequestFuture
        }.otherwise {
            // Recovers a failed future by recording the error against this definition and
            // completing with null.
            couldNotGetResource.record(resourceDefinition, it)
            null
        }

//This function knows what constructed metrics look like and has only one responsibility,
//to grab the value within a json object given a metric definition and turn it into
//a metric. The function is potentially Unsafe and will return a null object
internal fun ConstructedMetricDefinition.convertToMetric(
    json: JsonObject,
    resourceDefinition: HyperFlexResourceDefinition
): IMetric? {
    val metricDefinition = this
    return try {
        // A JsonException from dig or from any conversion below is caught at the end, so a missing
        // key or a wrong type yields null for this metric only.
        val value = json.dig(metricDefinition.jsonKeyPath)
        // For StringToBoolean, any string other than trueValue gives false. StringToInt parses the
        // string into a BigInteger.
        return when (val dataType = metricDefinition.dataType) {
            is HyperFlexDataType.Boolean -> metricDefinition.toMetric(value.asBoolean())
            is HyperFlexDataType.Float -> metricDefinition.toMetric(value.asFloat())
            is HyperFlexDataType.Integer, HyperFlexDataType.Counter -> metricDefinition.toMetric(value.asInteger())
            is HyperFlexDataType.String -> metricDefinition.toMetric(value.asString())
            is HyperFlexDataType.StringToBoolean ->
                if (value.asString() == dataType.trueValue) metricDefinition.toMetric(true)
                else metricDefinition.toMetric(false)
            is HyperFlexDataType.StringToInt -> metricDefinition.toMetric(BigInteger(value.asString()))
            is HyperFlexDataType.EntityRefObjectToCommaSeparatedString -> {
                //This object look like this:
                //      clusters: {
                //          "EntityRef(id:1234)": {
                //              "accessible": true
                //          }
                //      }

                val combinedString = value.asJsonObject().mapNotNull { pair ->
                    val (key, data) = pair
                    // Only entries whose "accessible" flag is true contribute an id; other entries
                    // are left out.
                    if (data.asJsonObject().dig(ACCESSIBLE_PATH).asBoolean()) {
                        // Keeps the key text after the prefix, cut at the first comma or closing
                        // parenthesis.
                        key.removePrefix("EntityRef(id:")
                            .takeWhile { it != ',' && it != ')' }
                    } else null
                }.joinToString(separator = ",")

                //If there was no metric found then we won't report the metric
                if (combinedString.isNotEmpty()) metricDefinition.toMetric(combinedString)
                else null
            }

        }
    } catch (e: JsonException) {
        // Records the definition, resource and whole JSON object so the failing field can be
        // traced. Returning null drops just this metric.
        couldNotGrabMetricError.record(metricDefinition, resourceDefinition, json, e)
        null
    }
}

/**
 * Used for the EntityRef case. With keys "EntityRef(id:12)" (accessible true) and
 * "EntityRef(id:34)" (accessible false), the metric value becomes "12". If no entry is accessible,
 * the string is empty and no metric is reported.
 */
private val ACCESSIBLE_PATH = listOf("accessible")

internal fun convertToResource(definition: HyperFlexResourceDefinition, payload: JsonObject): HyperFlexResource {
    // Metrics and properties go through the same conversion. Any that fail are dropped, so a
    // resource can hold fewer metrics than its definition lists.
    val metrics = (definition.metricDefinitions + definition.propertyDefinitions).mapNotNull { metricDefinition ->
        logger.trace { "Attempting to grab metric: ${metricDefinition.type}" }
        metricDefinition.convertToMetric(payload, definition)
    }

    logger.debug { "Creating resource of type: ${definition.type} with ${metrics.size} metrics" }
    // The resource is built before its name is set, so the name is assigned afterwards on the
    // returned object.
    val resource = definition.toResource(metrics)

    logger.debug { "Attempting to grab name for resource ${resource.id}" }
    // An empty name path leaves the name unset. A JsonException from this dig is not caught in
    // this function and reaches the caller.
    if (definition.nameJsonPath.isNotEmpty()) {
        resource.name = payload.dig(definition.nameJsonPath).asString()
    }
    return resource
}

//Logger for this file
private val logger = KotlinLogging.logger {}
