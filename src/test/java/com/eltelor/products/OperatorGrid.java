package com.eltelor.products;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.R;
import com.eltelor.products.activities.FormActivity;

/** The operator grid step of the bill-pay tests: a home tile opens ProductServicesActivity for its category. */
final class OperatorGrid {

    /** From the app's start: the home tile with this name. */
    static ProductServicesActivity grid(int tile) {
        return BillPay.tile(BillPay.home(), tile, ProductServicesActivity.class);
    }

    /** ProductServicesActivity as a hidden tile would open it (INTENT_CATEGORY). */
    static ProductServicesActivity grid(String category) {
        return BillPay.open(ProductServicesActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                ProductServicesActivity.class).putExtra(ProductServicesActivity.INTENT_CATEGORY, category));
    }

    /** The grid of a home tile, an operator tapped: its form. */
    static FormActivity form(int tile, String operator) {
        return form(grid(tile), operator);
    }

    /** The grid of a category opened as a hidden tile would open it, an operator tapped: its form. */
    static FormActivity form(String category, String operator) {
        return form(grid(category), operator);
    }

    static FormActivity form(ProductServicesActivity grid, String operator) {
        BillPay.click(BillPay.row(grid.findViewById(R.id.services), operator));
        return BillPay.next(grid, FormActivity.class);
    }
}
