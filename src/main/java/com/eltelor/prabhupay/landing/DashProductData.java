/*
 * Holds one dashboard product entry: image, name, cashback text, a target Class, a visibility flag
 * and talkback text, all as public mutable fields.
 */
package com.eltelor.prabhupay.landing;

import android.graphics.drawable.Drawable;

public class DashProductData
{
    public Drawable image;
    public String productName;
    public String productCashBack;
    public Class intentClass;
    public String talkBackContent;
    public Boolean visibility;

    /**
     * The constructor takes visibility before talkBackContent, unlike the field order, so
     * arguments must follow this parameter order.
     */
    public DashProductData(Drawable image, String productName, String productCashBack, Class intentClass,Boolean visibility,String talkBackContent) {
        this.image = image;
        this.productName = productName;
        this.productCashBack = productCashBack;
        this.intentClass = intentClass;
        this.visibility = visibility;
        this.talkBackContent = talkBackContent;
    }
}
