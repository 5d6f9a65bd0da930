/*
 * Forwards each received broadcast to SoundEnhancementService as a start request, passing the
 * broadcast action in the service's EXTRA_ACTION extra together with session id, content type,
 * ClearAudio+ status and calling package; the service decides what each action means.
 */
package com.sonyericsson.soundenhancement;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

/**
 * Receiver of android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION
 * and android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION intents.
 */
public class SoundEnhancementReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    String action = intent.getAction();
    // Absent int extras become -1 and are passed on unchanged, so the service sees -1 both for a
    // missing value and for an explicit -1.
    int audioSession = intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1);
    int contentType = intent.getIntExtra(AudioEffect.EXTRA_CONTENT_TYPE, -1);
    int clearAudioPlusEnabled = intent.getIntExtra(
            "com.sonymobile.audioeffect.intent.extra.CLEARAUDIO_PLUS_STATUS",
            -1);
    String packageName = null;

    // Broadcasts without an action start nothing.
    if (action != null) {
        Intent serviceStartIntent = new Intent(Intent.ACTION_MAIN);
        ComponentName componentName = new ComponentName(
                context, SoundEnhancementService.class);
        serviceStartIntent.setComponent(componentName);

        // ClearAudio+ requests carry the package name in their own extra.
        if (action.equals("com.sonymobile.audioeffect.intent.action.CLEARAUDIO_PLUS_REQUEST")) {
            // The package is forwarded under the same key it arrived in, which is the key the
            // service reads for that action.
            packageName = intent.getStringExtra(
                    "com.sonymobile.audioeffect.intent.extra.CLEARAUDIO_PLUS_PACKAGE_NAME");
            serviceStartIntent.putExtra(
                    "com.sonymobile.audioeffect.intent.extra.CLEARAUDIO_PLUS_PACKAGE_NAME",
                    packageName);
        } else {
            packageName = intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME);
            serviceStartIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, packageName);
        }

        serviceStartIntent.putExtra(SoundEnhancementService.EXTRA_ACTION, action);
        serviceStartIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSession);
        serviceStartIntent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, contentType);
        serviceStartIntent.putExtra("com.sonymobile.audioeffect.intent.extra.CLEARAUDIO_PLUS_STATUS",
                clearAudioPlusEnabled);
        // The request targets the service by component, so only SoundEnhancementService receives
        // it.
        context.startService(serviceStartIntent);
      }
  }
}
