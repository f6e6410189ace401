/*
 * Immutable pair set once in the constructor. With no setters, the id and the name read back
 * exactly as they were given.
 */
package com.ps.prernasetu.model;

/**
 * One feedback category from the getfeedbackcategory reply: its id and its name.
 */
public class FeedbackData {
    private String id;
    private String name;

    public FeedbackData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
