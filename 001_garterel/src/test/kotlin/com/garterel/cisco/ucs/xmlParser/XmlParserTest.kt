/*
 * Checks how XmlParser turns XML text into a Gson tree. Attributes become typed primitives and
 * child elements become nested objects. Repeated sibling tags become arrays, and elements with
 * only text become that text. Malformed XML is expected to end in a SAXException.
 */
package com.garterel.cisco.ucs.xmlParser

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.xml.sax.SAXException

class XmlParserTest {
    @Test
    fun `attributes become typed values, repeated tags become arrays, a single tag an object`() {
        val json = XmlParser.parse("""
            <configScope cookie="c1" response="yes">
              <outConfigs>
                <computeBlade dn="sys/chassis-1/blade-1" numOfCpus="2" serial="007" ok="true" load="0.5" huge="99999999999999999999"/>
                <computeBlade dn="sys/chassis-1/blade-2" numOfCpus="4" ok="True"/>
                <equipmentChassis dn="sys/chassis-1"/>
              </outConfigs>
            </configScope>""")
        val scope = json.getAsJsonObject("configScope")
        assertEquals("c1", scope["cookie"].asString)
        val blades = scope.getAsJsonObject("outConfigs").getAsJsonArray("computeBlade")
        assertEquals(2, blades.size())
        val first = blades[0].asJsonObject
        // "2" becomes a number, but "007" stays a string, keeping its leading zero as written.
        assertTrue(first["numOfCpus"].asJsonPrimitive.isNumber)
        assertEquals("007", first["serial"].asString)
        // Lowercase "true" becomes a boolean, while the second blade's "True" stays a string.
        assertTrue(first["ok"].asJsonPrimitive.isBoolean)
        assertTrue(blades[1].asJsonObject["ok"].asJsonPrimitive.isString)
        assertEquals(0.5, first["load"].asDouble)
        // A value too large for a Long still reads as a number, 1.0E20 as a double.
        assertEquals(1.0E20, first["huge"].asDouble)
        assertEquals("sys/chassis-1", scope.getAsJsonObject("outConfigs").getAsJsonObject("equipmentChassis")["dn"].asString)
    }

    @Test
    fun `an element without attributes or children is its text or an empty object, and an attribute replaces a child of its name`() {
        val json = XmlParser.parse("<root name=\"attr\"><name a=\"1\"/><empty> </empty><text>blade 1</text><count>7</count></root>").getAsJsonObject("root")
        // The attribute name="attr" takes the key, replacing the child element <name a="1"/>.
        assertEquals("attr", json["name"].asString)
        // An element holding only whitespace becomes an empty object, not a string.
        assertTrue(json["empty"].isJsonObject)
        assertEquals("blade 1", json["text"].asString)
        assertEquals(7, json["count"].asInt)
        // An unclosed root element is rejected.
        assertThrows(SAXException::class.java) { XmlParser.parse("<root>") }
    }
}
