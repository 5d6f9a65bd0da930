/*
 * Robolectric tests of the equalizer screen. Each one starts from a bound service, an open music
 * session and stored preset 1, then opens the panel as the player would. The tests drive the bars
 * with synthetic touch and key events and check the result in three places: the bar progress, the
 * session's engine read through Host.engine, and the player's saved preferences.
 */
package com.sonyericsson.soundenhancement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.audiofx.AudioEffect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sonyericsson.soundenhancement.seekbar.VerticalSeekBar;
import com.sonymobile.audioeffect.PreAudioEffect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The equalizer tab of the control panel.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {
    /**
     * The audio session opened in openPanel; the engine checks read it.
     */
    private int mSession;
    private ServiceController<SoundEnhancementService> mService;
    private Activity mActivity;

    @Before
    public void openPanel() throws Exception {
        // The service must exist before the session broadcast, and the preset must be stored
        // before the panel opens, so the screen shows that preset from the start.
        mService = Host.createService();
        mSession = Host.openSession(mService);
        // The player's stored preset is Rock.
        Host.settings(mService).useEqualizerPreset(Host.PLAYER, 1);
        mActivity = Host.openPanel(mSession, AudioEffect.CONTENT_TYPE_MUSIC).get();
    }

    @Test
    public void showsPresetLevelsAndLabels() {
        assertEquals("Heavy", this.<Button>view(R.id.cur_preset_name).getText().toString());
        PreAudioEffect engine = Host.engine(mSession);
        for (int i = 0; i < 5; i++) {
            // Bar progress is the band level plus 1000, so level -1000 reads as 0 and +1000 as
            // 2000; vertical bar i shows engine band i + 1, and band 0 is the horizontal slider.
            assertEquals(engine.getBandLevel((short) (i + 1)) + 1000, band(i).getProgress());
        }
        assertEquals(engine.getBandLevel((short) 0) + 1000,
                this.<SeekBar>view(R.id.horizontal_slider).getProgress());
        String[] freqs = {"400", "1k", "2.5k", "6.3k", "16k"};
        for (int i = 0; i < 5; i++) {
            // The five band components are expected to have consecutive ids.
            View component = view(R.id.equalizer_0_component + i);
            assertEquals(View.VISIBLE, component.getVisibility());
            assertEquals(freqs[i], ((TextView) component.findViewById(R.id.band_freq)).getText());
        }
        View scale = view(R.id.equalizer_scale_num);
        assertEquals("+10", ((TextView) scale.findViewById(R.id.scalenum_upperlimit)).getText());
        assertEquals("-10", ((TextView) scale.findViewById(R.id.scalenum_lowerlimit)).getText());
    }

    @Test
    public void dragBandSetsManualLevelAndSaves() {
        VerticalSeekBar bar = band(1);
        float x = bar.getWidth() / 2f;
        // Pressing mid-bar and moving to y 0, the top edge, drives band(1) to full progress, which
        // the popup shows as +10 and the engine stores as level 1000 on band 2.
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, x, 0);
        TextView popup = view(R.id.equalizer_1_popup_area).findViewById(R.id.popup_band_level);
        assertNotNull(popup.getParent());
        assertEquals("+10", popup.getText().toString());
        touch(bar, MotionEvent.ACTION_UP, x, 0);

        PreAudioEffect engine = Host.engine(mSession);
        assertEquals(1000, engine.getBandLevel((short) 2));
        assertEquals("Manual", this.<Button>view(R.id.cur_preset_name).getText().toString());
        // The default -4 makes a missing key fail; -1 is the manual preset, and the edited band is
        // saved under its engine index.
        assertEquals(-1, Host.saved().getInt("EQUALIZER_PRESET", -4));
        assertEquals(1000, Host.saved().getInt("BAND_2", 0));
    }

    @Test
    public void dragClearBassSetsBandZero() {
        SeekBar bar = view(R.id.horizontal_slider);
        float y = bar.getHeight() / 2f;
        // Releasing at x 0, the left end of the horizontal slider, gives progress 0, which is
        // level -1000 on band 0.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y);
        touch(bar, MotionEvent.ACTION_UP, 0, y);

        PreAudioEffect engine = Host.engine(mSession);
        assertEquals(-1000, engine.getBandLevel((short) 0));
        assertEquals(-1000, Host.saved().getInt("BAND_0", 0));
    }

    @Test
    public void dpadMovesSelectedBand() {
        VerticalSeekBar bar = band(4);
        int before = bar.getProgress();
        // The first up press is ignored because the bar is not yet selected; center selects it,
        // and one down press lowers progress by 100, so the engine level becomes before - 1000 -
        // 100.
        key(bar, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(before, bar.getProgress());
        key(bar, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(bar.isSelected());
        key(bar, KeyEvent.KEYCODE_DPAD_DOWN);

        PreAudioEffect engine = Host.engine(mSession);
        assertEquals(before - 1000 - 100, engine.getBandLevel((short) 5));
        assertEquals(before - 100, bar.getProgress());
        assertEquals(before - 1000 - 100, Host.saved().getInt("BAND_5", 0));
    }

    private VerticalSeekBar band(int index) {
        // Slider ids sit 10000 above their component ids.
        return view(R.id.equalizer_0_component + index + 10000);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The unchecked cast fails only where the caller assigns the result to a different type.
        return (T) mActivity.findViewById(id);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0; dispatching through the view
        // runs any touch listener before onTouchEvent.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void key(View view, int keyCode) {
        // A key press is sent as down then up, as hardware would send it.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
