// Stand-in for the platform SDK's collector interface, which the host calls.
package com.garterel.exuno

import com.garterel.exuno.definition.ICollectionResultDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ITestConnectionResultDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.ITestConnectionResult

interface ISelfDescribingDataCollector {
    fun getCollectorType(): String
    fun getCollectorLabel(): String
    fun getCollectorVersion(): String
    fun getCollectorDescription(): String
    fun getEndpointDescription(): String = ""
    fun describeConnectionInfo(): IConnectionInfoDefinition
    fun describeCollectionResult(): ICollectionResultDefinition
    fun describeTestConnectionResult(): ITestConnectionResultDefinition
    fun validateConnectionInfo(connectionInfo: ConnectionInfo): ITestConnectionResult
    fun testConnection(connectionInfo: ConnectionInfo): ITestConnectionResult
    fun collect(connectionInfo: ConnectionInfo): ICollectionResult
}
