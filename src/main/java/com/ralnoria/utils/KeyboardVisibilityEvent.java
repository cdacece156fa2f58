package com.ralnoria.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard opening and closing in an activity, worked out from the layout
 * changes of its root view: the keyboard counts as open when it hides more than a set share of
 * the window.
 */
public class KeyboardVisibilityEvent {

    /**
     * Share of the window height the covered part must exceed to count as a keyboard.
     */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    private KeyboardVisibilityEvent() {
    }

    /**
     * Calls the listener with the new state and the covered height in pixels each time the
     * keyboard opens or closes.
     */
    public static void setEventListener(Activity activity, final KeyboardVisibilityEventListener listener) {
        final View root = activity.findViewById(android.R.id.content).getRootView();

        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect mVisibleFrame = new Rect();
            private boolean mWasOpen = false;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(mVisibleFrame);
                int rootHeight = root.getHeight();
                int heightDiff = rootHeight - mVisibleFrame.bottom;
                boolean isOpen = heightDiff > rootHeight * KEYBOARD_MIN_HEIGHT_RATIO;

                if (isOpen != mWasOpen) {
                    mWasOpen = isOpen;
                    listener.onVisibilityChanged(isOpen, heightDiff);
                }
            }
        });
    }
}
