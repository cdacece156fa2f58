/*
 * Callback that receives a visibility flag and a height when visibility changes.
 */
package com.ralnoria.utils;

public interface KeyboardVisibilityEventListener {
    public void onVisibilityChanged(boolean visible, int height);
}
