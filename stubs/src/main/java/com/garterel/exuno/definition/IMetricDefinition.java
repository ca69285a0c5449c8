// Stand-in for the platform SDK's metric definition interface.
package com.garterel.exuno.definition;

import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.result.ExUnoMetric;
import java.util.Map;

public interface IMetricDefinition {
    String getType();
    String getLabel();
    boolean isKey();
    boolean isProperty();
    ExUnoDataType getDataType();
    String getMetadata(String key);
    Map<String, String> getMetadataMap();
    ExUnoMetric toMetric(String value);
    ExUnoMetric toMetric(Number value);
    ExUnoMetric toMetric(boolean value);
    String toString(int spaces);
}
