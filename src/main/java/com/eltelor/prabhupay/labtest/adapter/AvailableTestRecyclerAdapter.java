/*
 * Binds a JSON array of labs or tests into selectable rows showing a name, an optional address, a
 * rate with an optional struck-through original price, and cashback. When isFromTest is true,
 * tapping a row starts a new SelectTestActivity for that item. Otherwise it opens a dialog where
 * the user picks a quantity from 1 to 9 and presses Add, which checks the row, writes
 * "selectedQuantity" into the row's JSON object and passes that object to ItemAddedCallBack, so
 * setCallBack must be called before Add is pressed. The dialog views are held in fields, so they
 * refer to the most recently built dialog.
 */
package com.eltelor.prabhupay.labtest.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.labtest.activity.SelectTestActivity;
import com.eltelor.prabhupay.labtest.fragment.FragmentSelectLab;
import com.eltelor.utils.JsonUtils;

import java.text.DecimalFormat;

public class AvailableTestRecyclerAdapter extends RecyclerView.Adapter<AvailableTestRecyclerAdapter.ViewHolder> {
    private Context context;
    private JsonArray testArray;
    private Boolean isFromTest;
    private String selectedName;
    public ItemAddedCallBack callBack;
    private int currentSelectPosition = -1;
    Boolean isAdded = false;
    ImageView close;
    TextView selectedLabName, selectedLabAddress, selectedLabTime, selectedTestName, showAllTest , labQuantity;
    Button addLab;
    ImageButton subtract, add;
    /**
     * Quantity shown in the dialog; it is read from lab_quantity when a dialog is built and
     * updated by that dialog's add and subtract buttons.
     */
    int _counter;
    /**
     * Rate text from the most recent onBindViewHolder call; one field serves all rows, so it holds
     * the value of whichever row was bound last.
     */
    String finalRate = "";
    /**
     * Keeps the dialog for FragmentSelectLab.selectedTestId from opening again each time that row
     * is rebound.
     */
    Boolean isDialogAlreadyShown = false;

