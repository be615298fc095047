package com.eltelor.utils.ui;

import androidx.fragment.app.Fragment;

/**
 * A page of a UIFragmentActivity. The host reads getTitle() when it moves to or back to this page
 * and shows it in its toolbar (UIFragmentActivity.transactTo / onBackPressedAction).
 */
public abstract class CoordinatedFragment extends Fragment implements FragmentMeta {

    @Override
    public abstract String getTitle();
}
