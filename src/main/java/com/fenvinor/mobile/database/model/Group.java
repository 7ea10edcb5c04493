/*
 * Gson model shared by the group list and its topics. The slug, not the id, is what
 * GroupListActivity passes on to open a group's topics.
 */
package com.fenvinor.mobile.database.model;

/**
 * A group, or a topic listed inside a group: both come as a subject with a slug.
 */
public class Group {

    private Long id;
    private String subject;
    private String slug;
    private String username;

    public String getSubject() {
        return subject;
    }

    public String getSlug() {
        return slug;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        return "Group [id=" + id + ", subject=" + subject + ", slug=" + slug + ", username="
                + username + "]";
    }
}
