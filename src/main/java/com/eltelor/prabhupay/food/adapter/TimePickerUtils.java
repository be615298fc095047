/*
 * A time-picker dialog fragment that starts at the current time in 12-hour mode. When a time is
 * picked, it converts the 24-hour hour to a 12-hour value with AM or PM, writes the time into the
 * hosting activity's delivery_time_edittext and notifies an optional TimeListener.
 */
package com.eltelor.prabhupay.food.adapter;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.eltelor.prabhupay.R;

import java.util.Calendar;

public class TimePickerUtils extends DialogFragment implements TimePickerDialog.OnTimeSetListener{
 public int hours = 0 ;
 public int mins;
 String period;
 TimeListener callBack;
 @NonNull
 @Override
 public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
  Calendar cal = Calendar.getInstance();
  int hour = cal.get(Calendar.HOUR_OF_DAY);
  int minute = cal.get(Calendar.MINUTE);
  // TimePickerDialog takes the hour in the 0–23 range; false selects the 12-hour display.
  return new TimePickerDialog(getActivity(),TimePickerDialog.THEME_HOLO_LIGHT,this,hour,minute,false);
 }

 @Override
 public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
  String type="AM";
  // Examples: 0 becomes 12 AM, 12 becomes 12 PM and 15 becomes 3 PM. Minutes are not zero-padded,
  // so 9:05 is shown as "9 : 5 AM".
  if(hourOfDay>11)
  {
   type="PM";
  }
  //convert 24 hours to 12 hours
  if(hourOfDay> 11)
  {
   hourOfDay = hourOfDay-12;
  }
  if(hourOfDay == 0)
   hourOfDay = 12;
  hours = hourOfDay ;
  mins = minute;
  period = type;
  // The hosting activity's layout must contain this field, or setText is called on null.
  TextInputEditText time = getActivity().findViewById(R.id.delivery_time_edittext);
  time.setText(hourOfDay+" : "+minute+" "+type);

  // The listener is optional; the text field is filled either way.
  if(callBack != null)
   callBack.onTimeSelected(hours,mins,period);
 }

 public interface TimeListener{
  void onTimeSelected(int hour,int minutes,String period);
 }

 public void setCallBack(TimeListener callBack){
  this.callBack = callBack;
 }
}
