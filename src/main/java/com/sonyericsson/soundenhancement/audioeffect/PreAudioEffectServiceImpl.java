/*
 * Forwards every call to one PreAudioEffectSettings object, which createSettings builds from a
 * Context and which must exist before any other method is called. Calls that name a package follow
 * one recovery pattern: if the first attempt throws a RuntimeException, the package's audio
 * session is reset and the same call is made once more, and a second failure reaches the caller.
 * updateAudioSession recovers differently, by creating the package's setting instead. Engine-wide
 * queries and saving to preferences are forwarded with no retry.
 */
package com.sonyericsson.soundenhancement.audioeffect;

import android.content.Context;

/**
 * This is a class implementing the API of the basic ClearAudio functions toward the ClearAudio Service which manage PreAudioEffect.
 * This wraps the functions of PreAudioEffectSettings class.
 *
 * @see PreAudioEffectService
 */
public class PreAudioEffectServiceImpl implements PreAudioEffectService {
    /**
     * Null until createSettings runs, and every method dereferences it. If it is still null, the
     * retry wrappers fail on the first attempt and again during recovery, so the
     * NullPointerException reaches the caller.
     */
    private PreAudioEffectSettings mSettings;

    /**
     * Not part of PreAudioEffectService. A second call replaces the settings object, so anything
     * the old one held is no longer reachable through this class.
     */
    public void createSettings(Context context) {
        mSettings = new PreAudioEffectSettings(context);
    }

