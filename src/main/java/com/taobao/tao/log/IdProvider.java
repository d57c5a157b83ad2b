package com.taobao.tao.log;

import android.content.Context;

/**
 * Ids that TLogGlobals asks for once and keeps.
 */
public interface IdProvider {
    String getFirstValue(Context context);

    String getSecondValue(Context context);

    String getThirdValue(Context context);

    String getFourthValue(Context context);
}
