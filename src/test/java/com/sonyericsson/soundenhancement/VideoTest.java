/*
 * Robolectric tests of the settings screen that opens when the panel is opened with
 * CONTENT_TYPE_MOVIE: a PreferenceActivity in which surround is a single on/off switch. The
 * @Before step opens a session and stores surround preset 2 for the player. The tests then tap
 * rows through Host.tap, read the shared engine and the saved preferences, and check how the
 * activity ends. Confirming gives RESULT_OK, a null caller gives RESULT_CANCELED at once, and
 * confirming the lost-control dialog finishes the activity.
 */
package com.sonyericsson.soundenhancement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import com.sonymobile.audioeffect.PreAudioEffect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The movie settings a video player opens.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * "_STATUS" and "_REQUEST" are appended for the status broadcast and the outgoing request.
     */
    private static final String CLEARPHASE = "com.sonymobile.audioeffect.intent.action.CLEARPHASE";
    private static final String CLEARPHASE_STATUS =
            "com.sonymobile.audioeffect.intent.extra.CLEARPHASE_STATUS";

    private ServiceController<SoundEnhancementService> mService;
    private int mSession;

    @Before
    public void openSession() {
        mService = Host.createService();
        mSession = Host.openSession(mService);
        Host.settings(mService).setSurroundPreset(Host.PLAYER, 2);
    }

    @Test
    public void showsAppliesAndSavesSwitches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The sticky status must come before opening, or the clear_phase row is not offered.
        app.sendStickyBroadcast(new Intent(CLEARPHASE + "_STATUS").putExtra(CLEARPHASE_STATUS, 0));
        PreferenceActivity activity = open();
        // Mode2 is not offered here: it becomes Mode1, shown as surround on.
        assertTrue(checkBox(activity, "surround").isChecked());
        // Opening changes the stored preset 2 to 1 in the engine.
        assertEquals(1, engine().getCurrentSurroundPreset());
        assertFalse(checkBox(activity, "clear_stereo").isChecked());

        // Surround goes from on to off, which is preset 0 (also saved); Clear Stereo and Dynamic
        // Normalizer go from off to on.
        click(activity, "surround");
        click(activity, "clear_stereo");
        click(activity, "dynamic_normalizer");
        PreAudioEffect engine = engine();
        assertEquals(0, engine.getCurrentSurroundPreset());
        assertTrue(engine.getCurrentClearStereo());
        assertTrue(engine.getCurrentDynamicNormalizer());
        assertEquals(0, Host.saved().getInt("SURROUND_PRESET", -1));
        assertTrue(Host.saved().getBoolean("D_NORMAL", false));

        // As on the music tab, tapping CLEARPHASE sends a request with status 1.
        click(activity, "clear_phase");
        Intent request = Host.lastBroadcast();
        assertEquals(CLEARPHASE + "_REQUEST", request.getAction());
        assertEquals(1, request.getIntExtra(CLEARPHASE_STATUS, -1));

        // The confirm button finishes with RESULT_OK.
        activity.findViewById(R.id.sound_settings_confirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void noCallingPackageClosesCanceled() throws Exception {
        // With null as the third argument, the movie panel still opens as VideoSettingActivity but
        // finishes at once with RESULT_CANCELED.
        Activity activity = Host.openPanel(mSession, AudioEffect.CONTENT_TYPE_MOVIE, null).get();
        assertTrue(activity instanceof VideoSettingActivity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void lostControlShowsDialogAndOkCloses() throws Exception {
        PreferenceActivity activity = open();
        // A second instance of priority 0 on the same session. In the stub it takes control when
        // its priority is at least the holder's, and the app's instance hears it lost control,
        // which is what brings up the dialog.
        PreAudioEffect otherApp = new PreAudioEffect(0, mSession);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Pressing the positive button, followed by idle, finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(activity.isFinishing());
        // Releasing gives control back to the instance that held it before.
        otherApp.release();
    }

    private PreferenceActivity open() throws Exception {
        return (PreferenceActivity) Host.openPanel(mSession, AudioEffect.CONTENT_TYPE_MOVIE).get();
    }

    private PreAudioEffect engine() {
        return Host.engine(mSession);
    }

    @SuppressWarnings("deprecation")
    private static CheckBoxPreference checkBox(PreferenceActivity activity, String key) {
        return (CheckBoxPreference) activity.findPreference(key);
    }

    @SuppressWarnings("deprecation")
    private static void click(PreferenceActivity activity, String key) {
        Host.tap(activity.getListView(), activity.findPreference(key));
    }
}
