/*
 * A recipe as loaded from the server, made Parcelable so it can travel between Android components.
 * writeToParcel and readFromParcel use the same fixed field order, and changing the order in only
 * one of them would misread every field after the change. A parcel round trip keeps only part of
 * the data: the user's id, username and avatar, the ingredient names, the comment contents, and
 * the nested RecipeImage. A null promotion comes back as false, and both lists come back as
 * non-null ArrayLists.
 */
package com.fenvinor.mobile.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Recipe implements Parcelable {

    private Long id;
    private User user;
    private Long target_id;
    private String name;
    /**
     * In a parcel round trip only each ingredient's name is kept, and new RecipeIngredient objects
     * are built from those names.
     */
    private List<RecipeIngredient> ingredients_attributes;
    private RecipeImage image;
    private String description;
    private String calories;
    private String carb;
    private String cookTime;
    private String created_at;
    private String fat;
    private String prepTime;
    private String protein;
    private Long like_count;
    private String updated_at;

    private String slug;
    private String tags;
    private String price;
    private Boolean promotion;

    /**
     * Same as the ingredients: only each comment's content string is written to the parcel and
     * read back.
     */
    private List<Comment> comment_attributes;

    public Recipe() {
    }

    public Recipe(Parcel p) {
        readFromParcel(p);
    }

    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public String getCarb() {
        return carb;
    }

    public void setCarb(String carb) {
        this.carb = carb;
    }

    public String getCookTime() {
        return cookTime;
    }

    public void setCookTime(String cookTime) {
        this.cookTime = cookTime;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFat() {
        return fat;
    }

    public void setFat(String fat) {
        this.fat = fat;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public RecipeImage getImage() {
        return image;
    }

    public void setImage(RecipeImage image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrepTime() {
        return prepTime;
    }

    public void setPrepTime(String prepTime) {
        this.prepTime = prepTime;
    }

    public String getProtein() {
        return protein;
    }

    public void setProtein(String protein) {
        this.protein = protein;
    }

    public Long getTarget_id() {
        return target_id;
    }

    public void setTarget_id(Long target_id) {
        this.target_id = target_id;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Long getLike_count() {
        return like_count;
    }

    public void setLike_count(Long like_count) {
        this.like_count = like_count;
    }

    public List<RecipeIngredient> getIngredients_attributes() {
        return ingredients_attributes;
    }

    public void setIngredients_attributes(List<RecipeIngredient> ingredients_attributes) {
        this.ingredients_attributes = ingredients_attributes;
    }

    public List<Comment> getComment_attributes() {
        return comment_attributes;
    }

    public void setComment_attributes(List<Comment> comment_attributes) {
        this.comment_attributes = comment_attributes;
    }

    @Override
    public String toString() {
        return "Recipe [calories=" + calories + ", carb=" + carb
                + ", cookTime=" + cookTime + ", created_at=" + created_at
                + ", description=" + description + ", fat=" + fat + ", id="
                + id + ", image=" + image + ", name=" + name + ", prepTime="
                + prepTime + ", protein=" + protein + ", target_id="
                + target_id + ", like_count=" + like_count
                + ", updated_at=" + updated_at + ", user=" + user + ", ingredients_attributes=" + ingredients_attributes
                + "slug=" + slug + "tags=" + tags + "price=" + price + "promotion=" + promotion
                + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong unboxes the Long, so id has to be non-null before the recipe is parcelled.
        dest.writeLong(id);

        // user has to be set. Only three of its fields are written, and readFromParcel restores
        // them into a new User.
        dest.writeLong(user.getId());
        dest.writeString(user.getUsername());
        dest.writeString(user.getAvatar());

        // target_id and like_count are unboxed the same way, so both have to be non-null, and
        // target_id is written first.
        dest.writeLong(target_id);
        dest.writeLong(like_count);
        dest.writeString(name);
        dest.writeString(description);

        dest.writeString(calories);
        dest.writeString(carb);
        dest.writeString(cookTime);
        dest.writeString(created_at);
        dest.writeString(fat);
        dest.writeString(prepTime);
        dest.writeString(protein);
        dest.writeString(updated_at);

        dest.writeString(slug);
        dest.writeString(tags);
        dest.writeString(price);
        // Written as one byte. A null promotion is written as 0, so after reading it back it is
        // Boolean false, not null.
        dest.writeByte((byte) (promotion != null && promotion ? 1 : 0));

        // The list is written as a count followed by the entries. The count is what tells
        // readFromParcel how many strings to read, so the list must be non-null here.
        dest.writeInt(ingredients_attributes.size());
        for (RecipeIngredient recipeIngredient : ingredients_attributes) {
            dest.writeString(recipeIngredient.getName());
        }

        // Comments use the same count-then-entries layout, right after the ingredients, and the
        // list must also be non-null.
        dest.writeInt(comment_attributes.size());
        for (Comment comment : comment_attributes) {
            dest.writeString(comment.getContent());
        }

        // The image goes last because readFromParcel reads it last. writeParcelable stores the
        // class name before the object's own fields.
        dest.writeParcelable(image, flags);
    }

    /**
     * Android finds this static CREATOR field by reflection when it recreates a Recipe from a
     * parcel, for example from an Intent extra.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Recipe createFromParcel(Parcel in) {
            return new Recipe(in);
        }

        @Override
        public Recipe[] newArray(int size) {
            return new Recipe[size];
        }
    };

    /**
     * Must read fields in exactly the order writeToParcel writes them. Example: if target_id and
     * like_count were swapped on one side only, a recipe with target_id 2 and like_count 10 would
     * come back with target_id 10 and like_count 2.
     */
    private void readFromParcel(Parcel p) {
        id = p.readLong();
        // A new User is built every time. It holds only the id, username and avatar that were
        // written, and the id is set through setUid.
        user = new User();
        user.setUid(p.readLong());
        user.setUsername(p.readString());
        user.setAvatar(p.readString());

        target_id = p.readLong();
        like_count = p.readLong();
        name = p.readString();
        description = p.readString();

        calories = p.readString();
        carb = p.readString();
        cookTime = p.readString();
        created_at = p.readString();
        fat = p.readString();
        prepTime = p.readString();
        protein = p.readString();
        updated_at = p.readString();

        slug = p.readString();
        tags = p.readString();
        price = p.readString();
        promotion = p.readByte() != 0;

        // This count is the number writeToParcel wrote before the ingredient names, and it sets
        // how many strings are read next.
        int count = p.readInt();

        // A new list is created even when count is 0, so after reading from a parcel the lists are
        // always non-null, which the writer requires.
        ingredients_attributes = new ArrayList<RecipeIngredient>();
        for (int i = 0; i < count; i++) {
            ingredients_attributes.add(new RecipeIngredient(p.readString()));
        }

        int countCom = p.readInt();

        comment_attributes = new ArrayList<Comment>();
        for (int i = 0; i < countCom; i++) {
            comment_attributes.add(new Comment(p.readString()));
        }
        // Recipe's own class loader is used so readParcelable can load the RecipeImage class named
        // in the stream.
        image = p.readParcelable(getClass().getClassLoader());
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Boolean getPromotion() {
        return promotion;
    }

    public void setPromotion(Boolean promotion) {
        this.promotion = promotion;
    }
}
