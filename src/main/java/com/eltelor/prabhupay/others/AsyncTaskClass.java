/*
 * Declares an AsyncTask typed for string input, integer progress and a Bitmap result.
 */
package com.eltelor.prabhupay.others;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class AsyncTaskClass extends AsyncTask<String, Integer, Bitmap> {
    @Override
    protected Bitmap doInBackground(String... strings) {
        return null;
    }
}
