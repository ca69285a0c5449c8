// Stand-in for the platform SDK's resource interface.
package com.garterel.exuno.result;

import java.util.List;

public interface IResource {
    String getUniqueId();
    String getType();
    String getTypeLabel();
    String getName();
    /** A copy: changing it does not change the resource. */
    List<IMetric> getMetrics();
    List<IResourceEvent> getEvents();
    boolean hasMetric(String type);
    /** Null when the resource has no metric of the type. */
    IMetric getMetric(String type);
    String getMetricStringValue(String type);
    Number getMetricNumberValue(String type);
}
