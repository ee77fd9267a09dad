package com.sydalio.android;

/** A language store could not be read; the cache is then cleared and loaded again. */
public class StoreException extends Exception {
    public StoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
