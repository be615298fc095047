/*
 * Shows the details of the event held in EventActivity.eventModel: banner image, title, location,
 * start date and HTML description, with the price left blank. The model is read once in
 * onViewCreated, so it must be set before swapFragment(2) shows this page; the purchase button
 * then moves the activity to the ticket form, page 3.
 */
package com.eltelor.prabhupay.event;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.event.models.IEvent;

public class EventDetailsFragment extends Fragment{


    private Button btn_purchase;
    private TextView titleName,locationName,priceTag,eventDate,eventDetails;
    private ImageView imageView;

    public static EventDetailsFragment newInstance(){
        return new EventDetailsFragment();
    }

    public EventDetailsFragment(){

    }
    /**
     * Set in onAttach and cast to EventActivity later, so this fragment only works when hosted by
     * that activity; any other host fails with a ClassCastException.
     */
    Context context;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_event_details,null);
        imageView=view.findViewById(R.id.image_voice);
        titleName=view.findViewById(R.id.title_name);
        locationName=view.findViewById(R.id.location_name);
        priceTag=view.findViewById(R.id.price_tag);
        eventDate=view.findViewById(R.id.event_date);
        eventDetails=view.findViewById(R.id.event_details);

        btn_purchase=view.findViewById(R.id.btn_purchase);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventActivity eventActivity=(EventActivity)context;
        IEvent eventModel=eventActivity.eventModel ;
        fillUpEventDetails(eventModel);

        btn_purchase.setOnClickListener((v)->{
            ((EventActivity)context).swapFragment(3);
        });

    }

    /**
     * fill up event Details
     */
    private void fillUpEventDetails(IEvent eventModel) {
        // Glide loads the banner in the background and places it in imageView when ready.
        Glide.with(context).load(eventModel.eventBanner).into(imageView);
        titleName.setText(eventModel.title);
        locationName.setText(eventModel.location);
        priceTag.setText("");

        eventDate.setText(eventModel.startDate);
        // Html.fromHtml turns the description markup into styled text rather than showing the
        // tags.
        eventDetails.setText(Html.fromHtml(eventModel.description));


    }
}
