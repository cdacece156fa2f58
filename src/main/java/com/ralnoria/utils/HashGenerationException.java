package com.ralnoria.utils;

/**
 * Thrown when a request signature hash cannot be computed.
 */
public class HashGenerationException extends Exception {

    public HashGenerationException(String message, Throwable cause) {
        super(message, cause);
    }
}
