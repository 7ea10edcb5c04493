/*
 * Carries a user between the server and the app. Gson fills each field from the JSON key of the
 * same name, so the snake_case fields must keep their names, and the whole object can be
 * serialized back. Only the identity fields, the profile fields, avatar and badges have setters.
 * The counts, point, user_title, email, image and recipe_for_today are read-only here.
 */
package com.fenvinor.mobile.database.model;

import java.util.List;

/**
 * A user as the server sends it. Gson fills the fields by their JSON names, and AsyncUserUpdate
 * sends the whole object back as JSON.
 */
public class User {

    /**
     * Boxed Long and Boolean fields stay null when the JSON lacks their key, so a missing value is
     * told apart from zero or false. Unboxing one without a check throws NullPointerException.
     */
    private Long id;
    private String username;
    private String email;
    private String avatar;
    private RecipeImage image;
    private String provider;
    /**
     * loginable has no getter or setter; only Gson reads or writes it.
     */
    private Boolean loginable;

    /**
     * The setters below write these profile fields directly, with no range check.
     */
    private Long target_id;
    private Long activity_id;
    private Long sex_id;
    private Long weight;
    private Long height;
    private Boolean send_notification;

    /**
     * These totals have getters only, so nothing in this class changes them after parsing.
     */
    private Long following_count;
    private Long followers_count;
    private Long user_recipes_count;
    private Long likes_count;
    private Long group_topics;
    private Long challenges_count;
    private Long point;
    private String user_title;
    /**
     * Null when the JSON has no badges key. setBadges stores the given list reference itself.
     */
    private List<Badge> badges;
    private RecipeForToday recipe_for_today;

    public Long getId() {
        return id;
    }

    /**
     * Recipe's parcel code writes the id and reads it back through this setter.
     */
    public void setUid(Long uid) {
        // Named setUid, yet it writes id, so getId returns what was set here.
        this.id = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Relative to the server URL, for example "uploads/users/2/thumb.png".
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public RecipeImage getImage() {
        return image;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public Long getTarget_id() {
        return target_id;
    }

    public void setTarget_id(Long target_id) {
        this.target_id = target_id;
    }

    public Long getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(Long activity_id) {
        this.activity_id = activity_id;
    }

    public Long getSex_id() {
        return sex_id;
    }

    public void setSex_id(Long sex_id) {
        this.sex_id = sex_id;
    }

    public Long getWeight() {
        return weight;
    }

    public void setWeight(Long weight) {
        this.weight = weight;
    }

    public Long getHeight() {
        return height;
    }

    public void setHeight(Long height) {
        this.height = height;
    }

    public Boolean getSend_notification() {
        return send_notification;
    }

    public void setSend_notification(Boolean send_notification) {
        this.send_notification = send_notification;
    }

    public Long getFollowing_count() {
        return following_count;
    }

    public Long getFollowers_count() {
        return followers_count;
    }

    public Long getUser_recipes_count() {
        return user_recipes_count;
    }

    public Long getLikes_count() {
        return likes_count;
    }

    public Long getGroup_topics() {
        return group_topics;
    }

    public Long getChallenges_count() {
        return challenges_count;
    }

    public Long getPoint() {
        return point;
    }

    public String getUser_title() {
        return user_title;
    }

    public List<Badge> getBadges() {
        return badges;
    }

    public void setBadges(List<Badge> badges) {
        this.badges = badges;
    }

    public RecipeForToday getRecipe_for_today() {
        return recipe_for_today;
    }

    @Override
    public String toString() {
        // Prints only identity, provider, target and avatar; counts, measures and badges are left
        // out.
        return "User [id=" + id + ", username=" + username + ", email=" + email + ", provider="
                + provider + ", target_id=" + target_id + ", avatar=" + avatar + "]";
    }

    /**
     * The recipe the server picked for the user today.
     */
    public static class RecipeForToday {
        /**
         * Gson reads only recipe_id from the nested object and ignores any other keys in it.
         */
        private Long recipe_id;

        public Long getRecipe_id() {
            return recipe_id;
        }
    }
}
