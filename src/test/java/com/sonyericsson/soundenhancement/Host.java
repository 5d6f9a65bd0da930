/*
 * Test helper that plays the system around the app under Robolectric. createService builds the
 * real service and registers its binder, so later bindService calls from the app's screens reach
 * that same instance. openSession and broadcast deliver the player's broadcasts and the service
 * start they cause, and start and openPanel launch activities with a calling package, following
 * the redirector's forwarded intent. Each step ends with idle, so posted main-looper work runs
 * before the test checks anything, and engine and saved read back the session's engine state and
 * the player's stored preferences.
 */
package com.sonyericsson.soundenhancement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectService;
import com.sonymobile.audioeffect.PreAudioEffect;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/**
 * The system's part, as Android plays it for the app: it creates the real service and hands its
 * binder to bindService, delivers the player's intents and sets the calling package.
 */
final class Host {
    /**
     * The player's package, sent as the package extra and used to name its preferences file.
     */
    static final String PLAYER = "com.example.player";

    /**
     * Last session number handed out; the first newSession returns 1001.
     */
    private static int sSession = 1000;

    private Host() {
    }

    /**
     * Creates the real SoundEnhancementService and binds it for its component.
     */
    static ServiceController<SoundEnhancementService> createService() {
        // create runs the service's onCreate before its binder is taken, and the binder is
        // registered under the service's component for bindService.
        ServiceController<SoundEnhancementService> controller =
                Robolectric.buildService(SoundEnhancementService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SoundEnhancementService.class),
                controller.get().onBind(null));
        return controller;
    }

    /**
     * The player's control panel intent.
     */
    static Intent panelIntent(int audioSession, int contentType) {
        // The extras a player sends with a panel request.
        return new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)
                .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, PLAYER)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSession)
                .putExtra(AudioEffect.EXTRA_CONTENT_TYPE, contentType);
    }

    /**
     * Starts an activity as startActivityForResult from the caller would, and lets it settle. As
     * on a device, an activity that finishes in onCreate goes no further.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> activityClass, Intent intent,
            String callingPackage) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        // The calling package must be set before create so that onCreate sees it; null stands for
        // a caller that gave none.
        shadowOf(controller.get()).setCallingPackage(callingPackage);
        controller.create();
        // Only an activity still running after onCreate is taken through start, resume and
        // visible.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        idle();
        return controller;
    }

    /**
     * Opens the control panel as the player does.
     */
    static ActivityController<Activity> openPanel(int audioSession, int contentType)
            throws ClassNotFoundException {
        return openPanel(audioSession, contentType, PLAYER);
    }

    /**
     * Opens the control panel through the redirector, the forwarded intent going to the activity
     * the redirector names with the caller's package.
     */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> openPanel(int audioSession, int contentType,
            String callingPackage) throws ClassNotFoundException {
        ActivityController<SoundEnhancementRedirector> redirector = start(
                SoundEnhancementRedirector.class, panelIntent(audioSession, contentType),
                callingPackage);
        // The forwarded intent names the target activity, which is loaded here by class name; if
        // the redirector started nothing, forwarded is null and this throws NullPointerException.
        Intent forwarded = shadowOf(redirector.get()).getNextStartedActivity();
        return start((Class<Activity>) Class.forName(forwarded.getComponent().getClassName()),
                forwarded, callingPackage);
    }

    /**
     * Sends a broadcast as the system does and hands the service start that the receiver asks
     * for to the service.
     */
    static void broadcast(ServiceController<SoundEnhancementService> service, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // The first idle lets the receiver run and ask for the service; that start intent then
        // goes to the same service instance with flags 0 and start id 1, and the second idle runs
        // whatever it posts.
        app.sendBroadcast(intent);
        idle();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        idle();
    }

    /**
     * The player opens a new audio session.
     */
    static int openSession(ServiceController<SoundEnhancementService> service) {
        int audioSession = newSession();
        // A new session number every time, announced by the player's open broadcast.
        broadcast(service, sessionIntent(
                AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, audioSession));
        return audioSession;
    }

    /**
     * The settings API the service hands to the screens.
     */
    static PreAudioEffectService settings(ServiceController<SoundEnhancementService> service) {
        // onBind is called again to reach the binder, which is cast to the service's own binder
        // type.
        return ((SoundEnhancementService.SoundEnhancementServiceBinder) service.get()
                .onBind(null)).getPreAudioEffectService();
    }

    /**
     * The last broadcast the app sent.
     */
    static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Throws IndexOutOfBoundsException when no broadcast has been sent.
        return sent.get(sent.size() - 1);
    }

    /**
     * Taps the preference's row in a preference list.
     */
    static void tap(ListView list, Preference preference) {
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by identity, and every matching row is clicked with a null view.
            if (list.getItemAtPosition(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /**
     * The player's broadcast that opens or closes its audio session.
     */
    static Intent sessionIntent(String action, int audioSession) {
        return new Intent(action)
                .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, PLAYER)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSession)
                .putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
    }

    /**
     * A new audio session: the engine keeps each session's state for the whole run.
     */
    static int newSession() {
        return ++sSession;
    }

    /**
     * An observer of the session's engine: its low priority never takes control away.
     */
    static PreAudioEffect engine(int audioSession) {
        // A new instance on every call, read for the session's current values.
        return new PreAudioEffect(-1, audioSession);
    }

    /**
     * The settings saved for the player.
     */
    static SharedPreferences saved() {
        // The preferences file name is the player's package followed by -SE-SETTINGS.
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                PLAYER + "-SE-SETTINGS", Context.MODE_PRIVATE);
    }

    /**
     * Runs what the main looper holds.
     */
    static void idle() {
        // Runs the tasks due now on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
