// Stand-in for the platform SDK's metric interface: one typed value of a resource.
package com.garterel.exuno.result;

public interface IMetric {
    String getType();
    String getTypeLabel();
    String getStringValue();
    /** The value as a number (kept as given, e.g. a BigInteger), or null when it is not numeric. */
    Number getNumberValue();
    boolean isKey();
}
