/*
 * Product category holding cash-back limits as strings and a list of service entries.
 */
package com.eltelor.core.models;

import java.util.List;

public class IProduct {
    public String Category;
    public String MaxCashBack;
    public String MaxCashBackType;
    public List<IProductServicee> Service;
}
