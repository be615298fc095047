/*
 * Shows a list of account-setting actions for one item. The item's name and mode arrive as the
 * intent extras "title" and "id". onCreate binds the views and sets up the toolbar, then builds
 * rows from id. Those rows, together with title, id and the fragment manager, go to
 * AccountSettingAdapter in a vertical list.
 */
package com.eltelor.prabhupay.settings;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.settings.adapter.AccountSettingAdapter;
import com.eltelor.utils.customviews.DropdownViews;

import java.util.ArrayList;

public class SubAccountSettingActivity extends AppCompatActivity {

    ArrayList<DropdownViews.NameValue> arrayList = new ArrayList<>();
    AccountSettingAdapter adapter;
    /**
     * Both values are read from the launching intent and are null if that extra is absent.
     */
    String title, id;


    RecyclerView recyclerView;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_account_setting);
        recyclerView = findViewById(R.id.sub_account_recycler_view);
        toolbar = findViewById(R.id.toolbar);
        setUpToolbar();
        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        // id must be assigned first, because the switch below reads the field, and switching on a
        // null String throws a NullPointerException.
        setUpRecyclerView(title);
    }

    private void setUpToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setTitle("Account Settings");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void setUpRecyclerView(String title) {
        // Clearing first keeps rows from stacking if the list is ever rebuilt.
        arrayList.clear();
        // Example: id "1" with title "Password" gives two rows, "Update Password" and "Reset
        // Password". "0" gives only the Setup row, "2" gives all three, and any other id leaves
        // the list empty.
        switch (id) {
            case "0":
                arrayList.add(new DropdownViews.NameValue("Setup " + title, "Set up your " + title));
                break;
            case "1":
                arrayList.add(new DropdownViews.NameValue("Update " + title, "Change your existing " + title));
                arrayList.add(new DropdownViews.NameValue("Reset " + title, "Request a new " + title));
                break;
            case "2":
                arrayList.add(new DropdownViews.NameValue("Setup " + title, "Set up your " + title));
                arrayList.add(new DropdownViews.NameValue("Update " + title, "Change your existing " + title));
                arrayList.add(new DropdownViews.NameValue("Reset " + title, "Request a new " + title));
                break;
        }

        adapter = new AccountSettingAdapter(this, arrayList, getSupportFragmentManager(), title, id);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setVisibility(View.VISIBLE);
    }
}
