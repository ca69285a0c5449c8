package com.garterel.cisco.hyperflex

import com.garterel.cisco.hyperflex.definition.connectivity
import com.garterel.cisco.hyperflex.definition.connectivityFips
import com.garterel.cisco.hyperflex.definition.loginError
import com.garterel.cisco.hyperflex.definition.resources.clusterDefinition
import com.garterel.exuno.result.ExUnoTestConnectionResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.vertxuno.Session
import com.garterel.vertxuno.TlsVerificationPolicy
import com.garterel.vertxuno.intercept
import com.garterel.vertxuno.measureTime

import mu.KotlinLogging

private val logger = KotlinLogging.logger { }

/**
 * Verify that we can make a logged in connection to hyperflex
 *
 * @return A test connection result holding the test results of [loginError] and [connectivity] (or
 * [connectivityFips]) for the request made.
 */
fun TypedConnectionInfo.testConnection(): ITestConnectionResult {
    val connectionInfo = this
    // this provides an implementation of ITestConnectionResult for us and provides some utilities
    val exUnoConnectionResult = ExUnoTestConnectionResult()

    logger.trace { "Verifying connection information" }
    // Token renewal is turned off because the test sends only one authenticated request.
    Session(autoRenew = false).use { session ->

        session.run { vertx ->
            logger.trace { "Creating HTTP Client" }

            // here we start a request chain that attempts to make an authenticated request to hyperflex's cluster api
            withAuthenticatedClient(connectionInfo, vertx) { client ->
                client.get(clusterDefinition.apiPath)
                        .measureTime("Test Connection Request")
                        .intercept { asyncResult ->
                            if (asyncResult.succeeded()) {
                                // A successful authenticated request proves both that the host was
                                // reached and that the login worked, so both tests pass.
                                listOf(loginError, connectivity).forEach {
                                    exUnoConnectionResult.addTestResult(it.toTestResult(true))
                                }
                            } else if (asyncResult.result()?.statusCode() == 401) {
                                // A 401 fails only the login test, and no connectivity result is
                                // added in this case.
                                exUnoConnectionResult.addTestResult(loginError.toTestResult(false))
                            } else {
                                // Any other failure counts against connectivity. The FIPS variant
                                // is used when that verification policy is selected.
                                val definition = if (connectionInfo.tlsConfig.verificationPolicy is TlsVerificationPolicy.Fips140)
                                    connectivityFips else connectivity

                                exUnoConnectionResult.addTestResult(definition.toTestResult(false))
                            }
                        }

            }

        }
    }
    // The session has been closed by this point, so all test results are already recorded.
    logger.trace { "Returning test connection result" }
    return exUnoConnectionResult
}
