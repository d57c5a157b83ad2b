// Stands in for the layer manager's error for a layer it does not hold.
package com.alibaba.layermanager.exception;

public class LMLayerDataSourceException extends Exception {
    public LMLayerDataSourceException(String message) {
        super(message);
    }
}
