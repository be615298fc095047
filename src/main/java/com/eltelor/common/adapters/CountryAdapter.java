/*
 * Adapter for country lists that shows each country's name and code, using the same row for the
 * closed view and the dropdown.
 */
package com.eltelor.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eltelor.R;
import com.eltelor.core.models.misc.Countries;

public class CountryAdapter extends ArrayAdapter<Countries.Country> {
    private final Context context;
    private final int resource;
    /**
     * The array is kept so getView can index it directly by position.
     */
    private final Countries.Country[] countries;

    public CountryAdapter(Context context, int resource, Countries.Country[] countries) {
        super(context, resource, countries);
        this.context = context;
        this.resource = resource;
        this.countries = countries;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows reuse getView, so both look identical.
        return getView(position, convertView, parent);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If the inflater service comes back null, no row is built and null is returned.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = null;
        if (layoutInflater != null) {
            // A new row is inflated on every call from item_country, not from the resource passed
            // in, and convertView is not reused.
            view = layoutInflater.inflate(R.layout.item_country, parent, false);
            TextView country = view.findViewById(R.id.country);
            TextView code = view.findViewById(R.id.code);
            country.setText(countries[position].name);
            code.setText(countries[position].code);
        }

        return view;
    }
}
