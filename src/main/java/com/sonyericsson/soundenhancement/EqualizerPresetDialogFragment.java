/*
 * Builds the equalizer preset picker as an alert dialog whose title, preset names and checked
 * index come from its arguments bundle, which the nested Builder fills in create() using the
 * shared key constants. Button presses, list taps, cancel and dismiss are forwarded to the target
 * fragment, tagged with this fragment's tag, but only when that fragment implements Callbacks;
 * otherwise they are silently dropped.
 */
package com.sonyericsson.soundenhancement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * DialogFragment for the equalizer preset picker.
 */
public final class EqualizerPresetDialogFragment extends DialogFragment {

    private static final String LOG_TAG = "SoundEnhancement";

    /**
     * The next three keys are the contract between Builder.create(), which writes the bundle, and
     * onCreateDialog(), which reads it.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_EQUALIZERPRESET_NAMES = "preset_names";
    private static final String KEY_CURRENT_PRESET = "current_preset";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Assumes the arguments were set, as Builder.create() does.
        final Bundle args = getArguments();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Fragment targetFragment = getTargetFragment();
                if (targetFragment != null && targetFragment instanceof Callbacks) {
                    final Callbacks callbacks = (Callbacks)targetFragment;
                    // Button clicks arrive as the negative BUTTON_* constants, while a list tap
                    // arrives as the item's zero-based position, so tapping the third preset falls
                    // to the default branch with which == 2.
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            callbacks.onNegativeButtonClicked(getTag());
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            callbacks.onPositiveButtonClicked(getTag());
                            break;
                        default:
                            callbacks.onListItemClicked(getTag(), which);
                            break;
                    }
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null title, left by a Builder whose setTitle was never called, is passed through
        // unchanged.
        builder.setTitle(args.getString(KEY_TITLE));
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.setNegativeButton(android.R.string.cancel, listener);

        // The preset list is only shown when names were supplied; without them the dialog has just
        // OK and Cancel. The checked index falls back to 0 if absent.
        if (args.containsKey(KEY_EQUALIZERPRESET_NAMES)) {
            builder.setSingleChoiceItems(args.getStringArray(KEY_EQUALIZERPRESET_NAMES),
                    args.getInt(KEY_CURRENT_PRESET), listener);
        }

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Same forwarding rule as the click listener: no Callbacks target, no notification.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null && targetFragment instanceof Callbacks) {
            final Callbacks callbacks = (Callbacks)targetFragment;
            callbacks.onCancel(getTag());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including after a button press, so a target may get both a
        // button callback and onDismiss for one interaction.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null && targetFragment instanceof Callbacks) {
            final Callbacks callbacks = (Callbacks)targetFragment;
            callbacks.onDismiss(getTag());
        }
    }

    /**
     * Callback interface for the equalizer preset picker dialog.
     */
    public interface Callbacks {
        void onCancel(String tag);
        void onDismiss(String tag);
        void onListItemClicked(String tag, int pos);
        void onNegativeButtonClicked(String tag);
        void onPositiveButtonClicked(String tag);
    }

    /**
     * Builder for equalizer preset picker dialogs.
     */
    public static class Builder {
        private String[] mPresetNames;
        private Fragment mTargetFragment;
        private String mTitle;
        private int mCurrentPosition;

        public Builder() {
            mPresetNames = null;
            mTargetFragment = null;
            mCurrentPosition = 0;
        }

        /**
         * @param title The title of the dialog.
         * @return The builder instance.
         */
        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * @param presetNames List of preset names.
         * @return The builder instance.
         */
        public Builder setPresetNames(String[] presetNames) {
            // A null array is ignored and keeps any earlier value. The clone stops later edits to
            // the caller's array from changing the dialog.
            if (presetNames != null) {
                mPresetNames = presetNames.clone();
            }
            return this;
        }

        /**
         * @param currentPosition The index of the currently selected preset.
         * @return The builder instance.
         */
        public Builder setCurrentPosition(int currentPosition) {
            // Not range-checked against the preset names; it is passed as the initially checked
            // item as given.
            mCurrentPosition = currentPosition;
            return this;
        }

        /**
         * Sets the target fragment that receives the dialog callbacks.
         *
         * @param targetFragment The target fragment.
         * @return The builder instance.
         */
        public Builder setTargetFragment(Fragment targetFragment) {
            mTargetFragment = targetFragment;
            return this;
        }

        /**
         * @return A properly set up equalizer preset picker dialog fragment.
         */
        public EqualizerPresetDialogFragment create() {
            EqualizerPresetDialogFragment eqFragment = new EqualizerPresetDialogFragment();

            // The request code is always 0; callbacks identify the dialog by tag instead.
            if (mTargetFragment != null) {
                eqFragment.setTargetFragment(mTargetFragment, 0);
            }

            Bundle args = new Bundle();
            args.putString(KEY_TITLE, mTitle);
            args.putInt(KEY_CURRENT_PRESET, mCurrentPosition);

            // Omitting the key, rather than storing null, is what makes onCreateDialog skip the
            // list.
            if (mPresetNames != null) {
                args.putStringArray(KEY_EQUALIZERPRESET_NAMES, mPresetNames);
            }
            eqFragment.setArguments(args);
            return eqFragment;
        }
    }
}
