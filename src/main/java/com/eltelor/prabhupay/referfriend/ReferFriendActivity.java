/*
 * Activity that hosts the referral screen: it sets its container layout and places a
 * FragmentReferFriend into it, where all of the referral behaviour takes place.
 */
package com.eltelor.prabhupay.referfriend;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltelor.prabhupay.R;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.ContactFetchInput;
import com.eltelor.utils.ui.UIFragmentActivity;

public class ReferFriendActivity extends UIFragmentActivity {

    boolean busy;
    ContactFetchInput mobile_input;
    TextView viewReferHistoy;
    AnimButton btn_refer;
    View progressOverlay;
    FrameLayout frameLayout;
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_friend);
        frameLayout = findViewById(R.id.fragment);
        // The fragment is added with the tag "REFERFRIEND", and the false flag is passed to
        // transitionFragment.
        transitionFragment(new FragmentReferFriend(),false,"REFERFRIEND");
    }

}
