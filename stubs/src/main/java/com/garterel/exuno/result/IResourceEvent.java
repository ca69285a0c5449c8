// Stand-in for the platform SDK's resource event interface.
package com.garterel.exuno.result;

import java.util.Date;

public interface IResourceEvent {
    enum Severity { INFO, WARNING, SERIOUS, CRITICAL }

    String getType();
    String getTypeLabel();
    String getMessage();
    String getRecommendation();
    Severity getSeverity();
    Date getTimestamp();
}
