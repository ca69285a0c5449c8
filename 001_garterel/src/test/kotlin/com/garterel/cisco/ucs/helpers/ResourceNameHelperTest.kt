/*
 * Checks how ResourceNameHelper builds a resource's "name" metric under each object naming
 * convention, and how it cuts statistics segments out of a distinguished name. Each case first
 * stores its convention in the shared CiscoUcsConnectionInfo and then asks the helper. That state
 * outlives the test instance, so it is cleared after every test to keep one case's convention out
 * of the next.
 */
package com.garterel.cisco.ucs.helpers

import com.garterel.cisco.ucs.CiscoUcsConnectionInfo
import com.garterel.cisco.ucs.CiscoUcsConstants.OBJECT_NAMING_CONVENTION_OPTIONS
import com.garterel.cisco.ucs.definitions.resources.BladeDefinition
import com.garterel.cisco.ucs.definitions.resources.UcsDomainResourceDefinition
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.exuno.request.ConnectionInfo
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class ResourceNameHelperTest {
    private val helper = ResourceNameHelper()

    /**
     * Clears the convention that name() stores, since CiscoUcsConnectionInfo holds it outside this
     * instance.
     */
    @AfterEach
    fun unset() = CiscoUcsConnectionInfo.unset()

    /**
     * A null convention gives an empty settings map, which is the default convention. Each pair
     * becomes a metric of the definition. The result is the name metric's string value, after
     * asserting its type is "name", or null when the helper gives no name metric.
     */
    private fun name(convention: OBJECT_NAMING_CONVENTION_OPTIONS?, definition: ResourceDefinition, vararg values: Pair<String, String>): String? {
        CiscoUcsConnectionInfo.set(ConnectionInfo(convention?.let { mapOf("object_naming_convention" to it.toString()) } ?: emptyMap()))
        return helper.getNameMetricForResource(definition, values.map { definition.toMetric(it.first, it.second) })
                ?.also { assertEquals("name", it.type) }?.stringValue
    }

    @Test
    fun `each naming convention picks its metrics in order, and a resource with none has no name`() {
        val blade = arrayOf("dn" to "sys/chassis-1/blade-1/board", "usrLbl" to "label", "user_defined_name" to "blade1")
        // The expected dn lacks the trailing "/board" segment that the input dn carries.
        assertEquals("blade1 - label - sys/chassis-1/blade-1", name(null, BladeDefinition.DEFINITION, *blade))
        assertEquals("sys/chassis-1/blade-1", name(OBJECT_NAMING_CONVENTION_OPTIONS.DN, BladeDefinition.DEFINITION, *blade))
        assertEquals("blade1", name(OBJECT_NAMING_CONVENTION_OPTIONS.NAME_TO_USER_LABEL, BladeDefinition.DEFINITION, *blade))
        assertEquals("label", name(OBJECT_NAMING_CONVENTION_OPTIONS.USER_LABEL_TO_NAME, BladeDefinition.DEFINITION, *blade))
        // Given only the dn, the label-first convention falls back to it.
        assertEquals("sys/chassis-1/blade-1", name(OBJECT_NAMING_CONVENTION_OPTIONS.USER_LABEL_TO_NAME, BladeDefinition.DEFINITION, blade[0]))
        // With only a label and no dn, the dn convention yields no name at all.
        assertNull(name(OBJECT_NAMING_CONVENTION_OPTIONS.DN, BladeDefinition.DEFINITION, blade[1]))
        // Domains name themselves by their name and dn under the default convention.
        assertEquals("ucs-a - sys", name(null, UcsDomainResourceDefinition.DEFINITION, "dn" to "sys", "name" to "ucs-a"))
    }

    @Test
    fun `statistics segments are cut out of a distinguished name wherever they occur`() {
        // Both "/stats" and "/err-stats" are removed, one mid-string and one at the end, so
        // "a/stats - b/err-stats" becomes "a - b".
        assertEquals("a - b", ResourceNameHelper.formatDistinguishedName("a/stats - b/err-stats"))
    }
}
