/*
 * Holds only a badge id, as Gson reads it from a user's badges list.
 */
package com.fenvinor.mobile.database.model;

/**
 * A badge a user has earned.
 */
public class Badge {

    private Long id;

    public Long getId() {
        return id;
    }
}
