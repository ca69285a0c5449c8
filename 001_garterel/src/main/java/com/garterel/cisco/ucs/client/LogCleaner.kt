package com.garterel.cisco.ucs.client

import com.garterel.cisco.ucs.CiscoUcsConnectionInfo
import org.apache.commons.text.StringEscapeUtils

object LogCleaner {

    val SENSITIVE_REPLACEMENT = "**********"

    private val OUT_COOKIE_JSON_REGEX = "\"outCookie\":\".*\"".toRegex()
    private val OUT_COOKIE_JSON_REPLACEMENT = "\"outCookie\":\"$SENSITIVE_REPLACEMENT\""
    private val COOKIE_JSON_REGEX = "\"cookie\":\".*\"".toRegex()
    private val COOKIE_JSON_REPLACEMENT = "\"cookie\":\"$SENSITIVE_REPLACEMENT\""
    private val IN_PASSWORD_XML_REPLACEMENT = " inPassword=\"$SENSITIVE_REPLACEMENT\" "
    private val OUT_COOKIE_XML_REGEX = " outCookie=\".*\" ".toRegex()
    private val OUT_COOKIE_XML_REPLACEMENT = " outCookie=\"$SENSITIVE_REPLACEMENT\" "
    private val COOKIE_XML_REGEX = " cookie=\".*\" ".toRegex()
    private val COOKIE_XML_REPLACEMENT = " cookie=\"$SENSITIVE_REPLACEMENT\" "

    /**
     * Replaces cookie values in JSON objects
     *
     * @param input The JSON object to mask
     * @return The JSON object with cookie values replaced with `SENSITIVE_REPLACEMENT`
     */
    fun replaceJSON(input: String): String {
        // outCookie is replaced before cookie, each with its own regex.
        val outCookieReplaced = OUT_COOKIE_JSON_REGEX.replace(input, OUT_COOKIE_JSON_REPLACEMENT)
        return COOKIE_JSON_REGEX.replace(outCookieReplaced, COOKIE_JSON_REPLACEMENT)
    }

    /**
     * Replaces values in XML request objects.
     *
     * The input to this ***MUST*** be escaped itself as we are taking a look at the escaped password and replacing any instance that we find.
     *
     * @param input The XML object to mask
     * @return The XML object with sensitive values replaced with `SENSITIVE_REPLACEMENT`
     */
    fun replaceOutgoingXML(input: String): String {
        // Cookie masking runs first, so an outgoing login or logout body is cleaned of both.
        val xmlMaskedInput = replaceIncomingXML(input)
        // The request body holds the password XML-escaped, so the escaped form is matched. For
        // example a&b appears as a&amp;b. The !! throws if no password is configured.
        val password = StringEscapeUtils.escapeXml10(CiscoUcsConnectionInfo.getValue("password"))!!
        // The surrounding spaces and quotes make this match only the whole inPassword attribute
        // value.
        return xmlMaskedInput.replace(" inPassword=\"$password\" ", IN_PASSWORD_XML_REPLACEMENT)
    }

    /**
     * Replaces cookie values in XML response objects
     *
     * @param input The XML object to mask
     * @return The XML object with cookie values replaced with `SENSITIVE_REPLACEMENT`
     */
    fun replaceIncomingXML(input: String): String {
        val outCookieReplaced = OUT_COOKIE_XML_REGEX.replace(input, OUT_COOKIE_XML_REPLACEMENT)
        return COOKIE_XML_REGEX.replace(outCookieReplaced, COOKIE_XML_REPLACEMENT)
    }
}
