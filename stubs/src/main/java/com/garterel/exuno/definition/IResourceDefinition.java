// Stand-in for the platform SDK's resource definition interface.
package com.garterel.exuno.definition;

import com.garterel.exuno.result.ExUnoEvent;
import com.garterel.exuno.result.ExUnoMetric;
import com.garterel.exuno.result.ExUnoResource;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.IResourceEvent;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IResourceDefinition {
    String getType();
    String getTypeLabel();
    String getLimitation();
    boolean hasLimitation();

    ExUnoResource toResource();
    ExUnoResource toResource(IMetric... metrics);
    ExUnoResource toResource(Collection<IMetric> metrics);
    ExUnoResource toResource(List<IResourceEvent> events);
    ExUnoResource toResource(Collection<IMetric> metrics, Collection<IResourceEvent> events);
    ExUnoResource toResource(String name);
    ExUnoResource toResource(String name, IMetric... metrics);
    ExUnoResource toResource(String name, Collection<IMetric> metrics);
    ExUnoResource toResource(String name, List<IResourceEvent> events);
    ExUnoResource toResource(String name, Collection<IMetric> metrics, Collection<IResourceEvent> events);

    ExUnoMetric toMetric(String metricType, String value);
    ExUnoMetric toMetric(String metricType, Number value);
    ExUnoMetric toMetric(String metricType, boolean value);

    ExUnoEvent toEvent(String eventType, String message);
    ExUnoEvent toEvent(String eventType, IResourceEvent.Severity severity, String message);
    ExUnoEvent toEvent(String eventType, String message, String recommendation);
    ExUnoEvent toEvent(String eventType, IResourceEvent.Severity severity, String message, String recommendation);

    List<IEventDefinition> getEventDefinitions();
    IEventDefinition getEventDefinition(String type);
    boolean hasEventDefinition(String type);
    List<IMetricDefinition> getMetricDefinitions();
    IMetricDefinition getMetricDefinition(String type);
    boolean hasMetricDefinition(String type);
    List<IMetricDefinition> getKeyDefinitions();
    List<IMetricDefinition> getNonKeyDefinitions();
    List<IMetricDefinition> getPropertyDefinitions();
    List<IMetricDefinition> getNonPropertyDefinitions();
    List<IMetricDefinition> getNonKeyPropertyDefinitions();
    String getMetadata(String key);
    Map<String, String> getMetadataMap();
    String toString(int spaces);
}
