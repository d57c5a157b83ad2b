/* Stands in for Baidu Mobstat (app statistics): it keeps, in memory, the screens that started it. */
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {

    /** Class names of the contexts that started the statistics, in order. */
    public static final List<String> STARTS = new ArrayList<>();

    public static void start(Context context) {
        STARTS.add(context.getClass().getName());
    }
}
