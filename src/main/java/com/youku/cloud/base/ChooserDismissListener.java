/*
 * Clears the host's showing flag when the chooser closes and reports a cancel only if no entry was
 * picked, which relies on the click listener setting host.selected beforehand.
 */
package com.youku.cloud.base;

import android.content.DialogInterface;

class ChooserDismissListener implements DialogInterface.OnDismissListener {

    final ChooserHost host;
    final ChooserCallback callback;

    ChooserDismissListener(ChooserHost host, ChooserCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    public void onDismiss(DialogInterface dialog) {
       host.showing = false;
       if (!host.selected && callback != null) callback.onCancel();
    }

}
