package com.youku.analytics.do_;

/**
 * Holds the one HitFieldFilter.
 */
class HitFieldFilterHolder {
    static final HitFieldFilter instance = new HitFieldFilter();
}
