package com.sonyericsson.soundenhancement.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;

import com.sonyericsson.soundenhancement.R;

/**
 * This class implements a seek bar with captions in the accessibility tool.
 */
public class HorizontalSeekBar extends SeekBar {

    /**
     * The context to use.
     */
    public HorizontalSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Populates the accessibility event with the clear bass caption when the
     * seek bar gains accessibility focus.
     *
     * @param event The accessibility event to customize.
     * @return True if the event was populated here, else the result of the
     *         default handling.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        // On focus, population stops here and returns true to mark it complete, so only this
        // view's own text, led by the caption, is used.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            onPopulateAccessibilityEvent(event);
            return true;
        } else {
            return super.dispatchPopulateAccessibilityEvent(event);
        }
    }

    /**
     * Adds the clear bass caption to the accessibility event when the seek
     * bar gains accessibility focus.
     *
     * @param event The accessibility event to populate.
     */
    @Override
    public void onPopulateAccessibilityEvent(final AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            event.getText().add(getContext().getResources()
                    .getString(R.string.sound_enhance_strings_accessibility_clear_bass_txt));
        }
        // The caption is added before the default handling, so it comes first in the event text.
        super.onPopulateAccessibilityEvent(event);
    }

    /**
     * Sets the accessibility class name to null.
     *
     * @param event The accessibility event to initialize.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // This must follow the super call, which sets the class name and would otherwise replace
        // this null.
        event.setClassName(null);
    }

    /**
     * Sets the accessibility class name to null.
     *
     * @param info The node info to customize.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // This must follow the super call, which sets the class name on the node.
        info.setClassName(null);
    }
}
