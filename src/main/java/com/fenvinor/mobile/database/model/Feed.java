/*
 * Gson fills the fields from matching JSON keys. Any of recipe, group and comment missing from an
 * entry stays null, so readers check them before use.
 */
package com.fenvinor.mobile.database.model;

/**
 * One feed entry: who did what, on exactly one of a recipe, a group post or a comment.
 */
public class Feed {

    private String action;
    private String username;
    private Recipe recipe;
    private Group group;
    private Comment comment;

    public String getAction() {
        return action;
    }

    public String getUsername() {
        return username;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public Group getGroup() {
        return group;
    }

    public Comment getComment() {
        return comment;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString.
        return "Feed [action=" + action + ", username=" + username + ", recipe=" + recipe
                + ", group=" + group + ", comment=" + comment + "]";
    }
}
