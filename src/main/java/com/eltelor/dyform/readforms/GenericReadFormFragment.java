/*
 * Shows the read-only part of a page: an optional header, an optional special line and a list of
 * name/value rows, each driven by keys in the instruction bundle. onCreateView binds the views
 * first, then init calls getInstructions, which fills the special text, then the header, then the
 * list. Values come from the coordinator's prevResponder, and rows are built as PairParcel entries
 * shown through the nested GenericDetailsList adapter.
 */
package com.eltelor.dyform.readforms;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.dyform.IFormFragment;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.algos.PairParcel;

import java.util.ArrayList;
import java.util.List;

public class GenericReadFormFragment extends IFormFragment {

    public static final String INSTRUCTION_PAIR_LIST = "PAIR_LIST";
	private RecyclerView details;
    private TextView header;
    private TextView special;

    public static GenericReadFormFragment newInstance(Bundle args) {
        GenericReadFormFragment fragment = new GenericReadFormFragment();
        fragment.setArguments(args);
        return fragment;
    }

	public GenericReadFormFragment() {
	}

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_generic_read_form, container, false);

        details = (RecyclerView) rootView.findViewById(R.id.details);
        header = (TextView) rootView.findViewById(R.id.header);
        special = (TextView) rootView.findViewById(R.id.special);

		// A vertical list that is not reversed.
		details.setLayoutManager(
			new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // init must come after the view lookups, because getInstructions writes into header,
        // special and details.
        super.init();

        return rootView;
	}

    /**
     * The full keys are "rv_filter.", "rv_res.", "tv_special.value." and "tv_special.res.";
     * "header1" is used as it is.
     */
    public static final String F_RV = "rv_";
    public static final String F_HEADER1 = "header1";
    public static final String F_SPECIAL = "tv_special";

    @Override protected void getInstructions(Bundle args) {
        initSpecial();
        initHeaderWith();
        initRV();
    }

    /**
     * When "rv_filter." is present the rows come from JsonUtils.filter over prevResponder, even if
     * "rv_res." is true. Otherwise a true "rv_res." shows all of prevResponder, and with neither
     * key there are no rows.
     */
    private void initRV() {
        ArrayList<String> filter = instructions.getStringArrayList(F_RV + "filter.");
        boolean res = instructions.getBoolean(F_RV+"res.");
        JsonObject final_res = new JsonObject();
        if (filter != null) {
            final_res = JsonUtils.filter(filter, coordinator.prevResponder);
        } else if (res) {
            final_res = coordinator.prevResponder;
        }

        List<PairParcel> list = new ArrayList<>();
        // One row per key in keySet order; getAsString in Gson works for primitive values, so
        // nested objects here would throw.
        for (String i : final_res.keySet()) {
            PairParcel e = new PairParcel(
                    i,
                    final_res.get(i).getAsString()
            );

            list.add(e);
        }
        setListData(list);
    }

    private void initHeaderWith() {
        String headerVal = instructions.getString(F_HEADER1, null);
        if (headerVal != null) {
            header.setText(headerVal);
        } else {
            // GONE rather than INVISIBLE, so a missing "header1" takes no space.
            header.setVisibility(View.GONE);
        }
    }

    /**
     * Fixed text under "tv_special.value." wins. Otherwise "tv_special.res." names a prevResponder
     * key, e.g. "amount" shows that key's value, and with neither key the view is hidden.
     */
    private void initSpecial() {
        String special_value = instructions.getString(F_SPECIAL+"value.", null);
        if (special_value != null) {
            special.setText(special_value);
            return;
        }

        String special_res = instructions.getString(F_SPECIAL+"res.", null);
        if (special_res != null) {
            special.setText(coordinator.prevResponder.get(special_res).getAsString());
        } else
            special.setVisibility(View.GONE);
    }

    /**
     * Each call installs a new adapter instead of updating the current one.
     */
    public void setListData(List<PairParcel> list) {
		details.setAdapter(new GenericDetailsList(getContext(), list));
	}

	@Override public void onStart() {

		super.onStart();
	}

	/**
	 * Binds each PairParcel's first to the name view and second to the value view, with one row
	 * per list entry.
	 */
	public static class GenericDetailsList
		extends RecyclerView.Adapter<GenericDetailsList.GenericDetailsViewHolder> {
		/**
		 * The list passed in is held directly, so later changes to it appear only after the
		 * adapter is notified.
		 */
		public List<PairParcel> values;
		private Context mContext;

		public GenericDetailsList(Context _context, List<PairParcel> _values) {
			this.mContext = _context;
			values = _values;

		}
		public static class GenericDetailsViewHolder extends RecyclerView.ViewHolder {
			public TextView name;
			public TextView value;
			GenericDetailsViewHolder(View iv) {
				super(iv);
                name = (TextView) iv.findViewById(R.id.name);
				value = (TextView) iv.findViewById(R.id.value);
			}
		}

		/**
		 * Each row inflates item_generic_form, which must contain the name and value TextViews.
		 */
		@Override public GenericDetailsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return new GenericDetailsViewHolder(
				LayoutInflater.from(mContext).inflate(R.layout.item_generic_form, viewGroup, false));
		}

		@Override public void onBindViewHolder(GenericDetailsViewHolder viewHolder, int i) {
			viewHolder.name.setText(values.get(i).first);
			viewHolder.value.setText(values.get(i).second);
		}
		@Override public int getItemCount() {
			return values.size();
		}
	}

    @Override public void setBusy(String message, boolean isBusy) {

    }

}
