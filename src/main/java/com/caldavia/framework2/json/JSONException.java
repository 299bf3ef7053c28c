/*
 * Unchecked wrapper that reuses the cause's message as its own.
 */
package com.caldavia.framework2.json;

/**
 * JSON异常(非受检).
 */
public class JSONException extends RuntimeException {

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

}
