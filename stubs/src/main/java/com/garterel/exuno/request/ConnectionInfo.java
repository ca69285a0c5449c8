// Stand-in for the platform SDK's ConnectionInfo: the settings the host hands a collector, as strings by key.
package com.garterel.exuno.request;

import com.garterel.exuno.definition.IConnectionInfoDefinition;
import com.garterel.exuno.definition.ParameterDefinition;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConnectionInfo {
    private final Map<String, String> values;

    public ConnectionInfo(Map<String, String> values) {
        this.values = new LinkedHashMap<>(values);
    }

    /** The value, or null when the key is absent or empty. */
    public String get(String key) {
        String value = values.get(key);
        return value == null || value.isEmpty() ? null : value;
    }

    public Integer getInteger(String key) {
        String value = get(key);
        return value == null ? null : Integer.valueOf(value.trim());
    }

    public Long getLong(String key) {
        String value = get(key);
        return value == null ? null : Long.valueOf(value.trim());
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(get(key));
    }

    /** Sets the default of every parameter of the definition that has one and no value here. */
    public void applyDefaults(IConnectionInfoDefinition definition) {
        for (ParameterDefinition parameter : definition.getParameters()) {
            if (get(parameter.getKey()) == null && parameter.getDefaultValue() != null) {
                values.put(parameter.getKey(), parameter.getDefaultValue());
            }
        }
    }
}
