/*
 * Shows a three-column grid of services parsed from the JSON array in the launching intent, and
 * opens a follow-up screen for the tapped one. The "title" extra labels the toolbar and also picks
 * the path. For "hospital" (in any case), the array is converted through HospitalRepo and taps
 * open one of two hospital screens. Otherwise each element is turned into an IProductServicee by
 * Gson and taps open FormActivity. Every tap forwards the chosen item's fields as a JSON string
 * under INTENT_FORM_PREV_RES.
 */
package com.eltelor.prabhupay.share;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.eltelor.core.models.IProductServicee;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.HospitalRepo;
import com.eltelor.prabhupay.hospital.HospitalHomeActivity;
import com.eltelor.prabhupay.hospital.newone.view.HospitalActivity;
import com.eltelor.products.ProductServicesListAdapter;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.ui.UIFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class CapitalMarketActivity extends UIFragmentActivity {

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capital_market);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");

        RecyclerView recyclerView = findViewById(R.id.capital_recycler_view);
        Toolbar toolbar = findViewById(R.id.capital_marker_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }

        // Runs after the toolbar block, so when the layout supplies a toolbar, that toolbar is the
        // action bar that gets the title.
        getSupportActionBar().setTitle(title);

        List<IProductServicee> list = new ArrayList<>();
        JsonArray array = new JsonParser().parse(intent.getStringExtra("array")).getAsJsonArray();

        if (title.equalsIgnoreCase("hospital")) {
            list = HospitalRepo.convertToIProductService(array);
        } else {
            for (JsonElement j : array) {
                JsonObject object = j.getAsJsonObject();
                // The anonymous TypeToken subclass carries the full target type to Gson, and each
                // element must be a JSON object or getAsJsonObject throws.
                list.add(JsonUtils.gson.fromJson(object, new TypeToken<IProductServicee>() {
                }.getType()));
            }
        }

        ProductServicesListAdapter adapter = new ProductServicesListAdapter(this, list, servicee -> {
            Intent newIntent;

            // Among hospital items, one fixed operator code goes to HospitalActivity and every
            // other code goes to HospitalHomeActivity.
            if (title.equalsIgnoreCase("hospital"))
                if (servicee.operatorCode.equals("+0YCpFFRciQF/EVWUaRpGm4Xy22tT8ML"))
                    newIntent = new Intent(this, HospitalActivity.class);
                else
                    newIntent = new Intent(this, HospitalHomeActivity.class);
            else {
                newIntent = new Intent(this, FormActivity.class);
            }


            JsonObject prevResult = new JsonObject();
            prevResult.addProperty("reward", servicee.reward);
            prevResult.addProperty("icon", servicee.icon);
            prevResult.addProperty("name", servicee.name);
            prevResult.addProperty("operatorCode", servicee.operatorCode);
            prevResult.addProperty("instructions", servicee.instructions);
            prevResult.addProperty("denotions", servicee.denotions);
            // The category is "Demat" on every tap, whichever screen was chosen above.
            prevResult.addProperty("category", "Demat");

            newIntent.putExtra("INTENT_FORM_PREV_RES", JsonUtils.gson.toJson(prevResult));
            startActivity(newIntent);

        });
        recyclerView.setAdapter(adapter);
        // Three items per row, filled from the adapter set just before.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

    }
}
