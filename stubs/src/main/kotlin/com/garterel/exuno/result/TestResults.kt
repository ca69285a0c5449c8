// Stand-in for the platform SDK's test results: named pass/fail results and the result of a validation or connection test.
package com.garterel.exuno.result

class TestResult(val name: String, private val passed: Boolean, val message: String = "") {
    fun passed(): Boolean = passed

    override fun toString() = "${if (passed) "PASS" else "FAIL"} $name${if (message.isEmpty()) "" else ": $message"}"
}

class ExUnoTestConnectionResult() : ITestConnectionResult {
    private val results = mutableListOf<TestResult>()

    constructor(other: ITestConnectionResult) : this() {
        results.addAll(other.testResults)
    }

    fun addTestResult(result: TestResult) {
        results.add(result)
    }

    /** A critical result: a failed one makes the whole test fail (as every failed result does here). */
    fun addCriticalResult(result: TestResult) = addTestResult(result)

    override fun getTestResults(): List<TestResult> = results.toList()

    override fun isSuccessful() = results.all { it.passed() }
}
