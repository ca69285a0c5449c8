// Stand-in for the platform SDK's collection result: resources by unique id, relationships between them, and queries.
package com.garterel.exuno.result;

import com.garterel.exuno.logging.ExUnoLogger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ExUnoCollectionResult implements ICollectionResult {
    private final Map<String, IResource> resources = new LinkedHashMap<>();
    private final Map<List<String>, IRelationship> relationships = new LinkedHashMap<>();

    public ExUnoCollectionResult() {
    }

    public ExUnoCollectionResult(List<? extends IResource> resources) {
        resources.forEach(this::putResource);
    }

    private void putResource(IResource resource) {
        if (resources.putIfAbsent(resource.getUniqueId(), resource) != null) {
            ExUnoLogger.warn("Resource '" + resource.getUniqueId() + "' already exists; not added again");
        }
    }

    public void addResource(IResource resource) { putResource(resource); }
    public void addResources(List<? extends IResource> resources) { resources.forEach(this::addResource); }

    /** Refused (with a warning) when an end is not a resource of this result or the pair is already related. */
    public void addRelationship(IRelationship relationship) {
        for (String id : List.of(relationship.getResourceOneId(), relationship.getResourceTwoId())) {
            if (!hasResource(id)) {
                ExUnoLogger.warn("Relationship " + relationship + " refused: no resource '" + id + "'");
                return;
            }
        }
        if (relationships.putIfAbsent(List.of(relationship.getResourceOneId(), relationship.getResourceTwoId()), relationship) != null) {
            ExUnoLogger.debug("Relationship " + relationship + " already exists");
        }
    }

    public void addRelationships(List<? extends IRelationship> relationships) { relationships.forEach(this::addRelationship); }

    /** Removes the resource and every relationship it is part of. */
    public boolean removeResource(String uniqueId) {
        relationships.values().removeIf(r -> r.getResourceOneId().equals(uniqueId) || r.getResourceTwoId().equals(uniqueId));
        return resources.remove(uniqueId) != null;
    }

    public int removeResources(String resourceType) {
        List<IResource> ofType = getResourcesOfType(resourceType);
        ofType.forEach(r -> removeResource(r.getUniqueId()));
        return ofType.size();
    }

    public TreeSet<String> getResourceTypes() {
        return resources.values().stream().map(IResource::getType).collect(Collectors.toCollection(TreeSet::new));
    }

    public IResource getResourceById(String uniqueId) { return resources.get(uniqueId); }
    public boolean hasResource(String uniqueId) { return getResourceById(uniqueId) != null; }
    public ArrayList<IResource> getResources() { return new ArrayList<>(resources.values()); }

    public ArrayList<IResource> getResourcesOfType(String resourceType) {
        return filter(getResources(), r -> r.getType().equals(resourceType));
    }

    public ArrayList<IResource> getResourcesWithMetricType(String resourceType, String metricType) {
        return filter(getResourcesOfType(resourceType), r -> r.hasMetric(metricType));
    }

    /** Every resource below the given one, at any depth, once each. */
    public ArrayList<IResource> getChildrenOf(String uniqueId) {
        List<IRelationship> all = getRelationships();
        Set<String> found = new LinkedHashSet<>(List.of(uniqueId));
        for (Deque<String> toVisit = new ArrayDeque<>(found); !toVisit.isEmpty(); ) {
            String parentId = toVisit.poll();
            all.stream().filter(r -> r.getResourceOneId().equals(parentId))
                    .map(IRelationship::getResourceTwoId).filter(found::add).forEach(toVisit::add);
        }
        found.remove(uniqueId);
        return found.stream().map(this::getResourceById).filter(Objects::nonNull).collect(Collectors.toCollection(ArrayList::new));
    }

    public ArrayList<IResource> getChildrenOf(String uniqueId, String childType) {
        return filter(getChildrenOf(uniqueId), r -> r.getType().equals(childType));
    }

    public ArrayList<IResource> getParentsOf(String uniqueId) {
        return getRelationships().stream().filter(r -> r.getResourceTwoId().equals(uniqueId))
                .map(r -> getResourceById(r.getResourceOneId())).filter(Objects::nonNull)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    public ArrayList<IRelationship> getRelationships() { return new ArrayList<>(relationships.values()); }

    public ArrayList<IRelationship> getRelationships(String resourceId) {
        return filter(getRelationships(), r -> r.getResourceOneId().equals(resourceId) || r.getResourceTwoId().equals(resourceId));
    }

    public ArrayList<IRelationship> getRelationships(String resourceId, IRelationship.Type relationshipType) {
        return filter(getRelationships(resourceId), r -> r.getType() == relationshipType);
    }

    public IRelationship getRelationship(String resourceOneId, String resourceTwoId) {
        IRelationship relationship = relationships.get(List.of(resourceOneId, resourceTwoId));
        return relationship != null ? relationship : relationships.get(List.of(resourceTwoId, resourceOneId));
    }

    public ArrayList<IRelationship> getRelationshipsWithType(String resourceType) {
        return filter(getRelationships(), r -> resourceType.equals(r.getResourceOneType()) || resourceType.equals(r.getResourceTwoType()));
    }

    public ArrayList<IRelationship> getRelationshipsBetweenTypes(String resourceTypeOne, String resourceTypeTwo) {
        return filter(getRelationships(), r -> (resourceTypeOne.equals(r.getResourceOneType()) && resourceTypeTwo.equals(r.getResourceTwoType()))
                || (resourceTypeTwo.equals(r.getResourceOneType()) && resourceTypeOne.equals(r.getResourceTwoType())));
    }

    public ArrayList<IRelationship> getRelationshipsToType(String resourceId, String resourceType) {
        return filter(getRelationships(resourceId), r -> r.getResourceOneId().equals(resourceId)
                ? resourceType.equals(r.getResourceTwoType()) : resourceType.equals(r.getResourceOneType()));
    }

    public boolean hasRelationship(String resourceId) { return !getRelationships(resourceId).isEmpty(); }
    public boolean hasRelationship(String resourceOneId, String resourceTwoId) { return getRelationship(resourceOneId, resourceTwoId) != null; }
    public boolean hasRelationship(IRelationship relationship) { return getRelationships().contains(relationship); }

    public void setTimestamp(Date timestamp) {
        resources.values().forEach(r -> { if (r instanceof ExUnoResource) ((ExUnoResource) r).setTimestamp(timestamp); });
    }

    public boolean equals(ICollectionResult other) {
        return other != null && new java.util.HashSet<>(getResources()).equals(new java.util.HashSet<>(other.getResources()))
                && new java.util.HashSet<>(getRelationships()).equals(new java.util.HashSet<>(other.getRelationships()));
    }

    @Override
    public String toString() {
        return "Collection result: " + resources.size() + " resources, " + relationships.size() + " relationships";
    }

    private static <T> ArrayList<T> filter(List<T> list, Predicate<T> predicate) {
        return list.stream().filter(predicate).collect(Collectors.toCollection(ArrayList::new));
    }
}
