package com.garterel.kotluno

import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.definition.EventDefinition
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoRelationship
import com.garterel.exuno.result.IRelationship
import com.garterel.jason.Jason
import com.garterel.kotluno.mycontainers.CollectionResult
import com.garterel.kotluno.mycontainers.ResourceDefinition
import com.google.gson.JsonParser

/**
 * Shows the helper libraries at work on input built here: kotluno's ResourceDefinition,
 * CollectionResult, Timer, logging and SslConfig, and Jason's digging. Prints each outcome.
 */
fun main() {
    // ResourceDefinition: resources need every key, and a metric type may be defined once only
    val host = ResourceDefinition<MetricDefinition, EventDefinition>("host", "Host",
            listOf(MetricDefinition("address", "Address").asKey().asString()))
    val disk = ResourceDefinition("disk", "Disk",
            listOf(MetricDefinition("serial", "Serial").asKey().asString(), MetricDefinition("size", "Size").asInteger()),
            listOf(EventDefinition("health", "Health")), collectedWhen = "mounted")
    println(disk)
    val server = host.toResource("server", host.toMetric("address", "127.0.0.1"))
    val disk1 = disk.toResource("disk 1", disk.toMetric("serial", "S1"), disk.toMetric("size", 512))
    val disk2 = disk.toResource("disk 2", disk.toMetric("serial", "S2"))
    println("Resources made: ${listOf(server, disk1, disk2).map { it.uniqueId }}")
    try {
        disk.toResource("no serial", disk.toMetric("size", 1))
    } catch (e: ExUnoException) {
        println("Resource without its key refused: ${e.message}")
    }
    try {
        ResourceDefinition<MetricDefinition, EventDefinition>("twice", "Twice",
                listOf(MetricDefinition("id", "Id"), MetricDefinition("id", "Id again")))
    } catch (e: ExUnoException) {
        println("Definition refused: ${e.message}")
    }

    // CollectionResult: a relationship needs both ends present; removing a resource drops it and its relationships
    val result = CollectionResult(listOf(server, disk1))
    result.addRelationship(ExUnoRelationship(IRelationship.Type.PARENT_CHILD, server, "parent", disk1, "child"))
    result.addRelationship(ExUnoRelationship(IRelationship.Type.PARENT_CHILD, server, "parent", disk2, "child"))
    println("Relationship to the absent ${disk2.repr()} kept: ${result.hasRelationship(server.uniqueId, disk2.uniqueId)}")
    println(result)
    println("Removed ${disk1.repr()}: ${result.removeResource(disk1.uniqueId)}; disk resources left: ${result.getResourcesOfType("disk").size}; " +
            "relationship to it kept: ${result.hasRelationship(server.uniqueId, disk1.uniqueId)}")

    // Timer: measures a block; an unknown timer ID is refused, and the refusal is logged as a suppressed exception
    val timer = Timer("example")
    println("Timed sum: ${timer.measure("sum") { (1..1000).sum() }}")
    try {
        timer.complete(5)
    } catch (e: Timer.InvalidIdException) {
        println("Timer refused: ${e.message}")
        logSuppressedException("Timer not completed", e)
    }

    // SslConfig: exact setting values only
    println("SSL setting 'Verify': ${SslConfig.extract(ConnectionInfo(mapOf("ssl_config" to "Verify")))}")
    try {
        SslConfig.convert("verify")
    } catch (e: SslConfig.InvalidValueException) {
        println("SSL setting refused: ${e.message}")
    }

    // Jason: digging a pipe-separated path; a single object comes back as a one-element list
    val json = JsonParser.parseString("""{"a": {"b": {"c": [{"id": 1}, {"id": 2}], "d": {"id": 3}}}}""").asJsonObject
    println("a|b|c: ${Jason.digForArray(json, "a|b|c")}, a|b|d: ${Jason.digForArray(json, "a|b|d")}, a|x|c: ${Jason.digForArray(json, "a|x|c")}")
}
