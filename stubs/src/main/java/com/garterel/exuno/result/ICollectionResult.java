// Stand-in for the platform SDK's collection result interface.
package com.garterel.exuno.result;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface ICollectionResult {
    Set<String> getResourceTypes();
    IResource getResourceById(String uniqueId);
    boolean hasResource(String uniqueId);
    List<IResource> getResources();
    List<IResource> getResourcesOfType(String resourceType);
    List<IRelationship> getRelationships();
    List<IRelationship> getRelationships(String resourceId);
    List<IRelationship> getRelationships(String resourceId, IRelationship.Type relationshipType);
    IRelationship getRelationship(String resourceOneId, String resourceTwoId);
    List<IRelationship> getRelationshipsWithType(String resourceType);
    List<IRelationship> getRelationshipsBetweenTypes(String resourceTypeOne, String resourceTypeTwo);
    List<IRelationship> getRelationshipsToType(String resourceId, String resourceType);
    boolean hasRelationship(String resourceId);
    boolean hasRelationship(String resourceOneId, String resourceTwoId);
    boolean hasRelationship(IRelationship relationship);
    void addResource(IResource resource);
    boolean removeResource(String uniqueId);
    int removeResources(String resourceType);
    void addRelationship(IRelationship relationship);
    void setTimestamp(Date timestamp);
    boolean equals(ICollectionResult other);
}
