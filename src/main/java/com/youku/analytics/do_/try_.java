package com.youku.analytics.do_;

/**
 * Holds the one int_.
 */
class try_ {
    static final int_ if__3 = new int_();
}
