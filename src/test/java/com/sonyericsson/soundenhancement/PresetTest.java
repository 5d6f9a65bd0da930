/*
 * Robolectric tests of choosing an equalizer preset. On a phone the preset button starts
 * EqualizerPresetPicker, and clicking a row applies that preset to the session's engine at once as
 * a preview. OK keeps and saves it, while Cancel or pausing the picker puts back the preset that
 * was in use before. At sw600dp the same button opens an AlertDialog with the same preview, keep
 * and cancel rules.
 */
package com.sonyericsson.soundenhancement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.widget.Button;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Picking an equalizer preset: the picker on a phone, the dialog on a tablet.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetTest {
    /**
     * Rows as the list shows them; in these tests a row's position equals the preset number it
     * applies, so row 2 gives preset 2 and row 4, Unique, gives preset 4.
     */
    private static final String[] UI_ORDER = {"Off", "Heavy", "Pop", "Jazz", "Unique", "Soul",
        "Easy listening", "Bass boost", "Treble boost", "Manual", "User defined 1",
        "User defined 2"};

    /**
     * Set by openSession; currentPreset reads this session's engine.
     */
    private int mSession;

    @Test
    public void pickerPreviewsAndOkSaves() throws Exception {
        ListView list = openPicker(openSession()).get().getListView();
        String[] shown = new String[list.getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = (String) list.getItemAtPosition(i);
        }
        assertArrayEquals(UI_ORDER, shown);
        // Preset 0, Off, is in use when the panel first opens, so row 0 starts checked.
        assertEquals(0, list.getCheckedItemPosition());

        list.performItemClick(null, 2, 2);
        // A row click changes the engine before OK, and OK then keeps the preset, finishes the
        // picker and saves it.
        assertEquals(2, currentPreset());
        ((Button) list.getRootView().findViewById(R.id.equalizer_preset_ok_button)).performClick();
        assertTrue(((Activity) list.getContext()).isFinishing());
        assertEquals(2, Host.saved().getInt("EQUALIZER_PRESET", -4));
        assertEquals(2, currentPreset());
    }

    @Test
    public void pickerCancelAndLeavingRestore() throws Exception {
        Activity activity = openSession();
        ActivityController<EqualizerPresetPicker> picker = openPicker(activity);
        picker.get().getListView().performItemClick(null, 3, 3);
        // Cancel goes back to preset 0; reopening and then pausing the picker after a click also
        // goes back to 0 and finishes it.
        picker.get().findViewById(R.id.equalizer_preset_cancel_button).performClick();
        assertEquals(0, currentPreset());

        picker = openPicker(activity);
        picker.get().getListView().performItemClick(null, 3, 3);
        picker.pause();
        assertEquals(0, currentPreset());
        assertTrue(picker.get().isFinishing());
    }

    @Test
    public void pickerOkBeforeServiceConnectsCloses() throws Exception {
        Intent intent = pickerIntent(openSession());
        // Built without Host.start, so the main looper is not run after the picker resumes and OK
        // is pressed before any posted work runs; the picker still finishes.
        EqualizerPresetPicker picker = Robolectric.buildActivity(EqualizerPresetPicker.class,
                intent).create().start().postCreate(null).resume().get();
        picker.findViewById(R.id.equalizer_preset_ok_button).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickerWithoutPackageCloses() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // An ACTION_MAIN intent with no extras and no calling package.
        assertTrue(Host.start(EqualizerPresetPicker.class, intent, null).get().isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletDialogPreviewsKeepsAndCancels() throws Exception {
        Activity activity = openSession();
        Button presetButton = activity.findViewById(R.id.cur_preset_name);

        presetButton.performClick();
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().performItemClick(null, 4, 4);
        assertEquals(4, currentPreset());
        // Cancelling the dialog restores preset 0; a second dialog closed with OK keeps preset 4,
        // saves it and relabels the button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(0, currentPreset());

        presetButton.performClick();
        Host.idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 4, 4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(4, currentPreset());
        assertEquals(4, Host.saved().getInt("EQUALIZER_PRESET", -4));
        assertEquals("Unique", presetButton.getText().toString());
    }

    private Activity openSession() throws Exception {
        mSession = Host.openSession(Host.createService());
        return Host.openPanel(mSession, AudioEffect.CONTENT_TYPE_MUSIC).get();
    }

    private static ActivityController<EqualizerPresetPicker> openPicker(Activity activity) {
        // The picker is started with no calling package and with the intent the panel sent.
        return Host.start(EqualizerPresetPicker.class, pickerIntent(activity), null);
    }

    private static Intent pickerIntent(Activity activity) {
        // On a phone the preset button starts the picker; the started intent is taken from the
        // activity's queue, so each call uses up one.
        activity.findViewById(R.id.cur_preset_name).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private int currentPreset() {
        // A fresh observer engine, so the value read is what the session holds now.
        return Host.engine(mSession).getCurrentEqualizerPreset();
    }
}
