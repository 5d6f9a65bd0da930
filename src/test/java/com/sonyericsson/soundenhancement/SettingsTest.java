/*
 * Robolectric tests of the music settings tab and of the surround selector activity it starts.
 * They tap preference rows and move the pager, then read the session's engine and the saved
 * preferences. The @Before step opens a session and stores surround preset 2 and Clear Stereo on
 * for the player, so every test starts from those values. openSettingsTab opens the panel for
 * music content and selects the second action-bar tab. surroundIntent goes through that tab, taps
 * the surround row and returns the intent it started, and openSurround launches the selector with
 * that intent. In these tests, a speaker-effect row appears only after a status broadcast for that
 * effect.
 */
package com.sonyericsson.soundenhancement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectService;
import com.sonymobile.audioeffect.PreAudioEffect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The settings tab and the surround selector it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * "_STATUS" is appended for the status broadcast and "_REQUEST" for the request the app sends.
     */
    private static final String XLOUD = "com.sonymobile.audioeffect.intent.action.XLOUD";
    private static final String XLOUD_STATUS =
            "com.sonymobile.audioeffect.intent.extra.XLOUD_STATUS";

    private ServiceController<SoundEnhancementService> mService;
    private PreAudioEffectService mSettings;
    private int mSession;

    /**
     * Runs before each test; the settings are set only after the session is open, on the service's
     * settings object.
     */
    @Before
    public void openSession() {
        mService = Host.createService();
        mSession = Host.openSession(mService);
        mSettings = Host.settings(mService);
        // The player's stored settings: surround Mode2 (club) and Clear Stereo on.
        mSettings.setSurroundPreset(Host.PLAYER, 2);
        mSettings.setClearStereo(Host.PLAYER, true);
    }

    @Test
    public void settingsTabShowsAndAppliesSwitches() throws Exception {
        PreferenceFragment fragment = openSettingsTab();
        // The engine names preset 2 "Mode2", but the summary shows "Club", so the app maps the
        // preset index to its own label.
        assertEquals("Club", fragment.findPreference("surround_settings").getSummary());
        assertTrue(checkBox(fragment, "clear_stereo").isChecked());
        assertFalse(checkBox(fragment, "dynamic_normalizer").isChecked());
        // No XLOUD status was broadcast in this test, so the row is absent.
        assertNull(fragment.findPreference("xloud"));

        // Flips both switches: Dynamic Normalizer goes from off to on, and Clear Stereo from on to
        // off. The engine and the saved keys D_NORMAL and C_STEREO must follow. Each default
        // passed to getBoolean is the opposite of the expected value, so a missing key fails.
        click(fragment, "dynamic_normalizer");
        click(fragment, "clear_stereo");
        PreAudioEffect engine = Host.engine(mSession);
        assertTrue(engine.getCurrentDynamicNormalizer());
        assertFalse(engine.getCurrentClearStereo());
        assertTrue(Host.saved().getBoolean("D_NORMAL", false));
        assertFalse(Host.saved().getBoolean("C_STEREO", true));
    }

    @Test
    public void speakerEffectsFollowStatusAndSendRequests() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The sticky status is sent before the tab opens, so the row must get its state from the
        // sticky broadcast when it registers. Status 0 shows the row unchecked.
        app.sendStickyBroadcast(new Intent(XLOUD + "_STATUS").putExtra(XLOUD_STATUS, 0));
        PreferenceFragment fragment = openSettingsTab();
        assertNull(fragment.findPreference("clear_phase"));
        assertFalse(checkBox(fragment, "xloud").isChecked());

        // A tap sends a request with status 1 instead of switching the effect directly.
        click(fragment, "xloud");
        Intent request = Host.lastBroadcast();
        assertEquals(XLOUD + "_REQUEST", request.getAction());
        assertEquals(1, request.getIntExtra(XLOUD_STATUS, -1));

        // A status of 0 after the tap leaves the row unchecked, so the box follows the reported
        // status and not the tap.
        app.sendBroadcast(new Intent(XLOUD + "_STATUS").putExtra(XLOUD_STATUS, 0));
        Host.idle();
        assertFalse(checkBox(fragment, "xloud").isChecked());
    }

    @Test
    public void surroundSelectorAppliesPagesAndOkSaves() throws Exception {
        ActivityController<SurroundSelectorActivity> selector = openSurround();
        TextView name = selector.get().findViewById(R.id.surround_textview);
        // The pager opens on page 2, the stored surround preset.
        assertEquals(2, pager(selector).getCurrentItem());
        assertEquals("Club", name.getText().toString());
        assertEquals("The sound of a live club.", ((TextView) selector.get()
                .findViewById(R.id.surround_description)).getText().toString());

        // Moving the pager applies its preset to the engine at once, before OK.
        pager(selector).setCurrentItem(1);
        assertEquals(1, surround());
        assertEquals("Studio", name.getText().toString());
        selector.get().findViewById(R.id.surrround_ok_button).performClick();
        assertTrue(selector.get().isFinishing());
        // After OK, pausing keeps preset 1 and saves it as SURROUND_PRESET; compare the cancel
        // test, where pausing without OK restores the preset.
        selector.pause();
        assertEquals(1, surround());
        assertEquals(1, Host.saved().getInt("SURROUND_PRESET", -1));
    }

    @Test
    public void surroundSelectorCancelAndLeavingRestore() throws Exception {
        ActivityController<SurroundSelectorActivity> selector = openSurround();
        // Page 3 gives preset 4. Pages 0 to 2 give presets 0 to 2, so preset 3 has no page.
        pager(selector).setCurrentItem(3);
        assertEquals(4, surround());
        selector.get().findViewById(R.id.surrround_cancel_button).performClick();
        assertEquals(2, surround());

        // Leaving by pause without OK or Cancel also puts back preset 2 and finishes the activity.
        selector = openSurround();
        pager(selector).setCurrentItem(0);
        selector.pause();
        assertEquals(2, surround());
        assertTrue(selector.get().isFinishing());
    }

    @Test
    public void surroundSelectorOkBeforeServiceConnectsCloses() throws Exception {
        // Built without Host.start; OK must still finish the activity.
        SurroundSelectorActivity selector = Robolectric.buildActivity(SurroundSelectorActivity.class,
                surroundIntent()).create().start().postCreate(null).resume().get();
        selector.findViewById(R.id.surrround_ok_button).performClick();
        assertTrue(selector.isFinishing());
    }

    @Test
    public void surroundSelectorKeepsFirstPageAcrossRotation() throws Exception {
        // Page 0 must survive recreation and stay applied, so a first-page position is not
        // mistaken for no saved position.
        ActivityController<SurroundSelectorActivity> selector = openSurround();
        pager(selector).setCurrentItem(0);
        selector.recreate();
        Host.idle();
        assertEquals(0, pager(selector).getCurrentItem());
        assertEquals(0, surround());
    }

    @Test
    public void surroundPagesFollowALongerPresetList() {
        Application app = RuntimeEnvironment.getApplication();
        // The second setImageIds call brings a longer list, and page 1 exists only in that one, so
        // the adapter must size itself from the latest array.
        SurroundSelectorAdapter adapter = new SurroundSelectorAdapter(app);
        adapter.setImageIds(new Integer[] {R.drawable.sound_enhance_surround_off_icn});
        adapter.setImageIds(new Integer[] {R.drawable.sound_enhance_surround_off_icn,
            R.drawable.sound_enhance_surround_studio_icn});
        adapter.setPresetNames(new String[] {"Off", "Studio"});
        adapter.setDescriptions(new String[] {"", ""});
        adapter.setPressed(1);
        // setPressed(1) marks the page created for position 1 as pressed.
        View page = (View) adapter.instantiateItem(new ViewPager(app), 1);
        assertTrue(page.isPressed());
    }

    private PreferenceFragment openSettingsTab() throws Exception {
        // Tab 1 of the panel's action bar is the settings tab.
        Activity activity = Host.openPanel(mSession, AudioEffect.CONTENT_TYPE_MUSIC).get();
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
        Host.idle();
        // The settings fragment sits in the R.id.function container.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.function);
    }

    private ActivityController<SurroundSelectorActivity> openSurround() throws Exception {
        return Host.start(SurroundSelectorActivity.class, surroundIntent(), null);
    }

    private Intent surroundIntent() throws Exception {
        PreferenceFragment fragment = openSettingsTab();
        click(fragment, "surround_settings");
        // Takes the intent that the surround row's tap started, for reuse in openSurround.
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(SurroundSelectorActivity.class.getName(),
                intent.getComponent().getClassName());
        return intent;
    }

    private int surround() {
        return Host.engine(mSession).getCurrentSurroundPreset();
    }

    private static ViewPager pager(ActivityController<SurroundSelectorActivity> selector) {
        return selector.get().findViewById(R.id.gallery);
    }

    private static CheckBoxPreference checkBox(PreferenceFragment fragment, String key) {
        return (CheckBoxPreference) fragment.findPreference(key);
    }

    private static void click(PreferenceFragment fragment, String key) {
        // Taps go through the fragment's list view, by way of the row that holds the preference.
        Host.tap((ListView) fragment.getView().findViewById(android.R.id.list),
                fragment.findPreference(key));
    }
}
