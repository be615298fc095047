/*
 * Feeds a RecyclerView of flight search results with three kinds of rows. It shows ten loading
 * placeholders while isRefreshing is set, one not-found row when the list is empty, and one
 * expandable card per flight otherwise. getItemCount and getItemViewType apply the same checks in
 * the same order, keeping count and types consistent. Each data card computes adult and child fare
 * totals for a hidden detail section that tapping the summary toggles, and its proceed button
 * reports the position to the click listener.
 */
package com.eltelor.ticketing.flight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eltelor.R;
import com.eltelor.prabhupay.landing.viewmodels.DashProductViewModel;
import com.eltelor.ticketing.flight.interfaces.RVItemClickListener;
import com.eltelor.ticketing.flight.models.IFlight;
import com.eltelor.utils.TimeUtils;
import com.eltelor.utils.customviews.AnimButton;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {

    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_EMPTY = 1;
    private static final int VIEW_TYPE_DATA = 2;

    Context context;
    /**
     * The caller's list object; updateData empties and refills this same list.
     */
    List<IFlight> flightList;
    RVItemClickListener itemClickListener;
    /**
     * True from construction, so placeholders show until the caller turns it off.
     */
    boolean isRefreshing;

    public SearchResultAdapter(Context context,
                               List<IFlight> flightList,
                               RVItemClickListener clickListener) {
        this.context = context;
        this.flightList = flightList;
        this.itemClickListener = clickListener;
        isRefreshing = true;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets a FlightViewHolder; ids absent from a placeholder layout leave
        // those fields null, and onBindViewHolder returns before touching them.
        if(viewType ==VIEW_TYPE_LOADING){
            View view = LayoutInflater.from(context).inflate(R.layout.flight_booking_card_loading,parent,false);
            return new FlightViewHolder(view);
        }else if(viewType == VIEW_TYPE_EMPTY){
            View view = LayoutInflater.from(context).inflate(R.layout.flight_not_found,parent,false);
            return new FlightViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.flight_booking_card,parent,false);
        return new FlightViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder vh, int position) {
        // Placeholder and not-found rows have no flight behind them, so binding stops here.
        if(vh.getItemViewType() == VIEW_TYPE_EMPTY || vh.getItemViewType() == VIEW_TYPE_LOADING ){
            return;
        }


        IFlight flight = flightList.get(position);
        FlightViewHolder holder = (FlightViewHolder) vh;
        Glide.with(context).load(flight.ImageUrl).into(holder.Logo);
        holder.Airline.setText(flight.AirlineName);
        holder.DepartureTime.setText(flight.DepartureTime);
        holder.ArrivalTime.setText(flight.ArrivalTime);
        holder.FlightClass.setText(String.format("Class %s",flight.FlightClassCode));
        holder.Amount.setText(String.format("%s %s",flight.Currency, flight.TotalAmount));
        // The cashback text is read from a static field on DashProductViewModel, not from the
        // flight.
        holder.Cashback.setText(DashProductViewModel.flightCashBack);
        holder.Refundable.setText(flight.Refundable);
        holder.Duration.setText(TimeUtils.calculateTravelDuration(flight.DepartureTime, flight.ArrivalTime));

        /**
         * Data for detail view
         */
        holder.SectorFrom.setText("");
        holder.SectorTo.setText("");
        holder.D_FlightNumber.setText(flight.FlightNo);
        holder.D_Baggage.setText(flight.FreeBaggage);
        // Total passengers is the integer sum of the adult and child strings; for example, "2" and
        // "1" show 3.
        holder.D_Passenger.setText(""+(Integer.parseInt(flight.Adult)+
                Integer.parseInt(flight.Child)));
        holder.D_AdultInfo.setText(String.format("%s Adult @ Rs.%s",flight.Adult,flight.AdultFare));
        // The adult subtotal is count times fare as floats, printed with two decimals; for
        // example, "2" adults at "4500" give 9000.00.
        float adultCount = Float.parseFloat(flight.Adult);
        float adultFare = Float.parseFloat(flight.AdultFare);
        float adultTotal = adultCount*adultFare;
        holder.D_AdultTotal.setText(String.format("%.2f",adultTotal));
        // Child rows are hidden only when the count string is exactly "0". They are set visible
        // again otherwise because a recycled holder may still carry the hidden state.
        if(flight.Child.equals("0")){
            holder.D_ChildInfo.setVisibility(View.GONE);
            holder.D_ChildTotal.setVisibility(View.GONE);
        }else{
            holder.D_ChildInfo.setVisibility(View.VISIBLE);
            holder.D_ChildTotal.setVisibility(View.VISIBLE);
            holder.D_ChildInfo.setText(String.format("%s Children @ Rs.%s",flight.Child,flight.ChildFare));
            float childCount = Float.parseFloat(flight.Child);
            float childFare = Float.parseFloat(flight.ChildFare);
            float childTotal = childCount*childFare;
            holder.D_ChildTotal.setText(String.format("%.2f",childTotal));
        }
        holder.D_Tax.setText(flight.Tax);
        holder.D_FuelSurcharge.setText(flight.FuelSurcharge);
        holder.D_TotalFare.setText(flight.TotalAmount);
        holder.D_Cashback.setText("0.00");
        holder.D_PayingAmount.setText(String.format("%s %s",flight.Currency,flight.TotalAmount));
        // Each bind starts collapsed, so a recycled card does not keep another flight's expanded
        // state.
        holder.DetailsLayout.setVisibility(View.GONE);

        holder.SummaryLayout.setOnClickListener(v -> {
            if(holder.DetailsLayout.getVisibility() == View.VISIBLE){
                holder.DetailsLayout.setVisibility(View.GONE);
            }else{
                holder.DetailsLayout.setVisibility(View.VISIBLE);
            }
        });
        // Reports the position captured at bind time together with the button that was tapped.
        holder.submit.setOnClickListener((view)->{
            itemClickListener.onClick(position,holder.submit);
        });
    }

    @Override
    public int getItemCount() {
        // Ten placeholder rows while refreshing, whatever the list holds.
        if(isRefreshing){
            return 10;
        }
        // An empty list still yields one row, which carries the not-found message.
        if(flightList.size() == 0){
            return 1;
        }else {
            return flightList.size();
        }
    }
    @Override
    public int getItemViewType(int position) {
        if(isRefreshing){
            return VIEW_TYPE_LOADING;
        }
        if(flightList.size() == 0){
            return VIEW_TYPE_EMPTY;
        }
        return VIEW_TYPE_DATA;
    }

    /**
     * Replaces the contents in place and redraws every row. It leaves isRefreshing unchanged, so
     * placeholders stay until setRefreshing(false) has been called.
     */
    public void updateData(List<IFlight> updatedFlightData){
        flightList.clear();
        flightList.addAll(updatedFlightData);
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag without notifying, so rows change at the next notify, such as the one in
     * updateData.
     */
    public void setRefreshing(boolean refreshing){
        isRefreshing = refreshing;
    }

    /**
     * Base holder type the adapter is declared with; it adds nothing to RecyclerView.ViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }


    /**
     * Holds every view of a flight card; fields prefixed D_ belong to the collapsible detail
     * section.
     */
    public class FlightViewHolder extends ViewHolder{
        CardView Layout;
        LinearLayout SummaryLayout;
        ImageView Logo;
        TextView Airline;
        TextView Amount;
        TextView Cashback;
        TextView Refundable;
        TextView DepartureTime;
        TextView ArrivalTime;
        TextView Duration;
        TextView FlightClass;
        TextView SectorFrom;
        TextView SectorTo;

        LinearLayout DetailsLayout;
        TextView D_FlightNumber;
        TextView D_Baggage;
        TextView D_Passenger;
        TextView D_AdultInfo;
        TextView D_AdultTotal;
        TextView D_ChildInfo;
        TextView D_ChildTotal;
        TextView D_FuelSurcharge;
        TextView D_Tax;
        TextView D_TotalFare;
        TextView D_Cashback;
        TextView D_PayingAmount;
        AnimButton submit;

        public FlightViewHolder(@NonNull View itemView) {
            super(itemView);
            Layout = itemView.findViewById(R.id.layout);
            SummaryLayout = itemView.findViewById(R.id.SummaryLayout);
            Logo = itemView.findViewById(R.id.logo);
            Airline = itemView.findViewById(R.id.airline);
            Amount = itemView.findViewById(R.id.total);
            Cashback = itemView.findViewById(R.id.cashback);
            Refundable = itemView.findViewById(R.id.refundable);
            DepartureTime = itemView.findViewById(R.id.departure_time);
            ArrivalTime = itemView.findViewById(R.id.arrival_time);
            Duration = itemView.findViewById(R.id.duration);
            FlightClass = itemView.findViewById(R.id.flight_class);
            SectorFrom = itemView.findViewById(R.id.sector_from);
            SectorTo = itemView.findViewById(R.id.sector_to);

            DetailsLayout = itemView.findViewById(R.id.details_layout);
            D_FlightNumber = itemView.findViewById(R.id.flight_number);
            D_Baggage = itemView.findViewById(R.id.d_baggage);
            D_Passenger = itemView.findViewById(R.id.d_passenger_total);
            D_AdultInfo = itemView.findViewById(R.id.d_adult_info);
            D_AdultTotal = itemView.findViewById(R.id.d_adult_total);
            D_ChildInfo = itemView.findViewById(R.id.d_child_info);
            D_ChildTotal = itemView.findViewById(R.id.d_child_total);
            D_FuelSurcharge = itemView.findViewById(R.id.d_fuel_charge);
            D_Tax  = itemView.findViewById(R.id.d_tax);
            D_TotalFare = itemView.findViewById(R.id.d_total_fare);
            D_Cashback = itemView.findViewById(R.id.d_cashback);
            D_PayingAmount = itemView.findViewById(R.id.d_paying_amount);
            submit = itemView.findViewById(R.id.proceed_booking);

        }
    }
}
