/*
 * Robolectric tests that drive SoundEnhancementService through broadcasts and then check the
 * session's effect engine, the service's foreground state and the saved preferences. Each test
 * creates the service and opens an audio session through Host, then reads that session's engine
 * with Host.engine; in the stub engine every instance on a session shares one state, so this sees
 * what the service applied. The first test saves settings in one service and closes its session
 * before a second service opens, so the settings must outlive the service. The second finds the
 * effect requests by their offset from a broadcast count taken beforehand. The third seeds older
 * per-package preference files before the service is created.
 */
package com.sonyericsson.soundenhancement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;

import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectService;
import com.sonymobile.audioeffect.PreAudioEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The session jobs of the receiver and the service.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    /**
     * Action of the CLEARAUDIO_PLUS request; clearAudioPlus builds it for the player package.
     */
    private static final String CLEARAUDIO_PLUS =
            "com.sonymobile.audioeffect.intent.action.CLEARAUDIO_PLUS_REQUEST";
    /**
     * Prefix of every extra key; assertRequest appends the effect and "_STATUS", so "XLOUD" gives
     * the prefix followed by XLOUD_STATUS.
     */
    private static final String EXTRA = "com.sonymobile.audioeffect.intent.extra.";

    @Test
    public void openAttachesSavedSettingsAndCloseStops() {
        // Settings saved by an earlier service come back in a new one.
        ServiceController<SoundEnhancementService> earlier = Host.createService();
        int session = Host.openSession(earlier);
        PreAudioEffectService settings = Host.settings(earlier);
        settings.useEqualizerPreset(Host.PLAYER, 1);
        settings.setSurroundPreset(Host.PLAYER, 2);
        settings.setDynamicNormalizer(Host.PLAYER, true);
        // Writes the player's values out before the session closes; the second service is a new
        // instance and can only get presets 1 and 2 and the normalizer back from what was stored
        // here.
        settings.saveSettingsToPrefs(Host.PLAYER);
        Host.broadcast(earlier, Host.sessionIntent(
                AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION, session));
        // Idles between the close and the next createService, so the second service starts only
        // after the first has handled its close.
        Host.idle();

        ServiceController<SoundEnhancementService> service = Host.createService();
        session = Host.openSession(service);
        // The engine shares state with the service's own instance on this session, so its getters
        // show what the new service applied when the session opened.
        PreAudioEffect engine = Host.engine(session);
        assertEquals(1, engine.getCurrentEqualizerPreset());
        assertEquals(2, engine.getCurrentSurroundPreset());
        assertTrue(engine.getCurrentDynamicNormalizer());
        ShadowService shadow = shadowOf(service.get());
        // While a session is open, the service is expected to run in the foreground with a
        // notification.
        assertNotNull(shadow.getLastForegroundNotification());

        Host.broadcast(service, Host.sessionIntent(
                AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION, session));
        // After the close, the test engine holds control; under the stub's rule (the newest
        // instance of the highest priority controls the session), closing must not leave another
        // instance ahead of it.
        assertTrue(engine.hasControl());
        // Closing the only open session ends the foreground state, and the service stops itself.
        assertTrue(shadow.isForegroundStopped());
        assertTrue(shadow.isStoppedBySelf());
    }

    @Test
    public void clearAudioPlusAppliesItsPresetsThenRestores() {
        ServiceController<SoundEnhancementService> service = Host.createService();
        int session = Host.openSession(service);
        Application app = RuntimeEnvironment.getApplication();
        // Broadcast count before the request. The three effect requests are read at offsets 1 to 3
        // from this count, so the broadcast at offset 0 is not checked.
        int sent = shadowOf(app).getBroadcastIntents().size();

        Host.broadcast(service, clearAudioPlus(1));
        PreAudioEffect engine = Host.engine(session);
        // "ClearAudio Plus" is the last equalizer name in the stub engine, index 9, and "Mode1" is
        // surround index 1.
        assertEquals("ClearAudio Plus",
                engine.getEqualizerPresetName(engine.getCurrentEqualizerPreset()));
        assertEquals("Mode1", engine.getSurroundPresetName(engine.getCurrentSurroundPreset()));
        assertTrue(engine.getCurrentClearStereo());
        assertEquals("ClearAudio+ is on", ShadowToast.getTextOfLatestToast());
        List<Intent> requests = shadowOf(app).getBroadcastIntents();
        // XLOUD and CLEARPHASE are asked to turn on (status 1), and SFORCESURROUND to turn off
        // (status 0), in this order.
        assertRequest(requests.get(sent + 1), "XLOUD", 1);
        assertRequest(requests.get(sent + 2), "CLEARPHASE", 1);
        assertRequest(requests.get(sent + 3), "SFORCESURROUND", 0);

        // Status 0 puts the session back to its earlier state. Nothing was set before in this
        // test, so that is presets 0 and Clear Stereo off.
        Host.broadcast(service, clearAudioPlus(0));
        assertEquals(0, engine.getCurrentEqualizerPreset());
        assertEquals(0, engine.getCurrentSurroundPreset());
        assertFalse(engine.getCurrentClearStereo());
    }

    @Test
    public void versionOneFilesAreUpgradedOnCreation() {
        Context context = RuntimeEnvironment.getApplication();
        // Older layout: PREFS_COUNT entries indexed from 0, each with a package name, a content
        // type, a preset and per-band levels keyed BAND0_0 to BAND0_5.
        SharedPreferences.Editor equalizer = context.getSharedPreferences(
                "EQUALIZER_SETTINGS_PREFS", Context.MODE_PRIVATE).edit()
                .putInt("PREFS_COUNT", 1).putString("PACKAGE_NAME0", Host.PLAYER)
                .putInt("CONTENT_TYPE0", 0).putInt("PRESET0", 3);
        // Six bands, matching the engine's band count (band 0 plus five).
        for (int band = 0; band < 6; band++) {
            equalizer.putInt("BAND0_" + band, 0);
        }
        equalizer.commit();
        context.getSharedPreferences("SURROUND_SETTINGS_PREFS", Context.MODE_PRIVATE).edit()
                .putInt("PREFS_COUNT", 1).putString("PACKAGE_NAME0", Host.PLAYER)
                .putInt("PRESET0", 4).commit();

        ServiceController<SoundEnhancementService> service = Host.createService();
        File folder = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        // Once the service is created, both older files are expected to be gone from shared_prefs,
        // the folder where SharedPreferences keeps its xml files.
        assertFalse(new File(folder, "EQUALIZER_SETTINGS_PREFS.xml").exists());
        assertFalse(new File(folder, "SURROUND_SETTINGS_PREFS.xml").exists());
        // The default -4 is no valid preset index (the stub has 0 to 9), so a missing key fails
        // the check instead of passing on a default.
        assertEquals(3, Host.saved().getInt("EQUALIZER_PRESET", -4));

        int session = Host.openSession(service);
        // The migrated presets 3 and 4 reach the engine only when a session opens.
        assertEquals(3, Host.engine(session).getCurrentEqualizerPreset());
        assertEquals(4, Host.engine(session).getCurrentSurroundPreset());
    }

    /**
     * Status 1 turns the feature on for the player and 0 turns it off.
     */
    private static Intent clearAudioPlus(int status) {
        return new Intent(CLEARAUDIO_PLUS)
                .putExtra(EXTRA + "CLEARAUDIO_PLUS_PACKAGE_NAME", Host.PLAYER)
                .putExtra(EXTRA + "CLEARAUDIO_PLUS_STATUS", status);
    }

    /**
     * Checks that the action is the prefix plus effect plus "_REQUEST", and that the status extra
     * equals the given value; the default -1 makes a missing extra fail.
     */
    private static void assertRequest(Intent intent, String effect, int status) {
        assertEquals("com.sonymobile.audioeffect.intent.action." + effect + "_REQUEST",
                intent.getAction());
        assertEquals(status, intent.getIntExtra(EXTRA + effect + "_STATUS", -1));
    }
}
