/*
 * Declares the error definitions the HyperFlex collection can report, covering connection and
 * login failures, missing metrics and resources, and aggregate metrics that cannot be computed,
 * and gathers the registered ones into errorDefinitions. The fatal errors use the constructed
 * fatal class. The list-style errors are given prefix text, and two of them also postfix text.
 * Logout is configured through builder calls instead.
 */
package com.garterel.cisco.hyperflex.definition

import com.garterel.cisco.hyperflex.definition.constructed.ConstructedFatalErrorDefinition
import com.garterel.cisco.hyperflex.definition.constructed.ConstructedListErrorDefinition
import com.garterel.exuno.common.ExUnoErrorCategory
import com.garterel.exuno.common.ExUnoErrorSeverity
import com.garterel.exuno.definition.IErrorDefinition
import com.garterel.exuno.definition.errors.StaticMessageErrorDefinition

val connectivity = ConstructedFatalErrorDefinition("connectivity", "Connectivity", "Could not connect the to host system.", ExUnoErrorCategory.CONNECTIVITY,
    "Check that the host is reachable.")

/**
 * Shares the type and label of connectivity, and only the recommendation differs: it adds the
 * TrustStore certificate check.
 */
val connectivityFips = ConstructedFatalErrorDefinition("connectivity", "Connectivity", "Could not connect the to host system.", ExUnoErrorCategory.CONNECTIVITY,
    "Check that the host is reachable. Check that a certificate that validates the host's certificate is present in the TrustStore.")

val loginError = ConstructedFatalErrorDefinition("login", "Login", "Logging into the host system failed.", ExUnoErrorCategory.AUTHENTICATION)

/**
 * Set up through the apply block rather than a constructed class, as standard and intermittent in
 * the authentication category, whereas the login failure above is fatal.
 */
val logoutError = StaticMessageErrorDefinition("logout", "Logout", "Logging out of the host system failed.").apply {
    asStandard()
    asIntermittent()
    withCategory(ExUnoErrorCategory.AUTHENTICATION)
}

val clusterNotDefined = ConstructedFatalErrorDefinition("cluster_not_defined", "Cluster HyperFlexResource not Defined", "The cluster resource is not defined", ExUnoErrorCategory.DEPENDENCIES)

val couldNotGrabMetricError = ConstructedListErrorDefinition(
    type = "metric_present",
    typeLabel = "Metric Present",
    category = ExUnoErrorCategory.DEPENDENCIES,
    description = "Could not parse a metric usually returned from HyperFlex.",
    recommendation = "Validate that these properties exist in the Cisco HyperFlex user interface. If they do, please contact VMware support.",
    prefix = "The following metric(s) were not returned from the REST API",
    postfix = "Skipping these metrics",
    severity = ExUnoErrorSeverity.STANDARD
)

val couldNotGetResource = ConstructedListErrorDefinition(type = "resource_present", typeLabel = "HyperFlexResource Present", category = ExUnoErrorCategory.DEPENDENCIES,
    description  = "Could not fulfill the request for an object.",
    recommendation = "Validate that the VM Controller that is the designated host is up",
    prefix = "The following resource(s) were not returned from the REST API",
    postfix = "Skipping these resources",
    severity = ExUnoErrorSeverity.STANDARD)

/**
 * Category and severity are left to the constructor's defaults, unlike the two list errors above.
 * The description names the ways an aggregate formula can fail, such as a source metric absent
 * from its input map.
 */
val aggregateMetricComputation = ConstructedListErrorDefinition(
    type = "aggregate_metric_computation",
    typeLabel = "Aggregate Metric Computation",
    description = "Aggregate metrics could not be computed due to missing source metrics, incorrect data type, or number conversion issues.",
    recommendation = "Verify that these source metrics are available in the HyperFlex interface.",
    prefix = "The following aggregate metric(s) could not be computed"
)

/**
 * This list, in this order, is what HyperFlexCollectionResultDefinition passes to
 * withErrorDefinitions.
 */
val errorDefinitions: List<IErrorDefinition> = listOf(
    connectivity,
    loginError,
    logoutError,
    couldNotGrabMetricError,
    couldNotGetResource,
    clusterNotDefined,
    aggregateMetricComputation
)
