// Stands in for the anti-theft chain SDK's failure to make a key.
package com.youku.antitheftchain.exception;

public class AntiTheftChainException extends Exception {
    public AntiTheftChainException(String message) {
        super(message);
    }
}
