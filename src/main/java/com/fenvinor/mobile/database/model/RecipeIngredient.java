/*
 * Gson model of an ingredient name. The no-argument constructor leaves name null until Gson fills
 * it; the other constructor sets it directly.
 */
package com.fenvinor.mobile.database.model;

/**
 * One ingredient of a recipe, sent by the server as {"name": ...}.
 */
public class RecipeIngredient {

    private String name;

    public RecipeIngredient() {
    }

    public RecipeIngredient(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "RecipeIngredient [name=" + name + "]";
    }
}
