/*
 * Single shared holder for the current session's start and stop times, label, name and
 * description, read and written through plain accessors on one lazily created instance. Values
 * stay until they are overwritten, and nothing here resets them between sessions.
 */
package com.draralor.vitaphone.measure;

/**
 * Information of current session
 */
public class SessionInfo2 {
    /**
     * The private constructor makes getInstance the only way to obtain it, and it creates the
     * instance on the first call.
     */
    private static SessionInfo2 instance;
    private long startTime;
    private long stopTime;
    private String label;
    private int mode;
    private String name;
    private String description;
    private int type;

    private SessionInfo2() {

    }

    public static SessionInfo2 getInstance() {
        if (instance == null) {
            instance = new SessionInfo2();
        }

        return instance;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLabel() {
        return label;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

}
