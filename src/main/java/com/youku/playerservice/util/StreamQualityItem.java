package com.youku.playerservice.util;

/**
 * A quality label with its place in the list, lowest rank first.
 */
class StreamQualityItem implements Comparable<StreamQualityItem> {
    final String label;
    private final int rank;

    StreamQualityItem(String label, int rank) {
        this.label = label;
        this.rank = rank;
    }

    @Override
    public int compareTo(StreamQualityItem o) {
        return rank - o.rank;
    }
}
