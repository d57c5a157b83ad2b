/*
 * Handles a tap on one entry of a chooser dialog: it pins the shared intent to the chosen app's
 * package, launches that app and reports the choice to an optional callback.
 */
package com.youku.cloud.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

class ChooserClickListener implements DialogInterface.OnClickListener {

    final ChooserHost host;
    final List apps;
    final Intent intent;
    final ChooserCallback callback;

    ChooserClickListener(ChooserHost host, List apps, Intent intent, ChooserCallback callback) {
        this.host = host;
        this.apps = apps;
        this.intent = intent;
        this.callback = callback;
    }

    public void onClick(DialogInterface dialog, int position) {
        // The flag is set first so the dismiss listener, which reads the same host, does not also
        // report a cancel.
        host.selected = true;
        ResolveInfo info = (ResolveInfo) apps.get(position);
        intent.setPackage(info.activityInfo.packageName);
        host.getContext().startActivity(intent);
        if (callback != null) callback.onSelected();
    }
}
