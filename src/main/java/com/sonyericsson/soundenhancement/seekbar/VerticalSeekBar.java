/*
 * A SeekBar turned upright: measuring, sizing and drawing swap width and height, so the platform
 * bar still lays out a horizontal track, and the canvas is rotated so progress 0 sits at the
 * bottom. Touches and D-pad keys are handled here instead of by the platform. Each one turns a
 * vertical position or a key step into progress through setProgressFromUser, which raises
 * mFromUser for the length of that call. The platform listener installed by
 * setOnSeekBarChangeListener passes progress changes on to this class's own listener, while the
 * touch and key handlers report start and stop of tracking themselves. On accessibility focus the
 * spoken text begins with the caption from setText.
 */
package com.sonyericsson.soundenhancement.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.SeekBar;

/**
 * This class implements an upright seek bar, 0 at the bottom and max at the top, with a spoken
 * caption in the accessibility tool.
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * Listener notified of progress changes and of the start and end of a user change.
     */
    public interface OnSeekBarChangeListener {
        /**
         * @param seekBar The seek bar whose progress changed
         * @param progress The new progress
         * @param fromUser True if the change came from a drag or a key
         */
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        /**
         * @param seekBar The seek bar the user started to change
         */
        void onStartTrackingTouch(VerticalSeekBar seekBar);

        /**
         * @param seekBar The seek bar the user stopped changing
         */
        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    /**
     * Kept for the start and stop callbacks, which the touch and key handlers call directly; the
     * platform callbacks for these are left empty.
     */
    private OnSeekBarChangeListener mListener;

    /**
     * True only while setProgressFromUser runs, so a change it causes is reported as coming from
     * the user even though it goes through the plain setProgress.
     */
    private boolean mFromUser;

    /**
     * Caption for accessibility; while it is null nothing is added.
     */
    private String mText;

    /**
     * @param context The context to use
     * @param attrs The layout attributes
     */
    public VerticalSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener of this bar.
     *
     * @param listener The listener to notify
     */
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        mListener = listener;
        // Progress changes reach the listener through this wrapper, which reports a change as from
        // the user when either the platform says so or mFromUser is set.
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(VerticalSeekBar.this, progress, fromUser || mFromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Sets the caption spoken when the bar gains accessibility focus.
     *
     * @param text The caption
     */
    public void setText(final String text) {
        mText = text;
    }

    /**
     * Sets the progress and places the thumb at it.
     *
     * @param progress The new progress
     */
    @Override
    public synchronized void setProgress(int progress) {
        // The onSizeChanged call that follows is swapped back by the override below, so the
        // platform bar lays out a track as long as getHeight() and moves its thumb to the new
        // progress.
        super.setProgress(progress);
        // The platform bar places its thumb along its width; it runs along the height here.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with the specs swapped and then swapping the result lets the platform size a
        // horizontal bar whose length is this view's height; with a 40 wide, 300 high spec the
        // platform measures 300 by 40 and the view ends up 40 by 300.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Every size the platform sees is swapped, so its track length comes from the height;
        // setProgress relies on this as well.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees after shifting by minus the height maps the platform's point (x,
        // y) to screen (y, height - x): platform x 0, which is progress 0, lands on the bottom
        // edge, and x equal to the height lands on the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /**
     * Dragging up and down moves the progress, between start and stop of tracking.
     *
     * @param event The touch event
     * @return True, the bar takes every touch while enabled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false so the event is left for other views.
        if (!isEnabled()) {
            return false;
        }
        // The platform touch handling is never called, and every action on an enabled bar returns
        // true, so the later MOVE and UP events keep arriving here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                // UP takes the finger's last position, then falls through to clear the pressed
                // state and end tracking, the same as CANCEL.
                trackTouchEvent(event);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * While the bar is selected, D-pad up and down move the progress by one key step.
     *
     * @param keyCode The key pressed
     * @param event The key event
     * @return True if the key moved the progress
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a selected, enabled bar moves on up or down, by the key progress increment, with a
        // start and a stop of tracking around the single step.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                && isEnabled() && isSelected()) {
            int step = keyCode == KeyEvent.KEYCODE_DPAD_UP
                    ? getKeyProgressIncrement() : -getKeyProgressIncrement();
            if (mListener != null) {
                mListener.onStartTrackingTouch(this);
            }
            setProgressFromUser(getProgress() + step);
            if (mListener != null) {
                mListener.onStopTrackingTouch(this);
            }
            return true;
        }
        // Left and right are not passed to the platform, which would move a horizontal bar;
        // returning false leaves them unhandled.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On accessibility focus, only this bar's own text, led by its caption, is used.
     *
     * @param event The accessibility event to customize.
     * @return True if the event was populated here
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        // On accessibility focus this bar fills the event itself and returns true, so the default
        // dispatch does not run for it; other event types take the default path.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            onPopulateAccessibilityEvent(event);
            return true;
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    /**
     * Adds the caption to the accessibility event when the bar gains accessibility focus.
     *
     * @param event The accessibility event to populate.
     */
    @Override
    public void onPopulateAccessibilityEvent(final AccessibilityEvent event) {
        // The caption is added before the platform adds its own text, so it is spoken first.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED
                && mText != null) {
            event.getText().add(mText);
        }
        super.onPopulateAccessibilityEvent(event);
    }

    private void trackTouchEvent(MotionEvent event) {
        // Progress is the finger's height above the bottom padding as a share of the padded track,
        // clamped to 0..1 and scaled by max. With height 300, padding 10 at top and bottom and max
        // 2000, y 150 gives (300 - 10 - 150) / 280 = 0.5, so 1000, and y 0 gives 290 / 280,
        // clamped to 1, so 2000.
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        // A track with no height, as before layout, leaves the progress unchanged.
        if (available > 0) {
            float scale = (getHeight() - getPaddingBottom() - event.getY()) / available;
            setProgressFromUser(Math.round(Math.max(0f, Math.min(1f, scale)) * getMax()));
        }
    }

    private void setProgressFromUser(int progress) {
        // The flag is cleared after the call so that later programmatic setProgress calls report
        // fromUser false.
        mFromUser = true;
        setProgress(progress);
        mFromUser = false;
    }
}
