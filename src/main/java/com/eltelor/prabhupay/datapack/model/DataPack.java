package com.eltelor.prabhupay.datapack.model;

/**
 * One data or voice pack as BillPayment/GetProductPackage lists it under data.plans[] (read with
 * Gson). expanded is only the list row's open/closed state.
 */
public class DataPack {
    public String code;
    public String name;
    public String amount;
    public String description;
    public String validity;
    public String category;
    private transient boolean expanded;

    public String getCategory() {
        return category == null ? "" : category;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
