/*
 * Trampoline for the control panel intent: it copies the incoming intent with all its extras,
 * points the copy at the video or the audio settings screen by content type, starts it and
 * finishes itself.
 */
package com.sonyericsson.soundenhancement;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;

/**
 * Activity to get the Audio Effect Control Panel intent and forward it to the video or the
 * sound enhancement settings depending on the content type.
 */
public class SoundEnhancementRedirector extends Activity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent forwardIntent = new Intent(getIntent());
        // Forwarding the result lets the result set by the target, such as RESULT_CANCELED on a
        // rejected launch, reach the original caller.
        forwardIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        // classify video and audio so that soundenhancement can get different mode in different content type.
        if (forwardIntent.getIntExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC)
                    == AudioEffect.CONTENT_TYPE_MOVIE) {
            // Only the movie content type goes to the video screen; a missing content type
            // defaults to music and goes to SoundEnhancementActivity.
            forwardIntent.setComponent(new ComponentName(getApplicationContext(),
                    VideoSettingActivity.class));
        }else {
            forwardIntent.setComponent(new ComponentName(getApplicationContext(),
                    SoundEnhancementActivity.class));
        }
        startActivity(forwardIntent);
        finish();
    }
}