    public AvailableTestRecyclerAdapter(Context context, JsonArray testArray, String name, Boolean isFromTest,Boolean shouldBeClickable) {
        this.context = context;
        this.testArray = testArray;
        this.selectedName = name;
        this.isFromTest = isFromTest;
        this.shouldBeClickable = shouldBeClickable;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.available_test_item_layout, viewGroup, false));
    }

    /**
     * Set by the dialog's Add button and checked on dismiss to decide whether the radio button is
     * cleared.
     */
    Boolean isFromAddBtn = false;
    Boolean shouldBeClickable;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        JsonObject jsonObject = testArray.get(position).getAsJsonObject();
        // Each item must carry a boolean "unCheckFromRadio"; false means the item was added, so
        // the radio shows checked. Both branches set the state, which resets recycled rows.
        if (!testArray.get(position).getAsJsonObject().get("unCheckFromRadio").getAsBoolean()) {
            holder.radioButton.setChecked(true);
        } else {
            isAdded = false;
            holder.radioButton.setChecked(false);
            holder.layout.setEnabled(true);
        }

        // Keeps at most two decimals and drops trailing zeros: 1200.50 formats as "1200.5" and
        // 1200.00 as "1200".
        DecimalFormat df = new DecimalFormat("#####.##");
        String rate = JsonUtils.safeString(testArray.get(position).getAsJsonObject().get("rate"), "");
        String discountRate = JsonUtils.safeString(testArray.get(position).getAsJsonObject().get("discountRate"), "");

        if (!rate.isEmpty()) {
            Float labRate = Float.parseFloat(rate);
            Float labDiscountRate = discountRate.isEmpty() ? labRate : Float.parseFloat(discountRate);
            String formattedLabRate = df.format(labRate);
            String formattedLabDiscountRate = df.format(labDiscountRate);

            // Three cases. With no discount, the formatted rate shows alone. A discount equal to
            // the rate (compared as text) gives the same result. A different discount shows the
            // discount string as received, with the original rate struck through: rate "1200" and
            // discountRate "1000" give "Rs. 1000" beside a struck "Rs. 1200".
            if (discountRate.isEmpty()) {
                finalRate = formattedLabRate;
                holder.falseRate.setVisibility(View.GONE);
            } else {
                if (rate.equals(discountRate)) {
                    holder.falseRate.setVisibility(View.GONE);
                    finalRate = formattedLabRate;
                } else {
                    finalRate = discountRate;
                    holder.falseRate.setText("Rs. " + rate);
                    // Starts from labRate's flags and adds strike-through, so the original price
                    // also takes labRate's other paint flags.
                    holder.falseRate.setPaintFlags(holder.labRate.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.falseRate.setVisibility(View.VISIBLE);
                }
            }

            holder.labRate.setText("Rs. " + finalRate);
            holder.labRate.setVisibility(View.VISIBLE);
        } else
            holder.labRate.setVisibility(View.GONE);

        holder.labName.setText(testArray.get(position).getAsJsonObject().get("name").getAsString());
        // The address shows only in test mode, and only when the item has an "address" key.
        if (isFromTest && testArray.get(position).getAsJsonObject().get("address") != null) {
            holder.labAddress.setText(testArray.get(position).getAsJsonObject().get("address").getAsString());
            holder.labAddress.setVisibility(View.VISIBLE);
        } else {
            holder.labAddress.setVisibility(View.GONE);
        }
        if (testArray.get(position).getAsJsonObject().get("commission") != null) {
            double cashback = 0;
            String type = "";
            // A missing or non-numeric commission, or a missing commType, throws here and falls
            // back to 0, which hides the cashback text.
            try {
                cashback = testArray.get(position).getAsJsonObject().get("commission").getAsFloat();
                type = testArray.get(position).getAsJsonObject().get("commType").getAsString();
            } catch (Exception e) {
                cashback = 0;
            }

            if (cashback > 0) {
                String cashbackValue = df.format(cashback);
                // "f" or "F" shows a fixed amount and "p" or "P" a percentage: commission 2.5 with
                // type "P" gives "2.5% cashback". Any other type hides the text.
                if (type.equals("f") || type.equals("F")) {
                    holder.cashback.setText("Rs. " + cashbackValue + " cashback");
                    holder.cashback.setVisibility(View.VISIBLE);
                } else if (type.equals("p") || type.equals("P")) {
                    holder.cashback.setText(cashbackValue + "% cashback");
                    holder.cashback.setVisibility(View.VISIBLE);
                } else {
                    holder.cashback.setVisibility(View.GONE);
                }
            } else {
                holder.cashback.setVisibility(View.GONE);
            }
        } else {
            holder.cashback.setVisibility(View.GONE);
        }

        // Reads each item's own "shouldBeClickable" key, which must be present; this runs after
        // the radio block, so it sets the row's final enabled state.
        if (testArray.get(position).getAsJsonObject().get("shouldBeClickable").getAsBoolean()) {
            holder.layout.setEnabled(true);
        } else {
            holder.layout.setEnabled(false);
        }

        // showDialog hides the last row's divider; a recycled row shows it again.
        holder.lineView.setVisibility(View.VISIBLE);

        // In lab mode, opens the dialog once for the row whose "testId" equals
        // FragmentSelectLab.selectedTestId; an empty selectedTestId never triggers it.
        if (!isFromTest && FragmentSelectLab.selectedTestId.length() > 0 && !isDialogAlreadyShown &&
        JsonUtils.safeString(testArray.get(position).getAsJsonObject().get("testId"),"").equals(FragmentSelectLab.selectedTestId)) {
            isDialogAlreadyShown = true;
            showDialog(holder, position);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromTest) {
                    // Opens a new activity in lab mode with this item's JSON as its response; the
                    // current activity stays open.
                    Intent intent = new Intent(context, SelectTestActivity.class);
                    intent.putExtra("response",testArray.get(position).getAsJsonObject().toString());
                    intent.putExtra("isFromTest",false);
                    context.startActivity(intent);
                } else {
                    isAdded = false;
                    showDialog(holder, position);
                }
            }
        });
    }

    /**
     * Builds and shows the confirmation dialog for one row; the quantity section
     * (second_constraint) appears only in lab mode. The rate line copies the holder's bound
     * labRate text, so onBindViewHolder must already have run for this holder.
     */
    private void showDialog(final ViewHolder holder, final int position) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.lab_select_dialog_layout, null);
        close = view.findViewById(R.id.close);
        selectedLabName = view.findViewById(R.id.dialog_selected_lab_name);
        selectedLabAddress = view.findViewById(R.id.dialog_selected_lab_address);
        selectedLabTime = view.findViewById(R.id.dialog_selected_lab_time);
        selectedTestName = view.findViewById(R.id.selected_test_name);
        showAllTest = view.findViewById(R.id.dialog_show_all_test);
        addLab = view.findViewById(R.id.add_lab);

        subtract = view.findViewById(R.id.subtract_btn_01);
        add = view.findViewById(R.id.add_btn_01);
        labQuantity = view.findViewById(R.id.lab_quantity);
        ConstraintLayout layout = view.findViewById(R.id.second_constraint);

        selectedTestName.setText(selectedName);

        if (isFromTest) {
            selectedLabName.setText("Selected Lab: " + JsonUtils.safeString(testArray.get(position).getAsJsonObject().get("name"),""));
            selectedLabAddress.setText("Address: " + JsonUtils.safeString(testArray.get(position).getAsJsonObject().get("address"),""));
            selectedLabTime.setText("Rate: " + holder.labRate.getText());
            layout.setVisibility(View.GONE);
        } else {
            selectedLabName.setText("Selected Test: " + JsonUtils.safeString(testArray.get(position).getAsJsonObject().get("name"),""));
            selectedLabAddress.setText("Service: " + JsonUtils.safeString(testArray.get(position).getAsJsonObject().get("service"),""));
            selectedLabTime.setText("Rate: " + holder.labRate.getText());
            layout.setVisibility(View.VISIBLE);
        }

        if (isFromTest) {
            showAllTest.setText("Show all Tests");
            addLab.setText("Add");
        } else {
            addLab.setText("Add");
            showAllTest.setText("Show all Labs");
        }

        showAllTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches restart SelectTestActivity with this item and the opposite
                // isFromTest value, then finish the current activity; context must be an Activity
                // for the cast.
                if (isFromTest) {
                    Intent intent = new Intent(context, SelectTestActivity.class);
                    intent.putExtra("response",testArray.get(position).getAsJsonObject().toString());
                    intent.putExtra("isFromTest",false);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
                else {
                    Intent intent = new Intent(context, SelectTestActivity.class);
                    intent.putExtra("response",testArray.get(position).getAsJsonObject().toString());
                    intent.putExtra("isFromTest",true);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            }
        });

        // lab_quantity must start with integer text in the inflated layout, or parseInt throws.
        _counter = Integer.parseInt(labQuantity.getText().toString());

        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons test the previous _counter and then reread the text, which keeps
                // the quantity between 1 and 9: at 9 add does nothing, and at 1 subtract does
                // nothing.
                if (_counter >= 1 && _counter < 9) {
                    _counter = Integer.parseInt(labQuantity.getText().toString());
                    _counter++;
                    labQuantity.setText(String.valueOf(_counter));
                }
            }
        });
        subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_counter > 1 && _counter <= 9) {
                    _counter = Integer.parseInt(labQuantity.getText().toString());
                    _counter--;
                    labQuantity.setText(String.valueOf(_counter));
                }
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog takes 75% of the screen width: on a 1080-pixel-wide screen that is 810 px,
        // and the widths set after show() are 594 px for the test name, 702 px for the lab name
        // and 756 px each for time and address.
        dialog.getWindow().setLayout((int) (width * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        selectedTestName.setWidth((int) (width * 0.55));
        selectedLabName.setWidth((int) (width * 0.65));
        selectedLabTime.setWidth((int) (width * 0.7));
        selectedLabAddress.setWidth((int) (width * 0.7));
        addLab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing "unCheckFromRadio" false into the shared JSON keeps the row checked when
                // it is rebound; the chosen quantity is stored as a string, and that same object
                // goes to the callback.
                holder.radioButton.setChecked(true);
                testArray.get(position).getAsJsonObject().addProperty("unCheckFromRadio", false);
                isFromAddBtn = true;
                isAdded = true;
                // Disabling the row blocks reopening the dialog for an added item until a rebind
                // re-enables it from "shouldBeClickable".
                holder.layout.setEnabled(false);
                testArray.get(position).getAsJsonObject().addProperty("selectedQuantity", labQuantity.getText().toString());
                callBack.onItemAdded(testArray.get(position).getAsJsonObject());
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing with the close button, back or an outside touch unchecks the radio
                // unless an Add has set isFromAddBtn.
                if (!isFromAddBtn) {
                    holder.radioButton.setChecked(false);
                }
            }
        });

        close.setOnClickListener(
                v -> {
                    dialog.dismiss();
                });

        if (holder.getPosition() == testArray.size() - 1) {
            holder.lineView.setVisibility(View.GONE);
        }
    }

    public void setCallBack(ItemAddedCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getItemCount() {
        return testArray.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        TextView labName, labAddress, cashback, labRate, falseRate;
        LinearLayout layout;
        View lineView;

        public ViewHolder(View view) {
            super(view);
            radioButton = view.findViewById(R.id.radio_button);
            layout = view.findViewById(R.id.lab_card);
            labName = view.findViewById(R.id.lab_name);
            labAddress = view.findViewById(R.id.lab_address);
            cashback = view.findViewById(R.id.labtest_cashback);
            lineView = view.findViewById(R.id.line_view);
            labRate = view.findViewById(R.id.lab_rate);
            falseRate = view.findViewById(R.id.false_rate);
        }
    }

    /**
     * Receives the row's JSON object, including its "selectedQuantity", each time Add is pressed.
     */
    public interface ItemAddedCallBack {
        void onItemAdded(JsonObject data);
    }
}
