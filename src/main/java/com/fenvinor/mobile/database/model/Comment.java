/*
 * Gson model of a comment. Field names match the JSON keys, so recipe_title keeps its underscore.
 */
package com.fenvinor.mobile.database.model;

/**
 * A comment on a recipe. The server sends the author both as a nested user and as a plain
 * username, and the recipe's name as recipe_title.
 */
public class Comment {

    private Long id;
    private String content;
    private User user;
    private String username;
    private String recipe_title;

    public Comment() {
    }

    /**
     * Sets only the text, leaving id and both author fields null.
     */
    public Comment(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public User getUser() {
        return user;
    }

    public String getUsername() {
        return username;
    }

    public String getRecipe_title() {
        return recipe_title;
    }

    @Override
    public String toString() {
        // The nested user is left out of the text.
        return "Comment [id=" + id + ", content=" + content + ", username=" + username
                + ", recipe_title=" + recipe_title + "]";
    }
}
