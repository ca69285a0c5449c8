// Stand-in for the platform SDK's resource: its unique id comes from its type and key metrics.
package com.garterel.exuno.result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class ExUnoResource implements IResource {
    private final String type;
    private final String typeLabel;
    private String name;
    private final Map<String, IMetric> metrics = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<IResourceEvent> events = Collections.synchronizedList(new ArrayList<>());
    private Date timestamp = new Date();

    public ExUnoResource(IResource other) {
        this(other.getType(), other.getTypeLabel(), other.getName(), other.getMetrics(), other.getEvents());
        if (other instanceof ExUnoResource) timestamp = ((ExUnoResource) other).timestamp;
    }

    public ExUnoResource(String type, String typeLabel) { this(type, typeLabel, null, List.of(), List.of()); }
    public ExUnoResource(String type, String typeLabel, String name) { this(type, typeLabel, name, List.of(), List.of()); }
    public ExUnoResource(String type, String typeLabel, Collection<? extends IMetric> metrics) { this(type, typeLabel, null, metrics, List.of()); }
    public ExUnoResource(String type, String typeLabel, List<? extends IResourceEvent> events) { this(type, typeLabel, null, List.of(), events); }
    public ExUnoResource(String type, String typeLabel, Collection<? extends IMetric> metrics, Collection<? extends IResourceEvent> events) { this(type, typeLabel, null, metrics, events); }
    public ExUnoResource(String type, String typeLabel, String name, Collection<? extends IMetric> metrics) { this(type, typeLabel, name, metrics, List.of()); }
    public ExUnoResource(String type, String typeLabel, String name, List<? extends IResourceEvent> events) { this(type, typeLabel, name, List.of(), events); }

    public ExUnoResource(String type, String typeLabel, String name, Collection<? extends IMetric> metrics, Collection<? extends IResourceEvent> events) {
        this.type = type;
        this.typeLabel = typeLabel;
        this.name = name;
        metrics.forEach(this::addMetric);
        this.events.addAll(events);
    }

    /** The type and the key metrics sorted by type, e.g. "blade[dn=sys/chassis-1/blade-1,host=127.0.0.2]"; the name when there is no key. */
    public String getUniqueId() {
        List<IMetric> keys;
        synchronized (metrics) {
            keys = metrics.values().stream().filter(IMetric::isKey).sorted((a, b) -> a.getType().compareTo(b.getType())).collect(Collectors.toList());
        }
        if (keys.isEmpty()) return type + "[" + name + "]";
        return type + keys.stream().map(m -> m.getType() + "=" + m.getStringValue()).collect(Collectors.joining(",", "[", "]"));
    }

    public String getType() { return type; }
    public String getTypeLabel() { return typeLabel; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Date getTimestamp() { return timestamp; }
    public void setTimestamp(Date timestamp) { this.timestamp = timestamp; }

    public List<IMetric> getMetrics() {
        synchronized (metrics) { return new ArrayList<>(metrics.values()); }
    }

    public List<IResourceEvent> getEvents() {
        synchronized (events) { return new ArrayList<>(events); }
    }

    public boolean hasMetric(String type) { return metrics.containsKey(type); }
    public IMetric getMetric(String type) { return metrics.get(type); }

    public String getMetricStringValue(String type) {
        IMetric metric = metrics.get(type);
        return metric == null ? null : metric.getStringValue();
    }

    public Number getMetricNumberValue(String type) {
        IMetric metric = metrics.get(type);
        return metric == null ? null : metric.getNumberValue();
    }

    /** A metric replaces one of the same type. */
    public void addMetric(IMetric metric) { metrics.put(metric.getType(), metric); }
    public void addMetrics(List<? extends IMetric> metrics) { metrics.forEach(this::addMetric); }
    public void removeMetric(String type) { metrics.remove(type); }
    public void addEvents(List<? extends IResourceEvent> events) { this.events.addAll(events); }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExUnoResource)) return false;
        ExUnoResource other = (ExUnoResource) o;
        return getUniqueId().equals(other.getUniqueId()) && Objects.equals(name, other.name)
                && new java.util.HashSet<>(getMetrics()).equals(new java.util.HashSet<>(other.getMetrics()));
    }

    @Override
    public int hashCode() { return getUniqueId().hashCode(); }

    @Override
    public String toString() { return typeLabel + " '" + name + "' " + getUniqueId(); }
}
