/*
 * Compound view that stacks a title, a RecyclerView of checkboxes and an error label. init reads
 * the default title attribute and inflates the layout, and onFinishInflate later applies that
 * title and hides the error. setCheckBoxList installs a new adapter whose boolean array records
 * each box's state, so checks survive view recycling. getCheckedIndexes reads that array and so
 * needs setCheckBoxList to have run first. Checking any box clears the error.
 */
package com.eltelor.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;

import java.util.ArrayList;
import java.util.List;

public class CheckboxGroup extends LinearLayout {
    /**
     * Taken from index 0 of the CheckboxGroup styleable; null when the attribute is absent.
     */
    private String _defaultTitle;

    private TextView title;
    private RecyclerView checkBoxList;
    private TextView error;

    public CheckboxGroup(Context context) {
        super(context);

        init(context, null, 0, 0);
    }

    public CheckboxGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0, 0);
    }

    public CheckboxGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle, 0);
    }

    /**
     * The three constructors always pass 0 for defStyleRes.
     */
    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckboxGroup, defStyle, defStyleRes);
        // first attribute of the styleable holds the default title
        _defaultTitle = typedArray.getString(0);
        // The TypedArray is recycled at once because the title string is the only value it needs
        // to supply.
        typedArray.recycle();

        // Inflating with this as root attaches the layout's children to this LinearLayout, so
        // containerView is this view itself.
        View containerView = inflate(context, R.layout.checkbox_group, this);
        title = containerView.findViewById(R.id.title);
        checkBoxList = containerView.findViewById(R.id.checkbox_list);
        error = containerView.findViewById(R.id.error);
    }

    @Override
    protected void onFinishInflate() {
        // onFinishInflate runs only for views built from XML, so a view created in code keeps the
        // error label's layout-defined visibility and gets no default title.
        super.onFinishInflate();

        if (_defaultTitle != null) {
            title.setText(_defaultTitle);
        }

        error.setVisibility(INVISIBLE);
    }

    public void setCheckBoxList(List<String> list) {
        RecyclerView.LayoutManager layoutManager;

        // For one or two items a horizontal grid is used; in that orientation the span count of 2
        // is the number of rows, so the items fill one column top to bottom.
        if (list.size() <= 2) {
            layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
        } else {
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        }

        checkBoxList.setLayoutManager(layoutManager);
        // Each call creates a new adapter and drops the previous check states. Unchecking a box
        // does not touch the error label.
        checkBoxList.setAdapter(new CheckBoxGroupAdapter(getContext(), list, (buttonView, isChecked) -> {
            if (isChecked) {
                setError(null);
            }

        }));
    }

    /**
     * Call setCheckBoxList first.
     */
    public List<Integer> getCheckedIndexes() {
        // Before setCheckBoxList has run the adapter is null and this cast leads to a
        // NullPointerException.
        CheckBoxGroupAdapter adapter = (CheckBoxGroupAdapter) checkBoxList.getAdapter();
        int length = adapter.getItemCount();
        List<Integer> list = new ArrayList<>();

        // Example: check states {false, true, true} return [1, 2].
        for (int i = 0; i < length; i++) {
            if (adapter.checked[i]) {
                list.add(i);
            }
        }

        return list;
    }

    public void setTitle(String msg) {
        // INVISIBLE keeps the title's space in the layout, unlike GONE.
        if (msg == null) {
            title.setVisibility(INVISIBLE);
        } else {
            title.setVisibility(VISIBLE);
            title.setText(msg);
        }
    }

    public void setError(String msg) {
        if (msg == null) {
            error.setVisibility(INVISIBLE);
        } else {
            error.setVisibility(VISIBLE);
            error.setText(msg);
        }
    }

    public class CheckBoxGroupAdapter extends RecyclerView.Adapter<CheckBoxGroupAdapter.ViewHolder> {
        private final String TAG = CheckBoxGroupAdapter.class.getSimpleName();

        private Context context;
        private List<String> list;
        private CompoundButton.OnCheckedChangeListener checkedChangeListener;
        /**
         * One slot per item, indexed by adapter position and sized to the list when the adapter is
         * constructed.
         */
        private boolean[] checked;
        /**
         * True only while onBindViewHolder restores a box's state, so restoring a state does not
         * reach the outer listener.
         */
        private boolean binding;

        public CheckBoxGroupAdapter(Context context, List<String> list, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
            this.context = context;
            this.list = list;
            this.checked = new boolean[list.size()];
            this.checkedChangeListener = checkedChangeListener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The item view is the checkbox itself, which onBindViewHolder relies on when it
            // casts itemView.
            AppCompatCheckBox view = new AppCompatCheckBox(context);
            ViewHolder holder = new ViewHolder(view);
            view.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // getAdapterPosition returns NO_POSITION while the holder is detached from its
                // data; the array write is skipped then, but the outer listener still runs.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    checked[position] = isChecked;
                }
                if (!binding) {
                    checkedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            String checkBoxText = list.get(position);
            AppCompatCheckBox view = (AppCompatCheckBox) holder.itemView;
            view.setText(checkBoxText);
            // setChecked fires the checkbox listener when the state changes, so the flag must be
            // set before it and cleared after it.
            binding = true;
            view.setChecked(checked[position]);
            binding = false;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
