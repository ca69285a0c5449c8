package com.garterel.cisco.hyperflex

/**
 * Authentication data provided upon successful login to the API.
 *
 * These values are used on following requests to grant authorization
 */
internal data class AuthenticationData(val accessToken: String, val refreshToken: String, val tokenType: String)
