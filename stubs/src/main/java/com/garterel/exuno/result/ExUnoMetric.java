// Stand-in for the platform SDK's metric: type, label, value (String, Number or Boolean) and metric class.
package com.garterel.exuno.result;

import com.garterel.exuno.common.ExUnoMetricClass;
import java.math.BigDecimal;
import java.util.Objects;

public class ExUnoMetric implements IMetric {
    private final String type;
    private final String typeLabel;
    private final Object value;
    private final ExUnoMetricClass metricClass;

    public ExUnoMetric(String type, String typeLabel, Object value, ExUnoMetricClass metricClass) {
        this.type = type;
        this.typeLabel = typeLabel;
        this.value = value;
        this.metricClass = metricClass;
    }

    public String getType() { return type; }
    public String getTypeLabel() { return typeLabel; }
    public boolean isKey() { return metricClass == ExUnoMetricClass.KEY; }

    public String getStringValue() {
        if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
        return String.valueOf(value);
    }

    public Number getNumberValue() {
        if (value instanceof Number) return (Number) value;
        try {
            return new BigDecimal(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExUnoMetric)) return false;
        ExUnoMetric other = (ExUnoMetric) o;
        return type.equals(other.type) && getStringValue().equals(other.getStringValue()) && metricClass == other.metricClass;
    }

    @Override
    public int hashCode() { return Objects.hash(type, getStringValue()); }

    @Override
    public String toString() { return type + "=" + getStringValue() + (isKey() ? " (key)" : ""); }
}
