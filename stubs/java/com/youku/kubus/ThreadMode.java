// Stands in for the kubus event bus's delivery threads: on the posting thread, or on the main one.
package com.youku.kubus;

public enum ThreadMode {
    POSTING, MAIN
}
