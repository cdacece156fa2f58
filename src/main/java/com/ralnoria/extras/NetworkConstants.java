package com.ralnoria.extras;

/**
 * Marker for the classes that talk to the backend; it holds no constants, so nothing it declares
 * can clash with the names its implementers take from AppConstants.
 */
public interface NetworkConstants {
}