    /**
     * {@inheritDoc}
     */
    public void updateAudioSession(String packageName, int audioSessionId, int contentType) {
        // If the update throws, the setting is created for the package with the same contentType.
        // audioSessionId is not passed to createSetting, so this recovery path does not hand the
        // new session id on.
        try {
            mSettings.updateAudioSession(packageName, audioSessionId, contentType);
        } catch (RuntimeException ex) {
            mSettings.createSetting(packageName, contentType);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void createSetting(String packageName, int contentType) {
        mSettings.createSetting(packageName, contentType);
    }

    /**
     * Reset Audio Session
     *
     * @param packageName Package Name of the caller
     */
    public void resetAudioSession(String packageName) {
        // Public entry point for the same reset that the retry wrappers use as their recovery
        // step.
        mSettings.resetAudioSession(packageName);
    }

    /**
     * Release the background audio session of the given application
     *
     * @param packageName Package Name of the caller
     * @param audioSessionId Audio Session Id
     */
    public void releaseBackgroundAudioSession(String packageName, int audioSessionId) {
        mSettings.releaseBackgroundAudioSession(packageName, audioSessionId);
    }

    /**
     * Resume active Audio Session
     */
    public void resumeActiveAudioSession() {
        mSettings.resumeActiveAudioSession();
    }

    /**
     * Return has running sessions
     *
     * @return true if has, false otherwise
     */
    public boolean hasRunningSessions() {
        return mSettings.hasRunningSessions();
    }

    /**
     * {@inheritDoc}
     */
    public String[] getEqualizerPresets() {
        // Engine-wide queries such as this one take no package name, so there is no session to
        // reset and exceptions pass straight through.
        return mSettings.getEqualizerPresets();
    }

    /**
     * {@inheritDoc}
     */
    public int getCurrentEqualizerPreset(String packageName) {
        // First attempt. On a RuntimeException the package's session is reset and the read is
        // repeated once; an exception from the second read is not caught.
        try {
            return mSettings.getCurrentEqualizerPreset(packageName);
        } catch (RuntimeException ex) {
            mSettings.resetAudioSession(packageName);
            return mSettings.getCurrentEqualizerPreset(packageName);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String[] getSurroundPresetNames() {
        return mSettings.getSurroundPresetNames();
    }

    /**
     * {@inheritDoc}
     */
    public int getCurrentSurroundPreset(String packageName) {
        try {
            return mSettings.getCurrentSurroundPreset(packageName);
        } catch (RuntimeException ex) {
            mSettings.resetAudioSession(packageName);
            return mSettings.getCurrentSurroundPreset(packageName);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setSurroundPreset(String packageName, int preset) {
        // Same retry pattern. Recovery goes through this class's resetAudioSession, which forwards
        // to the same settings method as the direct calls elsewhere, so the effect is identical.
        try{
        mSettings.setSurroundPreset(packageName,preset);
        } catch (RuntimeException ex) {
            resetAudioSession(packageName);
            mSettings.setSurroundPreset(packageName,preset);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void useEqualizerPreset(String packageName, int preset) {
        try {
            // If the first attempt throws, the preset is applied again after the session reset, so
            // the caller sees either success or the second exception.
            mSettings.useEqualizerPreset(packageName,preset);
        } catch (RuntimeException ex) {
            mSettings.resetAudioSession(packageName);
            mSettings.useEqualizerPreset(packageName,preset);
        }
    }

    /**
     * {@inheritDoc}
     */
    public int[] getBandLevels(String packageName) {
        try {
            return mSettings.getBandLevels(packageName);
        } catch (RuntimeException ex) {
            mSettings.resetAudioSession(packageName);
            return mSettings.getBandLevels(packageName);
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getBandLevel(String packageName, int band) {
        try {
            return mSettings.getBandLevel(packageName, band);
        } catch (RuntimeException ex) {
            mSettings.resetAudioSession(packageName);
            return mSettings.getBandLevel(packageName, band);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setBandLevel(String packageName, int band, int level) {
        // band and level are passed unchanged. Any exception the settings object throws for them,
        // such as IllegalArgumentException, is caught, and the session is reset before the same
        // call is retried and may throw again.
        try {
            mSettings.setBandLevel(packageName,band,level);
        } catch (RuntimeException ex) {
            mSettings.resetAudioSession(packageName);
            mSettings.setBandLevel(packageName,band,level);
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getNumberOfBands() {
        return mSettings.getNumberOfBands();
    }

    /**
     * {@inheritDoc}
     */
    public int[] getBandLevelRange() {
        return mSettings.getBandLevelRange();
    }

    /**
     * {@inheritDoc}
     */
    public int[] getCenterFreqs() {
        return mSettings.getCenterFreqs();
    }

    /**
     * {@inheritDoc}
     */
    public boolean getCurrentClearStereo(String packageName) {
        try {
            return mSettings.getCurrentClearStereo(packageName);
        } catch (RuntimeException ex) {
            mSettings.resetAudioSession(packageName);
            return mSettings.getCurrentClearStereo(packageName);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setClearStereo(String packageName, boolean enabled) {
        try {
            mSettings.setClearStereo(packageName,enabled);
        } catch (RuntimeException ex) {
            mSettings.resetAudioSession(packageName);
            mSettings.setClearStereo(packageName,enabled);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean getCurrentDynamicNormalizer(String packageName) {
        try {
            return mSettings.getCurrentDynamicNormalizer(packageName);
        } catch (RuntimeException ex) {
            mSettings.resetAudioSession(packageName);
            return mSettings.getCurrentDynamicNormalizer(packageName);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setDynamicNormalizer(String packageName,boolean enabled){
        try {
            mSettings.setDynamicNormalizer(packageName,enabled);
        } catch (RuntimeException ex) {
            mSettings.resetAudioSession(packageName);
            mSettings.setDynamicNormalizer(packageName,enabled);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setClearAudioPlus(String packageName, int enabled) {
        try {
            // Retried after a reset through this class's resetAudioSession, like
            // setSurroundPreset.
            mSettings.setClearAudioPlus(packageName, enabled);
        } catch (RuntimeException ex) {
            resetAudioSession(packageName);
            mSettings.setClearAudioPlus(packageName, enabled);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void saveSettingsToPrefs(String packageName) {
        // No retry. A failure here is not followed by a session reset.
        mSettings.saveSettingsToPrefs(packageName);
    }

    /**
     * {@inheritDoc}
     */
    public void setControlStatusListener(String packageName,
            PreAudioEffectManager.OnControlStatusChangeListener listener) {
        try {
            // The listener is handed to the settings object for this package; on failure the
            // session is reset and registration is attempted once more.
            mSettings.setControlStatusListener(packageName, listener);
        } catch (RuntimeException ex) {
            resetAudioSession(packageName);
            mSettings.setControlStatusListener(packageName, listener);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void cancelControlStatusListener(String packageName) {
        try {
            // Cancelling does not clear the registration. It installs a listener that ignores
            // every control change, and that install is retried after a session reset like the
            // other calls.
            createControlStatusListener(packageName);
        } catch (RuntimeException ex) {
            resetAudioSession(packageName);
            createControlStatusListener(packageName);
        }
    }

    // Replaces the current listener with one that ignores control changes
    private void createControlStatusListener(String packageName){
            // The anonymous listener's empty body drops each control-status notification, so the
            // package's earlier listener is no longer called through this registration.
            mSettings.setControlStatusListener(packageName, new PreAudioEffectManager.OnControlStatusChangeListener() {
            @Override
            public void onControlStatusChange(boolean hasControl){

            }
        });
    }
}
