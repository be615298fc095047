package com.eltelor.products;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.R;
import com.eltelor.products.activities.FormActivity;

/** The operator grid step of the bill-pay tests. */
final class OperatorGrid {

    /** As the home tiles: the operator grid of a category (ProductServicesActivity INTENT_CATEGORY). */
    static ProductServicesActivity grid(String category) {
        return BillPay.open(ProductServicesActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                ProductServicesActivity.class).putExtra(ProductServicesActivity.INTENT_CATEGORY, category));
    }

    /** The grid of a category, an operator tapped: its form. */
    static FormActivity form(String category, String operator) {
        ProductServicesActivity grid = grid(category);
        BillPay.click(BillPay.row(grid.findViewById(R.id.services), operator));
        return BillPay.next(grid, FormActivity.class);
    }

}
