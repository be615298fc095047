/*
 * Shows a placeholder screen under a toolbar titled with the chat string, whose back arrow runs
 * the normal back handling.
 */
package com.eltelor.prabhupay;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class UnavailableActivity extends AppCompatActivity {
 
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_unavailable);

    getIntent();
    String fragmentTitle = getResources().getString(R.string.chat);

    Toolbar toolbar = findViewById(R.id.toolbar_chat);
    setSupportActionBar(toolbar);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
    toolbar.setNavigationOnClickListener(view -> onBackPressed());
    // getSupportActionBar returns the toolbar set just above, which is why its title can be set
    // directly.
    getSupportActionBar().setTitle(fragmentTitle);

  }
}
