package com.branomex.epubviewer;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Utility {

    /**
     * Extra in which a child activity puts the error that it ended with.
     */
    public static final String ERROR_EXTRA = "ERROR_EXTRA";

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorToast(Context context, Intent data) {
        String error = data == null ? null : data.getStringExtra(ERROR_EXTRA);
        if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        }
    }
}
