/*
 * Hosts the event screens. onCreate sends users with no customer id to StarterActivity, works out
 * a path prefix from the intent's URI or its PATH_PREFIX extra, and reads the "sub" and "SUBHEAD"
 * extras. It then picks two page titles and shows the events fragment as page 0. trigger,
 * eventSubTitles and pathPrefix are static, so each launch overwrites values that other classes
 * and later instances read. Back presses finish the activity for some trigger and path values and
 * otherwise use the inherited back action.
 */
package com.eltelor.products;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.eltelor.R;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.products.fragments.dynamicevent.FragmentDEvents;
import com.eltelor.ui.devents.FragmentDSubEvents;
import com.eltelor.utils.ui.UIFragmentActivity;

public class EventServiceActivity extends UIFragmentActivity
{
	public static final String INTENT_CATEGORY = "INTENT_CATEGORY";
	public static final String INTENT_DYNAMIC_EVENT = "DYNAMIC_EVENT";

	FrameLayout frameLayout;
	String[] fragmentTags;
	String category;
	int ACTIVE_PAGE = 1;
	boolean busy;
	public static String trigger = "1";
	public static String eventSubTitles = "";
	public static String pathPrefix = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_service);
		frameLayout = findViewById(R.id.fragment);

		// finish() only schedules closing the activity, so the rest of onCreate still runs after
		// this redirect.
		if(UserCore.customerId == null || UserCore.customerId.isEmpty()){
			startActivity(new Intent(EventServiceActivity.this, StarterActivity.class));
			finish();
		}
		try{
			Intent intent = getIntent();
			Uri data = intent.getData();

			// A URI path such as "/predictAndWin" takes priority. Without URI data the PATH_PREFIX
			// extra is used, and a missing extra or any exception gives "".
			if(data!=null)
				pathPrefix = data.getPath();
			else {
				try{
					if(intent.getStringExtra("PATH_PREFIX")==null){
						pathPrefix ="";
					}else {
						pathPrefix = intent.getStringExtra("PATH_PREFIX");
					}
				}catch (Exception e){
					pathPrefix ="";
				}
			}
		}catch (Exception e){
			pathPrefix ="";
		}

		try {
			// getExtras() returns null when the intent has no extras. The resulting exception is
			// caught, so trigger falls back to "0" and the subtitle to "".
			Bundle extra = getIntent().getExtras();
			trigger = extra.getString("sub","0");
			eventSubTitles = extra.getString("SUBHEAD","");
		}catch(Exception e) {
			trigger = "0";
			eventSubTitles = "";
		}



		// Strips the leading slash from the deep-link form so both routes match. Either
		// "/predictAndWin" or "predictAndWin" gives the titles "Events" and "Predict And Win".
		if(pathPrefix.equals("/predictAndWin")) pathPrefix = "predictAndWin";
		if(pathPrefix.equals("predictAndWin")){
			fragmentTags = new String[] {
					"Events", "Predict And Win"
			};
		}else {
			fragmentTags = new String[] {
					"Events", "Sub Events"
			};
		}
		Log.e("EventServices", "onCreate: "+fragmentTags[1]+" "+eventSubTitles+" "+trigger+" "+pathPrefix );

		setupToolbar();
		getSupportActionBar().setTitle(category);

		setUpDynamicEvent();
	}

	private void setUpDynamicEvent()
	{
		// Page 0 is FragmentDEvents, built with the current trigger, and page 1 is
		// FragmentDSubEvents.
		pages = new Fragment[] {
				FragmentDEvents.newInstance(trigger),
				FragmentDSubEvents.newInstance()
		};
		transactTo(0);
	}

	@Deprecated
	public void swapFragment(int page)
	{
		// page is 1-based. For example, page 2 reads fragmentTags[1], which is "Sub Events" or
		// "Predict And Win", and any page outside 1..2 makes the array lookup throw.
		ACTIVE_PAGE = page;
		String tag = fragmentTags[page -1];
		if (page == 1) {
			transitionFragment(FragmentDEvents.newInstance(trigger), true, tag);
			updateToolbarTitle(tag);
		}
		else if(page == 2){
			transitionFragment(FragmentDSubEvents.newInstance(), true, tag);
			updateToolbarTitle(tag);
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		Fragment cf = getSupportFragmentManager().findFragmentById(R.id.fragment);
		// A trigger of "1", or any number above 1 such as "3", closes the activity. "0" falls
		// through to the path check. A trigger that is not a number makes parseInt throw
		// NumberFormatException.
		if(trigger.equals("1")){
			finish();
		}else if(Integer.parseInt(trigger)>1){
			finish();
		}
		else if(!pathPrefix.equals("") && (cf!=null && cf instanceof FragmentDSubEvents)){
			finish();

		}else onBackPressedAction();
	}

	@Deprecated
	private void onBackFragmentAction()
	{
		// busy blocks navigation while it is set. ACTIVE_PAGE is decreased together with
		// popBackStack so the title index stays in step with the fragment shown.
		if (busy) return;
		if (ACTIVE_PAGE <= 1) {
			finish();
		}
		else {
			ACTIVE_PAGE--;
			getSupportFragmentManager().popBackStack();
		}
		updateToolbarTitle(fragmentTags[ACTIVE_PAGE - 1]);
	}

	@Deprecated
	public static class SelectedEvents {
		public String eventId;
		public String priceRange;
		public boolean hasSubEvents;
	}
	public SelectedEvents savedEvents = new SelectedEvents();
}
