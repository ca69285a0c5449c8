// Stand-in for the platform SDK's relationship between two resources (one = parent, two = child).
package com.garterel.exuno.result;

import java.util.Objects;

public class ExUnoRelationship implements IRelationship {
    private final Type type;
    private final String resourceOneId, resourceOneType, resourceOneRole;
    private final String resourceTwoId, resourceTwoType, resourceTwoRole;

    public ExUnoRelationship(IRelationship other) {
        this(other.getType(), other.getResourceOneId(), other.getResourceOneType(), other.getResourceOneRole(),
                other.getResourceTwoId(), other.getResourceTwoType(), other.getResourceTwoRole());
    }

    public ExUnoRelationship(Type type, IResource resourceOne, String resourceOneRole, IResource resourceTwo, String resourceTwoRole) {
        this(type, resourceOne.getUniqueId(), resourceOne.getType(), resourceOneRole,
                resourceTwo.getUniqueId(), resourceTwo.getType(), resourceTwoRole);
    }

    private ExUnoRelationship(Type type, String oneId, String oneType, String oneRole, String twoId, String twoType, String twoRole) {
        this.type = type;
        this.resourceOneId = oneId;
        this.resourceOneType = oneType;
        this.resourceOneRole = oneRole;
        this.resourceTwoId = twoId;
        this.resourceTwoType = twoType;
        this.resourceTwoRole = twoRole;
    }

    public Type getType() { return type; }
    public String getResourceOneId() { return resourceOneId; }
    public String getResourceOneType() { return resourceOneType; }
    public String getResourceOneRole() { return resourceOneRole; }
    public String getResourceTwoId() { return resourceTwoId; }
    public String getResourceTwoType() { return resourceTwoType; }
    public String getResourceTwoRole() { return resourceTwoRole; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IRelationship)) return false;
        IRelationship other = (IRelationship) o;
        return type == other.getType() && resourceOneId.equals(other.getResourceOneId()) && resourceTwoId.equals(other.getResourceTwoId());
    }

    @Override
    public int hashCode() { return Objects.hash(type, resourceOneId, resourceTwoId); }

    @Override
    public String toString() {
        return resourceOneId + " (" + resourceOneRole + ") -> " + resourceTwoId + " (" + resourceTwoRole + ")";
    }
}
