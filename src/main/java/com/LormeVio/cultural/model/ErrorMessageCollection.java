/*
 * Stores error messages in a ring of 20 preference slots, each holding title, detail and time,
 * with a running count choosing the slot.
 */
package com.LormeVio.cultural.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last error messages (title, detail and time) in the preferences "ErrorMessage" and
 * logs them.
 */
public class ErrorMessageCollection {
    private static ErrorMessageCollection mErrorMessageCollection;
    private static final int MAX_COUNT = 20;
    private Context mContext;

    public static ErrorMessageCollection getInstance(Context context) {
        if (mErrorMessageCollection == null) {
            // The application context is kept because the single instance outlives any activity.
            mErrorMessageCollection = new ErrorMessageCollection(context.getApplicationContext());
        }
        return mErrorMessageCollection;
    }

    private ErrorMessageCollection(Context context) {
        mContext = context;
    }

    public void setErrorMessage(String title, String detail) {
        System.out.println("ErrorMessage " + title + " : " + detail);
        SharedPreferences prefs = mContext.getSharedPreferences("ErrorMessage", Context.MODE_PRIVATE);
        int count = prefs.getInt("count", 0);
        // The count keeps growing while the slot wraps: at count 23 the entry goes to slot 3,
        // overwriting the one written at count 3.
        int slot = count % MAX_COUNT;
        prefs.edit()
                .putString(slot + "_title", title)
                .putString(slot + "_detail", detail)
                .putLong(slot + "_time", System.currentTimeMillis())
                .putInt("count", count + 1)
                .apply();
    }
}
