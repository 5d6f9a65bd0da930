/*
 * Keeps audio effect settings attached to other apps' playback sessions, driven by start requests
 * whose EXTRA_ACTION names an open, close or ClearAudio+ request. All per-session state lives in
 * the owned PreAudioEffectServiceImpl, which bound clients also reach through the binder. Opening
 * a session releases the package's background session, applies the new one and enters foreground
 * while sessions run. Closing resets the session, resumes the remaining active session and, once
 * none run, leaves foreground and stops. Switching ClearAudio+ on also broadcasts settings for
 * related global effects.
 */
package com.sonyericsson.soundenhancement;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectService;
import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectServiceImpl;

/**
 * Service to attach equalizer settings with AudioEffect objects.
 */
public class SoundEnhancementService extends Service {
    private static final String LOG_TAG = "SoundEnhancement";

    /**
     * Action and status-extra pairs; only the ClearAudio+ request is received here, and the other
     * three are only broadcast by setClearAudioPlusGlobalEffectSettings.
     */
    private static final String ACTION_CLEARAUDIO_PLUS_REQUEST =
            "com.sonymobile.audioeffect.intent.action.CLEARAUDIO_PLUS_REQUEST";
    private static final String EXTRA_CLEARAUDIO_PLUS_STATUS =
            "com.sonymobile.audioeffect.intent.extra.CLEARAUDIO_PLUS_STATUS";

    private static final String ACTION_XLOUD_REQUEST =
            "com.sonymobile.audioeffect.intent.action.XLOUD_REQUEST";
    private static final String EXTRA_XLOUD_STATUS =
            "com.sonymobile.audioeffect.intent.extra.XLOUD_STATUS";

    private static final String ACTION_CLEARPHASE_REQUEST =
            "com.sonymobile.audioeffect.intent.action.CLEARPHASE_REQUEST";
    private static final String EXTRA_CLEARPHASE_STATUS =
            "com.sonymobile.audioeffect.intent.extra.CLEARPHASE_STATUS";

    private static final String ACTION_SFORCESURROUND_REQUEST =
            "com.sonymobile.audioeffect.intent.action.SFORCESURROUND_REQUEST";
    private static final String EXTRA_SFORCESURROUND_STATUS =
            "com.sonymobile.audioeffect.intent.extra.SFORCESURROUND_STATUS";

    /**
     * Extra in which SoundEnhancementReceiver passes the original broadcast action; onStartCommand
     * dispatches on it.
     */
    public static final String EXTRA_ACTION = "com.sonyericsson.soundenhancement.EXTRA_ACTION";

    private final IBinder mBinder;
    /**
     * Created in the constructor, so it exists before onCreate and is the single store shared by
     * start requests and bound clients.
     */
    private final PreAudioEffectServiceImpl mPreAudioEffectServiceImpl;
    /**
     * Mirrors whether startForeground is in effect, so startForeground and stopForeground are each
     * issued only on a change of state.
     */
    private boolean mForeground;

    public SoundEnhancementService() {
        mBinder = new SoundEnhancementServiceBinder();
        mPreAudioEffectServiceImpl = new PreAudioEffectServiceImpl();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mForeground = false;
        // Settings are created before the foreground check, because that check asks the impl
        // whether any session is running.
        createSettings();
        updateServiceForegroundState(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null intents, a missing EXTRA_ACTION and unknown actions are ignored.
        if (intent != null) {
            String exAction = intent.getStringExtra(EXTRA_ACTION);
            if (exAction != null) {
                if (exAction.equals(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)) {
                    handleOpenAudioEffect(intent);
                } else if (exAction.equals(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)) {
                    handleCloseAudioEffect(intent);
                } else if (exAction.equals(ACTION_CLEARAUDIO_PLUS_REQUEST)) {
                    handleClearAudioPlus(intent);
                }
            }
        }
        // Not sticky: after the system kills the process, the service is not recreated unless new
        // start requests are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    protected void handleOpenAudioEffect(Intent intent) {
        final String packageName = intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME);
        final int audioSession = intent.getIntExtra(
                AudioEffect.EXTRA_AUDIO_SESSION,
                -1);
        final int contentType = intent.getIntExtra(AudioEffect.EXTRA_CONTENT_TYPE,
                AudioEffect.CONTENT_TYPE_MUSIC);
        int clearAudioPlusEnabled = intent.getIntExtra(EXTRA_CLEARAUDIO_PLUS_STATUS, -1);

        // Requires a non-empty package and a session of at least -1, so a missing session extra
        // (-1) still passes while -2 is rejected.
        if (packageName != null && packageName.length() > 0 && audioSession >= -1) {
            try {
                // The package's background session is released before the new one is applied.
                releaseBackgroundAudioSession(packageName, audioSession);

                updateAudioSession(packageName, audioSession, contentType);

                // ClearAudio+ is passed on here only when the status is exactly 1; 0 or a missing
                // status (-1) leaves it untouched.
                if (clearAudioPlusEnabled == 1) {
                    mPreAudioEffectServiceImpl.setClearAudioPlus(packageName, clearAudioPlusEnabled);
                }

                // As new sessions pop up, or if they release, update the state of this service
                updateServiceForegroundState(false);
            } catch (UnsupportedOperationException e) {
                // On UnsupportedOperationException the foreground state is not updated, and
                // nothing beyond the log happens.
                Log.w(LOG_TAG, "Service.handleOpenAudioEffect: " + packageName
                        + " can not control Equalizer cause of the restricted by another"
                        + " application.");
            }
        }
    }

