package com.youku.playerservice.error;

/**
 * The last error a player had: its code (the native player's what), its category (0 for the
 * native player's own), the detail code (extra) and what came with it.
 */
public class PlayerError {
    private final int code;
    private final int category;
    private final int subCode;
    private final Object info;

    public PlayerError(int code, int category, int subCode, Object info) {
        this.code = code;
        this.category = category;
        this.subCode = subCode;
        this.info = info;
    }

    public int getCode() {
        return code;
    }

    public int getCategory() {
        return category;
    }

    public int getSubCode() {
        return subCode;
    }

    public Object getInfo() {
        return info;
    }
}
