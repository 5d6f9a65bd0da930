/*
 * Robolectric tests of the settings API the service hands out, called directly on a fresh service
 * each time. They cover band edits that turn a preset into the manual preset -1 or stay in a user
 * preset such as -2, with and without an open session. They also cover settings applied again
 * after another app held the session, a saved setting read back by a new service, and the
 * package-name checks.
 */
package com.sonyericsson.soundenhancement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.AudioEffect;

import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectService;
import com.sonymobile.audioeffect.PreAudioEffect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The settings rules the jobs rest on: manual presets, retries after a reset, package names.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Short alias for the player's package.
     */
    private static final String P = Host.PLAYER;

    private ServiceController<SoundEnhancementService> mService;
    private PreAudioEffectService mSettings;

    @Before
    public void createService() {
        mService = Host.createService();
        mSettings = Host.settings(mService);
    }

    @Test
    public void bandEditsOnSessionMakeManualAndUserPresets() {
        int session = Host.openSession(mService);
        mSettings.useEqualizerPreset(P, 1);
        mSettings.setBandLevel(P, 3, 700);
        assertEquals(-1, mSettings.getCurrentEqualizerPreset(P));
        // Editing band 3 of preset 1 switches to -1 and keeps preset 1's other five levels, with
        // 700 at index 3.
        assertArrayEquals(new int[] {300, 500, 100, 700, 200, 500}, mSettings.getBandLevels(P));

        // User preset -2 starts from all zeros here, and an edit stays in -2 rather than switching
        // to -1.
        mSettings.useEqualizerPreset(P, -2);
        mSettings.setBandLevel(P, 1, 400);
        assertEquals(-2, mSettings.getCurrentEqualizerPreset(P));
        assertArrayEquals(new int[] {0, 400, 0, 0, 0, 0}, mSettings.getBandLevels(P));

        // Going back to -1 puts the earlier manual levels onto the engine, so band 3 reads 700 and
        // band 1 reads 500.
        mSettings.useEqualizerPreset(P, -1);
        assertEquals(700, Host.engine(session).getBandLevel((short) 3));
        assertEquals(500, Host.engine(session).getBandLevel((short) 1));
    }

    @Test
    public void bandEditsWithoutSessionKeepTheOtherBands() {
        // Without an open session a setting must be created first; later edits then build on one
        // another, band 5 included.
        mSettings.createSetting(P, AudioEffect.CONTENT_TYPE_MUSIC);
        mSettings.useEqualizerPreset(P, 1);
        mSettings.setBandLevel(P, 3, 700);
        assertEquals(-1, mSettings.getCurrentEqualizerPreset(P));
        mSettings.setBandLevel(P, 5, -300);
        assertArrayEquals(new int[] {300, 500, 100, 700, 200, -300}, mSettings.getBandLevels(P));
        assertEquals(-300, mSettings.getBandLevel(P, 5));
    }

    @Test
    public void callAfterLostControlResetsTheSessionAndRetries() {
        int session = Host.openSession(mService);
        // Priority 0 lets this engine take the session, so the app's setting is stored as true
        // while the session reads false.
        PreAudioEffect otherApp = new PreAudioEffect(0, session);
        mSettings.setClearStereo(P, true);
        assertTrue(mSettings.getCurrentClearStereo(P));
        assertFalse(otherApp.getCurrentClearStereo());

        // The package's session is detached: the player's next open attaches it again.
        otherApp.release();
        Host.broadcast(mService, Host.sessionIntent(
                AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, session));
        assertTrue(Host.engine(session).getCurrentClearStereo());
    }

    @Test
    public void savedSettingWithoutSurroundPresetComesBack() {
        mSettings.createSetting(P, AudioEffect.CONTENT_TYPE_MUSIC);
        mSettings.useEqualizerPreset(P, 3);
        mSettings.setSurroundPreset(P, -1);
        mSettings.saveSettingsToPrefs(P);
        // A second service reads the saved preferences and returns preset 3 even though the
        // surround preset was -1.
        assertEquals(3, Host.settings(Host.createService()).getCurrentEqualizerPreset(P));
    }

    @Test
    public void invalidPackageNamesAreRejected() {
        // An empty or null package throws IllegalArgumentException; a valid name with no setting
        // throws IllegalStateException on a set but reads 0.
        assertThrows(IllegalArgumentException.class,
                () -> mSettings.getCurrentEqualizerPreset(""));
        assertThrows(IllegalArgumentException.class, () -> mSettings.setClearStereo(null, true));
        assertThrows(IllegalStateException.class, () -> mSettings.setBandLevel("a.b", 1, 0));
        assertEquals(0, mSettings.getCurrentEqualizerPreset("a.b"));

        // An open broadcast with no package extra leads to no foreground notification.
        Host.broadcast(mService, new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, Host.newSession()));
        assertNull(shadowOf(mService.get()).getLastForegroundNotification());
    }

}
