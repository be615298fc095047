/*
 * Groups one set-top box identifier with the list of packages attached to it, with getters,
 * setters and a toString for logging.
 */
package com.eltelor.products.fragments.internet.subisu;

import java.util.List;

public class SubisuTVPackage {
    private String stbId;
    private List<SubisuPackages> packages;

    /**
     * The list is stored as the reference passed in, so later changes the caller makes to it show
     * through getPackages.
     */
    public SubisuTVPackage(String stbId, List<SubisuPackages> packages) {
        this.stbId = stbId;
        this.packages = packages;
    }

    public String getStbId() {
        return stbId;
    }

    public void setStbId(String stbId) {
        this.stbId = stbId;
    }

    public List<SubisuPackages> getPackages() {
        return packages;
    }

    public void setPackages(List<SubisuPackages> packages) {
        this.packages = packages;
    }

    @Override
    public String toString() {
        return "SubisuTVPackage{" +
                "stbId='" + stbId + '\'' +
                ", packages=" + packages +
                '}';
    }
}
