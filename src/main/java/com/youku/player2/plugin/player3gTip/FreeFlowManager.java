// Stands in for the carriers' free-flow (zero-rated data) service. No carrier here offers free
// flow, so every check is false and mobile data is always paid for.
package com.youku.player2.plugin.player3gTip;

import android.app.Application;

public class FreeFlowManager {
    private static final FreeFlowManager instance = new FreeFlowManager();

    public static FreeFlowManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        // no carrier to ask
    }

    public boolean isChinaUnicomFreeFlow() {
        return false;
    }

    public boolean isChinaMobileFreeFlow() {
        return false;
    }

    public boolean isChinaTelecomFreeFlow() {
        return false;
    }

    public boolean isChinaUnicomWoFreeFlow() {
        return false;
    }

    public boolean isChangshiFreeFlow() {
        return false;
    }
}
