// Stand-in for the host: loads a collector by class name, calls it as the platform does and prints what comes back.
@file:JvmName("HostRunner")
package com.garterel.host

import com.garterel.exuno.ISelfDescribingDataCollector
import com.garterel.exuno.definition.errors.ExecutionFailedException
import com.garterel.exuno.definition.errors.RecordedErrors
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoTestConnectionResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.exuno.result.TestResult
import kotlin.system.exitProcess

/** HostRunner <collector class name> <describe|validate|test|collect> key=value ... */
fun main(args: Array<String>) {
    if (args.size < 2) {
        System.err.println("usage: HostRunner <collector class name> <describe|validate|test|collect> key=value ...")
        exitProcess(2)
    }
    val collector = Class.forName(args[0]).getDeclaredConstructor().newInstance() as ISelfDescribingDataCollector
    val connectionInfo = ConnectionInfo(args.drop(2).associate { it.substringBefore("=") to it.substringAfter("=", "") })
    fun printTests(result: ITestConnectionResult) {
        result.testResults.forEach { println("  $it") }
        println(if (result.isSuccessful) "SUCCESS" else "FAILURE")
    }
    RecordedErrors.clear()
    when (args[1]) {
        "describe" -> {
            println("type: ${collector.getCollectorType()}\nlabel: ${collector.getCollectorLabel()}\nversion: ${collector.getCollectorVersion()}")
            println("description: ${collector.getCollectorDescription()}\nendpoint: ${collector.getEndpointDescription()}")
            val connection = collector.describeConnectionInfo()
            println("connection info (${connection.parameters.size} parameters):")
            connection.parameters.forEach {
                println("  ${it.key} (${it.label}): ${it.kind}, " + (if (it.required) "required" else "optional") + (it.defaultValue?.let { d -> ", default $d" } ?: "") +
                    (if (it.sensitive) ", sensitive" else "") + (it.description?.let { d -> " - $d" } ?: ""))
            }
            connection.groups.forEach { println("  group ${it.key} (${it.label}): ${it.parameters.joinToString { p -> p.key }}") }
            val collection = collector.describeCollectionResult()
            println("resource types (${collection.resourceDefinitions.size}):")
            collection.resourceDefinitions.forEach { println(it.toString(2)) }
            println("relationship definitions (${collection.relationshipDefinitions().size}):")
            collection.relationshipDefinitions().forEach { println("  ${it.parentType} -> ${it.childType}") }
            println("error definitions (${collection.errorDefinitions().size}):")
            collection.errorDefinitions().forEach { println("  ${it.type} (${it.label})") }
            println("test connection definition:")
            collector.describeTestConnectionResult().testResultDefinitions.forEach { println("  ${it.name}: ${it.description}") }
        }
        "validate" -> printTests(collector.validateConnectionInfo(connectionInfo))
        "test" -> {
            connectionInfo.applyDefaults(collector.describeConnectionInfo())
            // As the platform does, a test that throws is reported as a failed connection test with the exception's message,
            // named by the error definition that ended the execution where there is one
            printTests(try { collector.testConnection(connectionInfo) } catch (e: Exception) {
                val name = (e as? ExecutionFailedException)?.type ?: "testConnection"
                ExUnoTestConnectionResult().apply { addTestResult(TestResult(name, false, e.message ?: e.toString())) }
            })
            RecordedErrors.messages().forEach { println("  recorded error: $it") }
        }
        "collect" -> {
            connectionInfo.applyDefaults(collector.describeConnectionInfo())
            val result = try {
                collector.collect(connectionInfo)
            } catch (e: Exception) {
                println("collection failed: $e")
                RecordedErrors.messages().forEach { println("  recorded error: $it") }
                exitProcess(1)
            }
            println("resources (${result.resources.size}):")
            result.resources.sortedBy { it.uniqueId }.forEach { resource ->
                println("  ${resource.typeLabel} '${resource.name}' id=${resource.uniqueId}")
                resource.metrics.sortedBy { it.type }.forEach { println("    metric ${it.type} = ${it.stringValue}${if (it.isKey) " (key)" else ""}") }
                resource.events.forEach { println("    event $it") }
            }
            println("relationships (${result.relationships.size}):")
            result.relationships.map { it.toString() }.sorted().forEach { println("  $it") }
            println("recorded errors (${RecordedErrors.messages().size}):")
            RecordedErrors.messages().forEach { println("  $it") }
        }
        else -> {
            System.err.println("unknown call '${args[1]}': use describe, validate, test or collect")
            exitProcess(2)
        }
    }
}
