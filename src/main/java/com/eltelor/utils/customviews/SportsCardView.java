/*
 * A card that shows one sports event's name, location, time span and date span in four text views.
 * Its constructors either inflate the card layout into this view or bind to a view passed in. Both
 * paths run init, which finds the text views. setValue then fills them, collapsing the time or
 * date to a single value when start and end match.
 */
package com.eltelor.utils.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltelor.R;
import com.eltelor.utils.DateFormatterUtils;

public class SportsCardView extends FrameLayout {

    TextView eventName;
    TextView eventTime;
    TextView eventLocation;
    TextView eventDate;

    private static String DASH = " - ";

    /**
     * The attrs go to super only; init still gets null, so this constructor always inflates the
     * layout.
     */
    public SportsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,null);
    }

    /**
     * The given view's children are bound and nothing is inflated or added to this FrameLayout, so
     * the card shows only where that view is already displayed.
     */
    public SportsCardView(Context context, View view) {
        super(context);
        init(context,view);
    }

    public SportsCardView(Context context) {
        super(context);
        init(context, null);
    }

    // Binds to an already inflated view when given, otherwise inflates the card layout into this view.
    private void init(Context context, View includeView) {
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = includeView;
        if (includeView == null) {
            view = layoutInflater.inflate(R.layout.sports_card_view, this, true);
        }

        eventName = (TextView) view.findViewById(R.id.event_name_view);
        eventDate = (TextView) view.findViewById(R.id.event_date_detail);
        eventTime = (TextView) view.findViewById(R.id.event_time);
        eventLocation = (TextView) view.findViewById(R.id.event_location);
    }

    public void setValue(String name,String location,String startDate,String endDate){
        eventName.setText(name);
        eventLocation.setText(location);
        eventTime.setText(getEventTimes(startDate,endDate));
        // Both dates are formatted before getEventDates compares them, so that comparison is on
        // formatted text rather than raw strings.
        eventDate.setText(getEventDates(DateFormatterUtils.getDate(startDate),DateFormatterUtils.getDate(endDate)));
    }

    public String getEventTimes(String startDate,String endDate){
        String d=null;
        // The raw strings are compared, so only identical inputs collapse to one time; otherwise
        // the result is "start - end". A null startDate throws NullPointerException.
        if(startDate.equals(endDate)){
            d = DateFormatterUtils.getTime(startDate);
        }else{
            d = DateFormatterUtils.getTime(startDate) + DASH + DateFormatterUtils.getTime(endDate);
        }
        return d;
    }

    public String getEventDates(String startDateValue,String endDateValue){
        // Equal formatted dates give the single date, and different ones are joined with " - ".
        if(startDateValue.equals(endDateValue)){
            return startDateValue;

        }else{
            return startDateValue + DASH + endDateValue;
        }

    }
}
