package com.eltelor.utils.interfaces;

import android.os.Bundle;

/**
 * A list screen that can be narrowed by the filter values in a bundle and reset to the full list.
 */
public interface Filterable {
    void filter(Bundle filter);

    void reset();
}
