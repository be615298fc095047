package com.eltelor.products.fragments.internet.subisu;

/**
 * One TV package of a Subisu set-top box (SubisuTVPackage.packages, read with Gson).
 */
public class SubisuPackages {
    private String packageName;
    private String amount;
    private String validity;

    public String getPackageName() {
        return packageName;
    }

    public String getAmount() {
        return amount;
    }

    public String getValidity() {
        return validity;
    }
}
