package com.garterel.kotluno.mycontainers

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.common.DuplicateEntryException
import com.garterel.exuno.common.KeyNotSpecifiedException
import com.garterel.exuno.definition.IEventDefinition
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.exuno.definition.IResourceDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.ExUnoEvent
import com.garterel.exuno.result.ExUnoMetric
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IMetric
import com.garterel.exuno.result.IResourceEvent

/**
 * The initializer for any resource definition for Kotluno
 */
open class ResourceDefinition<M: IMetricDefinition, E: IEventDefinition> constructor(
    private val type: String,
    private val typeLabel: String,
    metricDefinitions: Iterable<M> = emptyList(),
    eventDefinitions: Iterable<E> = emptyList(),
    collectedWhen: String? = null)
    : IResourceDefinition {

    /**
     * Runs during construction, so a duplicate type makes the constructor itself throw. The error
     * message reads the type constructor property, which is already set before these initializers
     * run.
     */
    private val metricDefinitionMap = initDefinitions(metricDefinitions, "metric") {it.type}
    private val eventDefinitionMap = initDefinitions(eventDefinitions, "event") {it.type}
    /**
     * Null when collectedWhen is null, which hasLimitation relies on. For example, label "Disk"
     * with "mounted" gives "Disk resources will only be collected when mounted."
     */
    private val limitationNote = collectedWhen ?.let {"${typeLabel} resources will only be collected when ${it}."}

    /**
     * The text "No Limitation" is returned when there is no note; hasLimitation is the way to tell
     * the two cases apart.
     */
    override fun getLimitation(): String = limitationNote ?: "No Limitation"

    override fun hasLimitation() = limitationNote != null

    // region Init Helpers

    /**
     * Traverses the definitions and creates a map between the [getType] value of the definition and the definition itself. This will:
     * - Map definitions sorted by their [getType] value
     * - Throw [DuplicateEntryException] when two definitions have the same [getType] value
     */
    private fun <D> initDefinitions(iterable: Iterable<D>, name: String, getType: (D) -> String): Map<String, D> {
        // A sorted map makes every values view and copy iterate in ascending type order, whatever
        // order the definitions were passed in.
        return sortedMapOf<String, D>().apply {
            // Populate map of definitions and look for any duplicates
            iterable.forEach {definition ->
                getType(definition).also {type ->
                    if(containsKey(type)) {
                        "Duplicate $name definition with type $type found in Resource Definition type ${this@ResourceDefinition.type}".apply {
                            // The error is logged before it is thrown, so the message is recorded
                            // even if a caller swallows the exception.
                            ExUnoLogger.error(this)
                            throw DuplicateEntryException(this)
                        }
                    } else {
                        // Only the first definition for a type is ever stored, because a second
                        // one throws before it could overwrite the first.
                        put(type, definition)
                    }
                }
            }
        }
    }

    // endregion

    override fun getType(): String = type

    override fun getTypeLabel(): String = typeLabel

    // region To Resource

    /**
     * Creates an [ExUnoResource] using this resource definition. No metrics nor events are added to the entity.
     */
    override fun toResource() = emptyList<IMetric>().let {metrics ->
        assertAllKeys(metrics)
        // An empty metric list passes the key check only when no key definitions exist, so this
        // overload throws KeyNotSpecifiedException for any keyed resource.
        ExUnoResource(type, typeLabel)
    }

    /**
     * Creates an [ExUnoResource] using this resource definition with particulate key metrics. Event not set.
     */
    override fun toResource(vararg metrics: IMetric) = toResource(metrics.toList())

    /**
     * Creates an [ExUnoResource] using this resource definition with particulate metrics. Event not set.
     */
    override fun toResource(metrics: Collection<IMetric>) = metrics.let {
        // Only missing keys are rejected. Extra metrics, or metrics whose type has no definition
        // here, pass through unchecked.
        assertAllKeys(it)
        ExUnoResource(type, typeLabel, it)
    }

    /**
     * Creates an [ExUnoResource] using this resource definition with particulate events. Metrics not set.
     */
    override fun toResource(events: List<IResourceEvent>) = emptyList<IMetric>().let {metrics ->
        assertAllKeys(metrics)
        // Same as the no-argument form: events alone cannot satisfy key definitions, so keyed
        // resources throw here.
        ExUnoResource(type, typeLabel, events)
    }

    /**
     * Creates an [ExUnoResource] using this resource definition with particulate metrics and events.
     */
    override fun toResource(metrics: Collection<IMetric>, events: Collection<IResourceEvent>) = metrics.let {
        assertAllKeys(it)
        ExUnoResource(type, typeLabel, metrics, events)
    }

    /**
     * Creates an [ExUnoResource] with the given name using this resource definition. No metrics nor events are added to the entity.
     */
    override fun toResource(name: String) = emptyList<IMetric>().let {metrics ->
        assertAllKeys(metrics)
        // Named resources still need their keys; with no metrics this throws unless the definition
        // is keyless.
        ExUnoResource(type, typeLabel, name)
    }

    /**
     * Creates an [ExUnoResource] with the given name using this resource definition with particulate key metrics. Event not set.
     */
    override fun toResource(name: String, vararg metrics: IMetric) = metrics.toList().let { toResource(name, it) }

    /**
     * Creates an [ExUnoResource] with the given name using this resource definition with particulate metrics. Event not set.
     */
    override fun toResource(name: String, metrics: Collection<IMetric>) = metrics.let {
        assertAllKeys(it)
        ExUnoResource(type, typeLabel, name, it)
    }

    /**
     * Creates an [ExUnoResource] with the given name using this resource definition with particulate events. Metrics not set.
     */
    override fun toResource(name: String, events: List<IResourceEvent>) = emptyList<IMetric>().let {metrics ->
        assertAllKeys(metrics)
        // Events supply no keys, so this throws whenever key definitions exist.
        ExUnoResource(type, typeLabel, name, events)
    }

    /**
     * Creates an [ExUnoResource] with the given name using this resource definition with particulate metrics and events.
     */
    override fun toResource(name: String, metrics: Collection<IMetric>, events: Collection<IResourceEvent>) = metrics.let {
        assertAllKeys(it)
        ExUnoResource(type, typeLabel, name, metrics, events)
    }

    // endregion

    // region To Metric

    /**
     * Creates an [ExUnoMetric] from this definition with given string value.
     */
    override fun toMetric(metricType: String, value: String): ExUnoMetric = getMetricDefinition(metricType).toMetric(value)

    /**
     * Creates an [ExUnoMetric] from this definition with given number value.
     */
    override fun toMetric(metricType: String, value: Number): ExUnoMetric = getMetricDefinition(metricType).toMetric(value)

    /**
     * Creates an [ExUnoMetric] from this definition with given boolean value.
     */
    override fun toMetric(metricType: String, value: Boolean): ExUnoMetric = getMetricDefinition(metricType).toMetric(value)

    // endregion

    // region To Event

    /**
     * Creates an [ExUnoEvent] from this definition with given string value using default severity level.
     * @param   eventType the definitions mapped event type
     * @param   message the message describing the event
     */
    override fun toEvent(eventType: String, message: String): ExUnoEvent = getEventDefinition(eventType).toEvent(message)

    /**
     * Creates an [ExUnoEvent] from this definition with given string value using given severity level.
     * @param   eventType the definitions mapped event type
     * @param   severity the severity level of the event
     * @param   message the message describing the event
     */
    override fun toEvent(eventType: String, severity: IResourceEvent.Severity, message: String): ExUnoEvent = getEventDefinition(eventType).toEvent(severity, message)

    /**
     * Creates an [ExUnoEvent] from this definition with given string value using default severity level.
     * @param   eventType the definitions mapped event type
     * @param   message the message describing the event
     * @param   recommendation the recommended actions for the user to perform upon receiving the event
     */
    override fun toEvent(eventType: String, message: String, recommendation: String): ExUnoEvent = getEventDefinition(eventType).toEvent(message, recommendation)

    /**
     * Creates an [ExUnoEvent] from this definition with given string value using given severity level.
     * @param   eventType the definitions mapped event type
     * @param   severity the severity level of the event
     * @param   message the message describing the event
     * @param   recommendation the recommended actions for the user to perform upon receiving the event
     */
    override fun toEvent(eventType: String, severity: IResourceEvent.Severity, message: String, recommendation: String): ExUnoEvent = getEventDefinition(eventType).toEvent(severity, message, recommendation)

    // endregion

    // region Event Definition Helpers

    /**
     * Retrieves the event definitions for this resource.
     */
    val myEventDefinitions: Collection<E> get() = eventDefinitionMap.values

    /**
     * Retrieves the event definitions for this resource.
     */
    override fun getEventDefinitions() = ArrayList<IEventDefinition>(myEventDefinitions)

    /**
     * Retrieves the event definition with the given [type].
     * @param   type to retrieve the corresponding event definition
     * @return  the event definition with the given [type]
     * @throws  DefinitionNotFoundException if an event definition with the given [type] does not exist
     */
    fun getMyEventDefinition(type: String) = getDefinition(eventDefinitionMap,"Event", type)

    /**
     * Retrieves the event definition with the given [type].
     * @param   type to retrieve the corresponding event definition
     * @return  the event definition with the given [type]
     * @throws  DefinitionNotFoundException if an event definition with the given [type] does not exist
     */
    override fun getEventDefinition(type: String) = getMyEventDefinition(type)

    /**
     * Returns true of the event definition with the given [type] exists.
     * @param   type to verify existence
     * @return  true if event definition with the given [type] exists, otherwise false
     */
    override fun hasEventDefinition(type: String) = eventDefinitionMap.containsKey(type)

    // endregion

    // region Metric Definition Helpers

    /**
     * Retrieves the metric definitions for this resource.
     */
    val myMetricDefinitions get() = metricDefinitionMap.values

    /**
     * Retrieves the metric definitions for this resource.
     */
    override fun getMetricDefinitions() = ArrayList<IMetricDefinition>(myMetricDefinitions)

    /**
     * Retrieves the metric definition with the given [type].
     * @param   type to retrieve the corresponding metric definition
     * @return  the metric definition with the given [type]
     * @throws  DefinitionNotFoundException if a metric definition with the given [type] does not exist
     */
    fun getMyMetricDefinition(type: String) = getDefinition(metricDefinitionMap,"Metric", type)

    /**
     * Retrieves the metric definition with the given [type].
     * @param   type to retrieve the corresponding metric definition
     * @return  the metric definition with the given [type]
     * @throws  DefinitionNotFoundException if a metric definition with the given [type] does not exist
     */
    override fun getMetricDefinition(type: String) = getMyMetricDefinition(type)

    /**
     * Returns true of the metric definition with the given [type] exists.
     * @param   type to verify existence
     * @return  true if metric definition with the given [type] exists, otherwise false
     */
    override fun hasMetricDefinition(type: String) = metricDefinitionMap.containsKey(type)

    /**
     * Retrieves the key metric definitions for this resource.
     */
    val myKeyDefinitions: Collection<M> get() = metricDefinitionMap.values.filter {it.isKey}

    /**
     * Retrieves the key metric definitions for this resource.
     */
    override fun getKeyDefinitions() = ArrayList<IMetricDefinition>(metricDefinitionMap.values.filter {it.isKey})

    /**
     * Retrieves the non-key metric definitions for this resource.
     */
    val myNonKeyDefinitions: Collection<M> get() = metricDefinitionMap.values.filterNot {it.isKey}

    /**
     * Retrieves the non-key metric definitions for this resource.
     */
    override fun getNonKeyDefinitions() = ArrayList<IMetricDefinition>(metricDefinitionMap.values.filterNot{it.isKey})

    /**
     * Retrieves the property metric definitions for this resource.
     */
    val myPropertyDefinitions: Collection<M> get() = metricDefinitionMap.values.filter {it.isProperty}

    /**
     * Retrieves the property metric definitions for this resource.
     */
    override fun getPropertyDefinitions() = ArrayList<IMetricDefinition>(metricDefinitionMap.values.filter{it.isProperty})

    /**
     * Retrieves the non-property metric definitions for this resource.
     */
    val myNonPropertyDefinitions: Collection<M> get() = metricDefinitionMap.values.filterNot {it.isProperty}

    /**
     * Retrieves the non-property metric definitions for this resource.
     */
    override fun getNonPropertyDefinitions() = ArrayList<IMetricDefinition>(metricDefinitionMap.values.filterNot{it.isProperty})



    /**
     * Keys that are also properties are left out, so they are listed under the Keys section and
     * not under Properties.
     */
    private fun isNonKeyProperty(definition: IMetricDefinition) = !definition.isKey && definition.isProperty

    /**
     * Retrieves the non-key property metric definitions for this resource.
     */
    val myNonKeyPropertyDefinitions: Collection<M> get() = metricDefinitionMap.values.filter {isNonKeyProperty(it)}

    /**
     * Retrieves the non-key property metric definitions for this resource.
     */
    override fun getNonKeyPropertyDefinitions() = ArrayList<IMetricDefinition>(metricDefinitionMap.values.filter{isNonKeyProperty(it)})


    /**
     * Metadata is never stored, so this always returns null and logs at trace level on each call.
     */
    override fun getMetadata(key: String): String? = null.also {traceMetadataUnsupported()}

    /**
     * Always returns an empty map, with the same trace message as getMetadata.
     */
    override fun getMetadataMap(): Map<String, String> = emptyMap<String, String>().also {traceMetadataUnsupported()}

    private fun traceMetadataUnsupported() {
        ("Kotluno's ResourceDefinition class does not support metadata. Please subclass com.garterel.exuno.definition.MetricDefinition and " +
                "add your own property in favor of using metadata.").apply {
                    // Trace level keeps repeated metadata calls from flooding higher log levels.
                    ExUnoLogger.trace(this)
                }
    }
    // endregion

    /**
     * @return a string describing the structure of this definition
     */
    override fun toString() = toString(0)

    override fun toString(spaces: Int): String {
        // Keys always comes first. When there are no keys, the "Keyless" header is still printed,
        // but with no records under it.
        val metricSections = mutableListOf(
                (getKeyDefinitions().takeIf{it.any()} ?.let{ keys -> "Keys" to metricDefinitionsToString(spaces, keys) }
                        ?: "Keyless" to emptyList<String>())
        ).apply {
            // Properties is added before Metrics. A section with no definitions is dropped
            // entirely, header included.
            listOf("Properties" to getNonKeyPropertyDefinitions(), "Metrics" to getNonPropertyDefinitions().filterNot { it.isKey }).forEach {val (label, defs) = it
                // takeIf tests defs but returns the receiver list, so the add goes to the sections
                // list being built.
                takeIf{defs.any()}?.apply { add(label to metricDefinitionsToString(spaces, defs)) }
            }
        }

        // Null when there are no events; mapNotNull below drops it, so no Events header is
        // printed.
        val eventSections = eventDefinitionMap.takeIf{it.isNotEmpty()}?.let {
            "Events" to sortedDefinitionsToString<IEventDefinition>(spaces, it.values, {def -> def.label}, IEventDefinition::toString)
        }

        val indent = " ".repeat(spaces)

        // With spaces 0, label "Disk" and type "disk", this gives "  Disk" and "    Type:
        // disk". "Type:" is padded to 15 characters, and every line gets the indent plus two
        // spaces.
        val resourceInfo = typeLabel.let{ label ->
            mutableListOf("Type" to type).apply{
                limitationNote?.let{add("Limitation" to it)}
            }.map{
                val (fieldName, fieldValue) = it
                "  ${(fieldName + ":").padEnd(15)}${fieldValue}"
            }.toMutableList<String>().apply {
                // The label goes in at the front after the padding step, so it is never formatted
                // as a "name: value" row.
                add(0, label)
            }.joinToString (
                    separator = "\n",
                    transform = "$indent  "::plus)
        }

        val sections = mutableListOf<String>().apply {
            add(resourceInfo)

            (metricSections + eventSections).mapNotNull{it}.forEach{section ->
                val (header, records) = section

                "${indent}  --- ${header} ---".also{add(it)}
                // Each record becomes its own element, so the join below also puts blank lines
                // between records.
                addAll(records)
            }
        }
        
        // Every element is separated by a blank line: the info block, each header and each record.
        return sections.joinToString("\n\n")
    }

    /**
     * Constructs the string for a Metric Definition List.
     */
    private fun metricDefinitionsToString(spaces: Int, metricDefinitions: Iterable<IMetricDefinition>): List<String> =
            sortedDefinitionsToString<IMetricDefinition>(spaces, metricDefinitions, {it.label}, IMetricDefinition::toString)

    /**
     * Constructs the strings for a definition list sorted by label, each indented four spaces deeper.
     */
    private fun <D> sortedDefinitionsToString(spaces: Int, definitions: Iterable<D>, getLabel: (D)->String, render: (D, Int) -> String): List<String> {
        // Entries are sorted by label here, not by type as the maps are. Each one is rendered four
        // spaces deeper than the section header.
        return definitions.sortedBy(getLabel).map { render(it, spaces + 4) }
    }

    /**
     * Retrieves the definition of the given [type] from [map].
     * @throws DefinitionNotFoundException if no definition with the given [type] exists
     */
    private fun <D> getDefinition(map: Map<String, D>, name: String, type: String): D =
        map[type] ?: "Unable to find definition for $name type '$type' on Resource type: ${this.type}".let { message ->
            ExUnoLogger.warn(message)
            // Warns and then throws. The message names both the missing type and this resource
            // type.
            throw DefinitionNotFoundException(message)
        }

    // region Validation
    /**
     * Verifies that all key definitions are provided.
     * @param metrics the metrics collection to be assessed
     * @throws KeyNotSpecifiedException if a key definition is missing
     */
    private fun assertAllKeys(metrics: Collection<IMetric>) {
        // Get all the types defined as keys
        // Get the types of keys provided
        // Get a list of types that are keys defined but not provided
        val missingKeys = getKeyDefinitions().map { it.type } - metrics.filter{it.isKey}.map{it.type}
        // Every key definition's type must appear among the metrics whose isKey is true. A metric
        // with a matching type but isKey false does not count. For example, with keys "host" and
        // "port" and only a "host" key metric, this throws with "Missing Keys: port", listed in
        // type order.
        if(missingKeys.any()) throw KeyNotSpecifiedException(missingKeys.joinToString(prefix = "Missing Keys: "))
    }
    // endregion
}
