// Stand-in for the platform SDK's resource event, made by an event definition.
package com.garterel.exuno.result;

import java.util.Date;

public class ExUnoEvent implements IResourceEvent {
    private final String type;
    private final String typeLabel;
    private final String message;
    private final String recommendation;
    private Severity severity;
    private Date timestamp = new Date();

    public ExUnoEvent(String type, String typeLabel, Severity severity, String message, String recommendation) {
        this.type = type;
        this.typeLabel = typeLabel;
        this.severity = severity;
        this.message = message;
        this.recommendation = recommendation;
    }

    public String getType() { return type; }
    public String getTypeLabel() { return typeLabel; }
    public String getMessage() { return message; }
    public String getRecommendation() { return recommendation; }
    public Severity getSeverity() { return severity; }
    public void setSeverity(Severity severity) { this.severity = severity; }
    public Date getTimestamp() { return timestamp; }

    public ExUnoEvent withTimestamp(Date timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    @Override
    public String toString() {
        return severity + " " + type + " at " + timestamp.toInstant() + ": " + message
                + (recommendation == null ? "" : " (recommendation: " + recommendation + ")");
    }
}
