package com.taobao.tao.log;

public class LogConstants {
    public static final String DEFAULT_PREFIX = "tlog";
    /** Between the fields of a record. */
    public static final String SEPARATOR = "|";
    public static final String NEWLINE = "\n";
    /** Opens every log file's header. */
    public static final byte[] HEADER_MARKER = {'T', 'L', 'O', 'G'};
}
