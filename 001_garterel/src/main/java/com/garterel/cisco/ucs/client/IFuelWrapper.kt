/*
 * Sends one Fuel request for a class and returns the request, response and String-or-FuelError
 * result together; an implementation may throw IOException.
 */
package com.garterel.cisco.ucs.client

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import java.io.IOException

interface IFuelWrapper {
    @Throws(IOException::class)
    fun getResponseObject(request: Request, inClass: CiscoUcsConstants.IN_CLASSES): Triple<Request, Response, Result<String, FuelError>>
}
