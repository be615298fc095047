/*
 * Callback reporting a clicked list position together with its AnimButton.
 */
package com.eltelor.ticketing.flight.interfaces;

import com.eltelor.utils.customviews.AnimButton;

public interface RVItemClickListener {
    void onClick(int pos, AnimButton button);
}
