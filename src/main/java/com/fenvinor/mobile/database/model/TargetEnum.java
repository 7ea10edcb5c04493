/*
 * The three target choices, each with a display name and a numeric id.
 */
package com.fenvinor.mobile.database.model;

public enum TargetEnum {
    LOSE_WEIGHT("Lose Weight", 3l),
    FIT("Fit", 2l),
    GAIN_WEIGHT("Gain Weight", 1l);

    private String name;
    private Long id;

    TargetEnum(String name, Long id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Maps an id back to its display name. Example: 2L gives "Fit". A null or unknown id gives "".
     */
    public static String getName(Long mId) {
        return GAIN_WEIGHT.getId().equals(mId) ? GAIN_WEIGHT.getName()
                : FIT.getId().equals(mId) ? FIT.getName()
                : LOSE_WEIGHT.getId().equals(mId) ? LOSE_WEIGHT.getName() : "";
    }

    public Long getId() {
        return this.id;
    }
}
