package com.eltelor.offline.model;

/**
 * One tile of the offline product grid: the product's name, its drawable, the op code the SMS
 * request is built from, and the grid category it belongs to.
 */
public class OfflineProduct {

    private final String name;
    private final int image;
    private final String opCodes;
    private final String category;

    public OfflineProduct(String name, int image, String opCodes, String category) {
        this.name = name;
        this.image = image;
        this.opCodes = opCodes;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    /** The drawable resource id, as a decimal string. */
    public String getImageUrl() {
        return String.valueOf(image);
    }

    public String getOpCodes() {
        return opCodes;
    }

    public String getCategory() {
        return category;
    }
}
