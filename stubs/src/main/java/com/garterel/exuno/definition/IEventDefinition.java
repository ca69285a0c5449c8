// Stand-in for the platform SDK's event definition interface.
package com.garterel.exuno.definition;

import com.garterel.exuno.result.ExUnoEvent;
import com.garterel.exuno.result.IResourceEvent;

public interface IEventDefinition {
    String getType();
    String getLabel();
    ExUnoEvent toEvent(String message);
    ExUnoEvent toEvent(IResourceEvent.Severity severity, String message);
    ExUnoEvent toEvent(String message, String recommendation);
    ExUnoEvent toEvent(IResourceEvent.Severity severity, String message, String recommendation);
    String toString(int spaces);
}
