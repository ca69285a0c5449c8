// Stand-in for the platform SDK's test-connection definition: the named tests a connection test reports.
package com.garterel.exuno.definition

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.result.TestResult

interface ITestConnectionResultDefinition {
    val testResultDefinitions: List<TestResultDefinition>
}

class TestResultDefinition(val name: String, val description: String)

class TestConnectionResultDefinition : ITestConnectionResultDefinition {
    override val testResultDefinitions = mutableListOf<TestResultDefinition>()

    fun with(definition: TestResultDefinition) = apply { testResultDefinitions += definition }

    /** The result of the defined test [name]; its message is the test's description. */
    fun toTestResult(name: String, passed: Boolean): TestResult {
        val definition = testResultDefinitions.find { it.name == name } ?: throw DefinitionNotFoundException("No test result definition named '$name'")
        return TestResult(name, passed, definition.description)
    }
}
