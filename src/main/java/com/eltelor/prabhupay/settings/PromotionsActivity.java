/*
 * Shows an "Offers" list built from server events plus a fixed "Refer a friend" entry, and opens
 * the screen that matches a tapped entry. Events are fetched through EventRepo on every onStart,
 * and the subscription is disposed in onStop. Each return to the screen therefore reloads, and no
 * result is applied after the screen has stopped. onNext keeps only events whose type is "banner"
 * in any letter case and turns each into an image-URL/title pair. The adapter loads the image with
 * Glide and shows the title, and a tap passes that title to handleItemSelection, which routes by
 * the text.
 */
package com.eltelor.prabhupay.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.EventRepo;
import com.eltelor.prabhupay.event.models.IEvent;
import com.eltelor.prabhupay.free_insurance.FreeInsuranceActivity;
import com.eltelor.prabhupay.referfriend.ReferFriendActivity;
import com.eltelor.prabhupay.voice.VoteActivity;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class PromotionsActivity extends AppCompatActivity {

    PromotionRecyclerAdapter adapter;
    /**
     * This is only the initial empty list handed to the adapter. After the first updateData the
     * adapter holds a different list, and this field is not pointed at it.
     */
    List<Pair<String,String>> data;
    RecyclerView recyclerView;
    /**
     * Holds the live events subscription so it can be disposed on stop or before a new fetch
     * starts.
     */
    private Disposable eventsDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);
        data = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new PromotionRecyclerAdapter(data);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar  = findViewById(R.id.toolbar);
        if(toolbar == null) return;
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        getSupportActionBar().setTitle("Offers");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart rather than onCreate reloads the offers every time the screen
        // becomes visible again.
        getData();
    }

    @Override
    protected void onStop() {
        // Disposing here drops a reply that is still pending, so the adapter is not updated while
        // the screen is stopped. Setting the field to null lets the next getData start fresh.
        if (eventsDisposable != null) {
            eventsDisposable.dispose();
            eventsDisposable = null;
        }
        super.onStop();
    }

    private void getData() {
        // Cancels a request that is still running, such as one from an earlier retry, so two
        // replies cannot both update the adapter.
        if (eventsDisposable != null) {
            eventsDisposable.dispose();
        }
        eventsDisposable = EventRepo.getEvents(this)
                .subscribeWith(new DisposableObserver<List<IEvent>>() {
                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull List<IEvent> eventList) {
                        List<Pair<String,String>> data = new ArrayList<>();
                        // "Refer a friend" is always the first row, whatever the server returns.
                        // An empty event list still gives one row.
                        data.add(new Pair<>("","Refer a friend"));
                        for(IEvent event : eventList) {
                            // The type is matched case-insensitively. Example: events typed
                            // "Banner", "popup" and "banner" give three rows, the fixed one plus
                            // the two banners.
                            if(event.eventType.toLowerCase().equals("banner")) {
                                data.add(new Pair<>(event.eventBanner,event.title));
                            }
                        }
                        adapter.updateData(data);
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        // ExceptionHandler picks the outcome: RETRY fetches again, CANCEL closes
                        // the screen, and NOT_HANDLED shows the error message as a toast.
                        ExceptionHandler.handleException(PromotionsActivity.this, e, result -> {
                            if(result == ExceptionHandler.RETRY) {
                                getData();
                            } else if(result == ExceptionHandler.CANCEL) {
                                finish();
                            } else if(result == ExceptionHandler.NOT_HANDLED) {
                                QuickUI.showToast(PromotionsActivity.this,e.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Routing depends on the exact title text after trimming. "Festival Offer" and "Festival
     * Insurance" both open FreeInsuranceActivity, any unknown title is only shown as a toast, and
     * a null title is ignored.
     */
    private void handleItemSelection(String key) {
        if(key == null) return;
        switch (key.trim()) {
            case "Refer a friend" : {
                startActivity(new Intent(this, ReferFriendActivity.class));
                break;
            }
            case "Voice of Nepal" : {
                startActivity(new Intent(this, VoteActivity.class));
                break;
            }
            case "Festival Offer" :
            case "Festival Insurance" : {
                startActivity(new Intent(this,FreeInsuranceActivity.class));
                break;
            }
            default: {
                QuickUI.showToast(PromotionsActivity.this, key);
            }
        }
    }

    private class PromotionRecyclerAdapter extends RecyclerView.Adapter<PromotionRecyclerAdapter.ViewHolder> {

        List<Pair<String,String>> data;

        public PromotionRecyclerAdapter(List<Pair<String, String>> data) {
            this.data = data;
        }

        @NonNull
        @Override
        public PromotionRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_promotion_unit,viewGroup,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            Pair<String,String> item = data.get(i);
            // Loads through the application context, so Glide ties this request to the app's
            // lifecycle rather than to this activity's.
            Glide.with(getApplicationContext())
                    .load(item.first).into(viewHolder.image);
            viewHolder.text.setText(item.second);
            // The click captures the pair bound here, so it routes by that row's title.
            viewHolder.layout.setOnClickListener(v -> {
                handleItemSelection(item.second);
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Clears the list it currently holds and then adopts the caller's list. The first call
         * therefore also empties the activity's data field, and later changes to updatedData are
         * reflected in the adapter.
         */
        public void updateData(List<Pair<String,String>> updatedData) {
            this.data.clear();
            this.data = updatedData;
            this.notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            LinearLayout layout;
            ImageView image;
            TextView text;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                layout = itemView.findViewById(R.id.layout);
                image = itemView.findViewById(R.id.image);
                text = itemView.findViewById(R.id.text);
            }
        }
    }
}
