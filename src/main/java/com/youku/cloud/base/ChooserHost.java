package com.youku.cloud.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a URL in an app the user picks.
 */
public class ChooserHost {
    private final Context context;

    public ChooserHost(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void openUrl(String url, ChooserCallback callback) {
        try {
            context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            callback.onSelected();
        } catch (ActivityNotFoundException e) {
            callback.onCancel();
        }
    }
}
