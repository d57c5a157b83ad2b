package com.youku.playerservice.data;

/**
 * A quality the user can pick: its name, its format code and its place in the list, lowest rank
 * first.
 */
public class QualityItem implements Comparable<QualityItem> {
    public final String name;
    public final int code;
    private final int rank;

    public QualityItem(String name, int code, int rank) {
        this.name = name;
        this.code = code;
        this.rank = rank;
    }

    @Override
    public int compareTo(QualityItem o) {
        return rank - o.rank;
    }
}
