/*
 * Binds a list of NotificationItem to item_notification rows showing an optional rounded image,
 * the title, a reformatted creation date and the body. The list reference is stored as given, and
 * getItems returns that same list, which NotificationActivity indexes with the position passed to
 * the IndexClickListener. Each row's click reports the adapter position captured when it was last
 * bound.
 */
package com.eltelor.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.eltelor.R;
import com.eltelor.notification.model.NotificationItem;
import com.eltelor.utils.interfaces.IndexClickListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotificationItemAdapter extends RecyclerView.Adapter<NotificationItemAdapter.NotificationListViewHolder> {
    private final Context context;
    private final List<NotificationItem> items;
    private final IndexClickListener listener;
    /**
     * Expects local timestamps with no zone; any fraction after the seconds is ignored. The shared
     * instance is only used from onBindViewHolder.
     */
    private final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    public NotificationItemAdapter(Context context, List<NotificationItem> items, IndexClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public List<NotificationItem> getItems() {
        return items;
    }

    @NonNull
    @Override
    public NotificationListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        return new NotificationListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationListViewHolder holder, int position) {
        // A null or empty image URL hides the image view; otherwise it is shown and loaded through
        // Glide.
        if (items.get(position).image != null && !items.get(position).image.isEmpty()) {
            // recycled holders may have had the image hidden
            holder.image.setVisibility(View.VISIBLE);
            // RoundedCorners takes its radius in pixels; clearOnDetach lets Glide clear the
            // request when the view detaches from the window.
            Glide.with(context).load(items.get(position).image).apply(RequestOptions.bitmapTransform(new RoundedCorners(16))).into(holder.image).clearOnDetach();
        } else
            holder.image.setVisibility(View.GONE);
        holder.title.setText(items.get(position).title);
        holder.date.setText(convertDateTime(items.get(position).createdDate));
        holder.description.setText(items.get(position).body);
        // The listener captures the position at bind time and is replaced each time a recycled
        // holder is rebound.
        holder.itemView.setOnClickListener(v -> listener.onClick(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the four child views once per inflated row so binding does not repeat findViewById.
     */
    static class NotificationListViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView date;
        private final TextView title;
        private final TextView description;

        NotificationListViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.title_image);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            description = itemView.findViewById(R.id.description);
        }
    }

    /**
     * Reformats to weekday abbreviation, short month name, two-digit day and four-digit year in US
     * English, dropping the time of day; null, empty or unparseable input yields an empty string,
     * and a parse failure also prints its stack trace.
     */
    private String convertDateTime(String dateTime) {
        try {
            if (dateTime == null || dateTime.isEmpty()) return "";
            Date d = sdf.parse(dateTime);
            // A new output formatter is built on every call, unlike the shared parser sdf.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat t = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
            return t.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
}
