// Stand-in for the platform SDK's relationship interface: resource one (the parent) to resource two (the child).
package com.garterel.exuno.result;

public interface IRelationship {
    enum Type { PARENT_CHILD }

    Type getType();
    String getResourceOneId();
    String getResourceOneType();
    String getResourceOneRole();
    String getResourceTwoId();
    String getResourceTwoType();
    String getResourceTwoRole();
}
