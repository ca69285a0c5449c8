// Stand-in for the platform SDK's test-connection result interface.
package com.garterel.exuno.result;

import java.util.List;

public interface ITestConnectionResult {
    List<TestResult> getTestResults();
    /** True when every test result passed. */
    boolean isSuccessful();
}
