/*
 * Holds one menu item with price and image, linked to a parent by parentId and nesting further
 * items in childItems.
 */
package com.eltelor.prabhupay.food.model;

import java.util.ArrayList;

public class FoodModel {
    public String itemId;
    public String parentId;
    public String itemName;
    public String price;
    public String imageUrl;
    public boolean hasChild;
    public String displayType;
    public String note;
    public ArrayList<FoodModel> childItems;
}
