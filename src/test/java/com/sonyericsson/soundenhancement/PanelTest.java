/*
 * Robolectric tests of how the control panel opens: which activity the redirector forwards to for
 * music and for movie content, and what happens without a calling package. They also cover how the
 * tabs switch fragments on a phone, the two-pane layout at sw600dp, and the dialog shown when
 * another app's engine takes the session.
 */
package com.sonyericsson.soundenhancement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.media.audiofx.AudioEffect;
import android.widget.TextView;

import com.sonymobile.audioeffect.PreAudioEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opening the control panel, its tabs and its two-pane layout.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    @Test
    public void redirectorForwardsMusicToTabsAndMovieToVideoSettings() throws Exception {
        Host.createService();
        Activity music = Host.openPanel(Host.newSession(), AudioEffect.CONTENT_TYPE_MUSIC).get();
        assertTrue(music instanceof SoundEnhancementActivity);
        // A phone shows two tabs, the first titled Equalizer, whose fragment sits in the function
        // container.
        assertEquals(2, music.getActionBar().getTabCount());
        assertEquals("Equalizer", music.getActionBar().getTabAt(0).getText());
        assertTrue(music.getFragmentManager().findFragmentById(R.id.function)
                instanceof EqualizerFragment);

        Activity movie = Host.openPanel(Host.newSession(), AudioEffect.CONTENT_TYPE_MOVIE).get();
        assertTrue(movie instanceof VideoSettingActivity);
    }

    @Test
    public void noCallingPackageClosesCanceled() throws Exception {
        // A null calling package still reaches the panel, which finishes with RESULT_CANCELED; no
        // service is created in this test.
        Activity activity = Host.openPanel(
                Host.newSession(), AudioEffect.CONTENT_TYPE_MUSIC, null).get();
        assertTrue(activity instanceof SoundEnhancementActivity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void settingsTabReplacesEqualizer() throws Exception {
        Host.createService();
        Activity activity = Host.openPanel(Host.newSession(), AudioEffect.CONTENT_TYPE_MUSIC).get();
        // Tab 1 holds the settings; idle lets the fragment change run before the check.
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
        Host.idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.function)
                instanceof MorePreferenceFragment);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsBothFragments() throws Exception {
        Host.createService();
        Activity activity = Host.openPanel(Host.newSession(), AudioEffect.CONTENT_TYPE_MUSIC).get();
        FragmentManager fragments = activity.getFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.equalizer) instanceof EqualizerFragment);
        assertTrue(fragments.findFragmentById(R.id.more) instanceof MorePreferenceFragment);
        assertEquals(0, activity.getActionBar().getTabCount());
    }

    @Test
    public void lostControlOnEqualizerTabShowsDialog() throws Exception {
        assertLostControlDialog(false);
    }

    @Test
    public void lostControlOnSettingsTabShowsDialog() throws Exception {
        assertLostControlDialog(true);
    }

    /**
     * Shared by the two lost-control tests; settingsTab chooses which tab is showing when control
     * is lost.
     */
    private static void assertLostControlDialog(boolean settingsTab) throws Exception {
        int session = Host.openSession(Host.createService());
        Activity activity = Host.openPanel(session, AudioEffect.CONTENT_TYPE_MUSIC).get();
        if (settingsTab) {
            activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
            Host.idle();
        }
        // A second engine on the same session at priority 0 takes control from the app, unlike the
        // observer at -1 from Host.engine; idle lets the app react.
        PreAudioEffect otherApp = new PreAudioEffect(0, session);
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(
                R.string.sound_enhance_strings_error_not_available_by_prio_txt),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog's positive button closes the panel.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(activity.isFinishing());
        otherApp.release();
    }
}
