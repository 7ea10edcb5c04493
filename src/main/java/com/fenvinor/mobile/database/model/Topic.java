/*
 * Gson model of a topic post, filled from the JSON keys id, text and username. Only text and
 * username have getters; id shows up in toString alone.
 */
package com.fenvinor.mobile.database.model;

/**
 * A post in a group topic: its text (HTML) and its author's name.
 */
public class Topic {

    private Long id;
    private String text;
    private String username;

    public String getText() {
        return text;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        return "Topic [id=" + id + ", text=" + text + ", username=" + username + "]";
    }
}