    protected void handleCloseAudioEffect(Intent intent) {
        final String packageName = intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME);
        // Only the package identifies the session to close; the session id extra is not read.
        if (packageName != null && packageName.length() > 0) {
            resetAudioSession(packageName);
            resumeActiveAudioSession();

            // Leaving foreground is forced before stopSelf only when no session remains; otherwise
            // the service keeps its current state.
            if (!hasRunningSessions()) {
                updateServiceForegroundState(true);
                stopSelf();
            }
        }
    }

    protected void handleClearAudioPlus(Intent intent) {
        final String packageName = intent.getStringExtra(
                "com.sonymobile.audioeffect.intent.extra.CLEARAUDIO_PLUS_PACKAGE_NAME");
        if (packageName != null && packageName.length() > 0) {
            int clearAudioPlusEnabled =
                    intent.getIntExtra(EXTRA_CLEARAUDIO_PLUS_STATUS, -1);

            // The status goes to the impl whatever its value, including -1 for a missing extra.
            mPreAudioEffectServiceImpl.setClearAudioPlus(packageName, clearAudioPlusEnabled);

            // Only status 1 switches the global effects and shows the toast.
            if (clearAudioPlusEnabled == 1) {
                // real ClearAudio+ effect on.
                setClearAudioPlusGlobalEffectSettings();

                // notify user ClearAudio+ is on.
                Toast.makeText(getApplicationContext(), getApplicationContext().getResources()
                                .getString(R.string.sound_enhance_strings_toast_clear_audio_plus_on_txt),
                        Toast.LENGTH_SHORT)
                        .show();
            }

            // This path never enters foreground; it only leaves foreground and stops when no
            // sessions run.
            if (!hasRunningSessions()) {
                updateServiceForegroundState(true);
                stopSelf();
            }
        }
    }

    /**
     * Convenience method to update service to enter or exit foreground mode depending on if there's
     * sessions running or the foreground check is forced, and depending on if the service is
     * already a foreground service.
     * @param forceStopForeground true if the service should exit foreground mode.
     */
    protected void updateServiceForegroundState(boolean forceStopForeground) {
        // Callers pass true only after hasRunningSessions() returned false, so a forced call that
        // finds the service not in foreground does nothing. stopForeground(true) also removes the
        // notification.
        if (forceStopForeground && mForeground) { // Forced stopping foreground state
            stopForeground(true);
            mForeground = false;
        } else if (hasRunningSessions() && !mForeground) { // Not already in foreground but an application need
            // the service

            // Change state to foreground
            startForeground(10, new Notification());
            mForeground = true;
        }
    }

    private void createSettings() {
        mPreAudioEffectServiceImpl.createSettings(this);
    }

    private void updateAudioSession(String packageName, int audioSession, int contentType) {
        mPreAudioEffectServiceImpl.updateAudioSession(packageName, audioSession, contentType);
    }

    private void resetAudioSession(String packageName) {
        mPreAudioEffectServiceImpl.resetAudioSession(packageName);
    }

    private void releaseBackgroundAudioSession(String packageName, int audioSession) {
        mPreAudioEffectServiceImpl.releaseBackgroundAudioSession(packageName, audioSession);
    }

    private void resumeActiveAudioSession() {
        mPreAudioEffectServiceImpl.resumeActiveAudioSession();
    }

    private boolean hasRunningSessions() {
        return mPreAudioEffectServiceImpl.hasRunningSessions();
    }

    /**
     * Each broadcast goes out without any check of whether a receiver applied it.
     */
    private void setClearAudioPlusGlobalEffectSettings() {
        // turn on xloud
        Intent intentXLoud = new Intent(ACTION_XLOUD_REQUEST)
                .putExtra(EXTRA_XLOUD_STATUS, 1);
        sendBroadcast(intentXLoud);

        // turn on clearphase
        Intent intentClearPhase = new Intent(ACTION_CLEARPHASE_REQUEST)
                .putExtra(EXTRA_CLEARPHASE_STATUS, 1);
        sendBroadcast(intentClearPhase);

        // turn off sforcesurround
        Intent intentSForceSurround = new Intent(ACTION_SFORCESURROUND_REQUEST)
                .putExtra(EXTRA_SFORCESURROUND_STATUS, 0);
        sendBroadcast(intentSForceSurround);
    }

    /**
     * Returns the service's own impl instance, so a bound client changes the same state that start
     * requests update.
     */
    public class SoundEnhancementServiceBinder extends Binder {
        public PreAudioEffectService getPreAudioEffectService() {
            return mPreAudioEffectServiceImpl;
        }
    }
}
