package com.garterel.cisco.ucs.xmlParser

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

import java.io.ByteArrayInputStream
import java.io.IOException
import java.nio.charset.StandardCharsets

import javax.xml.parsers.ParserConfigurationException
import javax.xml.parsers.SAXParserFactory

import org.xml.sax.Attributes
import org.xml.sax.SAXException
import org.xml.sax.helpers.AttributesImpl
import org.xml.sax.helpers.DefaultHandler

class XmlParser {
    data class Node(
        val tagName: String?,
        val attributes: Attributes?
    ) {
        private val mutableChildren = mutableListOf<Node>()
        val children: List<Node>
            get() = mutableChildren

        var content: String? = null
        var parent: Node? = null

        fun addChild(child: Node) {
            mutableChildren.add(child)
            child.parent = this
        }

        fun parent() = parent


        private fun valueAsAny(value: String): Any {
            // Matching is case-sensitive, so "True" or "TRUE" stays a string.
            if (value.equals("true", ignoreCase = false)) {
                return true
            }
            if (value.equals("false", ignoreCase = false)) {
                return false
            }

            // Example: "007" parses to 7 but prints back as "7", so it stays the string "007". An
            // integer too large for Long, such as "99999999999999999999", fails here and becomes a
            // Double below.
            value.toLongOrNull()?.let {
                val reStr = it.toString()
                // Only treat the value as a long when it prints back to exactly the same text;
                // otherwise it is kept as the original string.
                if (reStr == value) {
                    return it
                }

                return value
            }

            value.toDoubleOrNull()?.let { return it }

            return value
        }

        private fun primitiveForValue(value: String?): JsonElement {
            // A missing value becomes an empty JSON object, not JSON null.
            if (value == null) return JsonObject()

            return when (val contentObject = valueAsAny(value)) {
                is String -> JsonPrimitive(contentObject)
                is Long -> JsonPrimitive(contentObject)
                is Double -> JsonPrimitive(contentObject)
                is Boolean -> JsonPrimitive(contentObject)
                else -> JsonObject() // If we couldn't match it to a clear type we just give up
            }
        }

        fun toJsonElement(): JsonElement {
            // Elements with no children and no attributes become bare values rather than objects.
            if (children.none() && (attributes == null || attributes.length == 0)) {
                // If we don't have children neither attributes we can consider this a leaf. Text of
                // whitespace alone, such as the layout inside an empty element, counts as none.
                return primitiveForValue(content?.takeIf { it.isNotBlank() })
            }

            val retValue = JsonObject()
            val childrenByType = children.groupBy { it.tagName }
            // Two or more siblings with the same tag become a JsonArray. A single one is added
            // directly, so the shape of a key depends on how many siblings share its tag.
            childrenByType.forEach { (childTag, siblings) ->
                if (siblings.drop(1).any()) {
                    val array = JsonArray()
                    siblings.forEach { array.add(it.toJsonElement()) }
                    retValue.add(childTag, array)
                } else {
                    retValue.add(childTag, siblings.first().toJsonElement())
                }
            }

            // Attributes are added after children, so an attribute whose name matches a child tag
            // replaces that child's entry.
            if (attributes != null) {
                for (i in 0 until attributes.length) {
                    val qName = attributes.getQName(i)
                    retValue.add(qName, primitiveForValue(attributes.getValue(i)))
                }
            }

            return retValue
        }
    }

    data class ParseHandler(
        private val callback: (JsonObject) -> Unit
    ) : DefaultHandler() {
        /**
         * This synthetic root has children but no attributes, so the result is an object keyed by
         * the document element's name.
         */
        val rootNode = Node(tagName = "", attributes = null)
        var currNode = rootNode

        override fun startDocument() {
        }

        override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
            // The sax parser spec says:
            // The Attributes object is only valid for the duration of the startElement callback,
            // and it is the application's responsibility to make a persistent copy of the attribute
            // information if required.
            // So we do just that
            val localAttributes = AttributesImpl(attributes)
            val newNode = Node(tagName = qName, attributes = localAttributes)
            currNode.addChild(newNode)
            currNode = newNode
        }

        override fun characters(ch: CharArray, start: Int, length: Int) {
            // The text may come in several pieces, so each piece is appended.
            currNode.content = (currNode.content ?: "") + String(ch, start, length)
        }

        override fun endElement(uri: String?, localName: String?, qName: String?) {
            // Only the synthetic root has no parent. The fallback keeps currNode non-null.
            currNode = currNode.parent() ?: rootNode
        }

        override fun endDocument() {
            // This cast always holds because the synthetic root never converts to a primitive.
            callback(rootNode.toJsonElement() as JsonObject)
        }
    }

    companion object {
        @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
        fun parse(xml: String): JsonObject {
            val factory = SAXParserFactory.newInstance()
            // Keep the parser from resolving external entities and DTDs
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
            val parser = factory.newSAXParser()
            val stream = xml.toByteArray(charset = StandardCharsets.UTF_8).inputStream()
            var jsonRoot = JsonObject()
            // The callback runs inside parse at endDocument, so jsonRoot is set before parse
            // returns. A parse error throws instead.
            parser.parse(stream, ParseHandler { jsonRoot = it })

            return jsonRoot
        }
    }
}
