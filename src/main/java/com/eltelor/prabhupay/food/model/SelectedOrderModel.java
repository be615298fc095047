/*
 * Bundles the selected order lines, their calculation rows and the grand total, which is kept as a
 * string.
 */
package com.eltelor.prabhupay.food.model;

import com.eltelor.prabhupay.food.frags.FoodOrderSelectFragment;

import java.util.ArrayList;

public class SelectedOrderModel {
    public ArrayList<FoodOrderSelectFragment.MyOrderData> selectedOrder;
    public ArrayList<FoodOrderSelectFragment.CalculationData> calculationData;
    public String grandTotal;
}
