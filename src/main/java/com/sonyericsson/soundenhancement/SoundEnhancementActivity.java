/*
 * Hosts the equalizer and extra-settings screens for an audio session that another app opens with
 * the audio effect control panel action. onCreate validates the launch intent, resolves the
 * calling package, reads the session id and content type, and swaps in a rebuilt intent carrying
 * only those values. In single-pane layouts, action bar tabs swap the two fragments in one
 * container, and mFragmentId records which one is shown and survives recreation through the saved
 * bundle; two-pane layouts get no tabs or fragments from here. Every fragment built gets the same
 * package, session and content type as arguments, and dialogs and down-key presses go to the
 * fragment on screen.
 */
package com.sonyericsson.soundenhancement;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Surface;
import android.view.accessibility.AccessibilityEvent;

/**
 * Sound enhancement View class with an ActionBar. Use Fragment for each View.
 */
public class SoundEnhancementActivity extends Activity implements TabListener {
    private static final String LOG_TAG = "SoundEnhancement";

    /**
     * Argument key under which getFragment stores the control-panel action for each fragment it
     * builds.
     */
    public static final String EXTRA_ACTION = "act";

    /**
     * Values of mFragmentId; ID_FRAGMENT_INVALID stays in place in two-pane layouts, where no tab
     * is ever chosen.
     */
    private static final int ID_FRAGMENT_INVALID = -1;
    private static final int ID_FRAGMENT_EQUALIZER = 1;
    private static final int ID_FRAGMENT_MORE = 2;

    /**
     * Tab positions; they must match the order in which initActionBar adds the equalizer and
     * settings tabs, since onTabSelected and onResume map positions to screens through them.
     */
    private static final int DROPDOWN_EQUALIZER = 0;
    private static final int DROPDOWN_MORE = 1;

    /**
     * Accepted by getCallingPackage as the caller only when the intent names it and it is signed
     * with the same certificate as this app.
     */
    private static final String TEST_PACKAGE = "com.sonyericsson.soundenhancement.tests";
    private static final String BUNDLE_KEY_CURRENTTAB = "key_currenttab";

    /**
     * Launch intent accepted by checkStartIntent, kept so its extras stay readable after setIntent
     * replaces the activity's intent.
     */
    private Intent mStartIntent;
    private boolean mUseTwoPane = false;
    /**
     * Screen currently in the single-pane container, one of the ID_FRAGMENT_* values; saved and
     * restored under BUNDLE_KEY_CURRENTTAB.
     */
    private int mFragmentId = ID_FRAGMENT_INVALID;
    /**
     * Package resolved by getCallingPackage; it goes into every fragment's arguments and selects
     * the action bar icon.
     */
    private String mPackageName;
    /**
     * Session id and content type are taken from the launch intent, with -1 and music used when
     * the extras are absent.
     */
    private int mAudioSession;
    private int mContentType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkStartIntent also stores mStartIntent; on rejection the caller gets RESULT_CANCELED
        // and nothing else is set up.
        if (!checkStartIntent(getIntent())) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            // Need to call getCallingPackage() before setIntent(), since getCallingPackage()
            // reads the current Intent.
            mPackageName = getCallingPackage();

            // Need to get and store audio session & content type values before
            // calling setIntent() since the Intent gets replaced in the method.
            mAudioSession = mStartIntent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION,
                    -1);
            mContentType = mStartIntent.getIntExtra(
                    AudioEffect.EXTRA_CONTENT_TYPE,
                    AudioEffect.CONTENT_TYPE_MUSIC);

            // The replacement intent carries only package, session and content type, so later
            // getIntent() calls, including those inside getCallingPackage, see just these values
            // and no longer see the test category.
            final Intent newIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            newIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, mPackageName);
            newIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, mAudioSession);
            newIntent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, mContentType);
            setIntent(newIntent);

            setContentView(R.layout.soundenhancement);

            // Read from resources, so each configuration can supply its own value.
            mUseTwoPane = getResources().getBoolean(R.bool.use_two_pane);
            if (!mUseTwoPane) {
                // On first creation the equalizer is shown; on recreation the fragment manager
                // restores the fragment itself, so only its id is read back.
                if (savedInstanceState == null) {
                    mFragmentId = ID_FRAGMENT_EQUALIZER;
                    toEqualizerFragment();
                } else {
                    mFragmentId = savedInstanceState.getInt(BUNDLE_KEY_CURRENTTAB);
                }
            }
            // Must run after mFragmentId is set, because the initial tab selection is derived from
            // it.
            initActionBar();
            Log.i(LOG_TAG, "SoundEnhancementActivity.onCreate(): out.");
        }
    }

    /**
     * Only the home (up) item is handled, and it closes the activity; every other item returns
     * false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
        }
        return result;
    }

    public void onTabReselected(Tab tab, FragmentTransaction ft) {
    }

    /**
     * Positions map through the DROPDOWN_* constants. The mFragmentId check skips the replacement
     * when the chosen screen is already shown, for example when onResume reselects the current
     * tab. Two-pane layouts ignore tab events.
     */
    public void onTabSelected(Tab tab, FragmentTransaction ft) {
        if (!mUseTwoPane) {
            switch (tab.getPosition()) {
                case DROPDOWN_EQUALIZER:
                    if (mFragmentId != ID_FRAGMENT_EQUALIZER) {
                        mFragmentId = ID_FRAGMENT_EQUALIZER;
                        toEqualizerFragment();
                    }
                    break;
                case DROPDOWN_MORE:
                    if (mFragmentId != ID_FRAGMENT_MORE) {
                        mFragmentId = ID_FRAGMENT_MORE;
                        toMoreFragment();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void onTabUnselected(Tab tab, FragmentTransaction ft) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-syncs the selected tab with mFragmentId before the activity becomes visible; any
        // value other than ID_FRAGMENT_MORE, including ID_FRAGMENT_INVALID, selects the equalizer
        // tab.
        if (!mUseTwoPane) {
            ActionBar actbar = getActionBar();
            if (mFragmentId == ID_FRAGMENT_MORE) {
                actbar.setSelectedNavigationItem(DROPDOWN_MORE);
            } else {
                actbar.setSelectedNavigationItem(DROPDOWN_EQUALIZER);
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The fragments ask for their dialogs through showDialog(); the one shown builds it.
        Fragment fragment = getFragmentManager().findFragmentById(
                mUseTwoPane ? R.id.equalizer : R.id.function);
        // Two-pane layouts look in the R.id.equalizer container and single-pane layouts in
        // R.id.function; any fragment found there that is not an EqualizerFragment is treated as
        // the MorePreferenceFragment.
        if (fragment instanceof EqualizerFragment) {
            return ((EqualizerFragment) fragment).onCreateDialog(id);
        }
        return ((MorePreferenceFragment) fragment).onCreateDialog(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate only for single-pane layouts.
        outState.putInt(BUNDLE_KEY_CURRENTTAB, mFragmentId);
    }

    /**
     * Resolves the app the panel works for from the current intent, so its result changes once
     * onCreate has called setIntent. Null means no accepted caller, which makes checkStartIntent
     * reject the launch.
     */
    @Override
    public String getCallingPackage() {
        String pkg = null;
        Intent intent = getIntent();

        // Test-category intents are accepted only when they name this app itself; any other name
        // is logged and yields null.
        if (intent.hasCategory(Intent.CATEGORY_TEST)) {
            pkg = intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME);
            if (!getPackageName().equals(pkg)) {
                Log.e(LOG_TAG, "SoundEnhancementActivity.getCallingPackage(): Not authorized: " + pkg);
                pkg = null;
            }
        } else {
            // Automated monkey runs get a fixed package name; a request naming TEST_PACKAGE counts
            // only if that package's signature matches this app's.
            if (ActivityManager.isUserAMonkey()) {
                pkg = "com.sonyericsson.music";
            } else if (TEST_PACKAGE.equals(intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME))
                    && hasSameSignature(TEST_PACKAGE)) {
                pkg = TEST_PACKAGE;
            } else {
                // Otherwise the platform's caller is used, which is null unless the activity was
                // started for a result.
                pkg = super.getCallingPackage();
            }
        }
        return pkg;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only DPAD_DOWN is handled specially; every path except the landscape action bar case
        // also hands the key to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (!mUseTwoPane) {
                    if (mFragmentId == ID_FRAGMENT_EQUALIZER) {
                        EqualizerFragment fragment = (EqualizerFragment)
                        getFragmentManager().findFragmentById(R.id.function);
                        // Focus is read before the fragment handles the key, so the check below
                        // reflects where focus was when the key arrived.
                        boolean isFocusActionBar = fragment.isFocusActionBar();
                        fragment.onKeyDown(keyCode, event);
                        // Consume the key when the action bar has focus in landscape
                        int orientation = getWindow().getWindowManager().getDefaultDisplay()
                                .getRotation();
                        // Rotations 90 and 270 count as landscape; for example, ROTATION_90 with
                        // the action bar focused returns true and the key is consumed.
                        boolean isPortrait = orientation == Surface.ROTATION_0
                                || orientation == Surface.ROTATION_180;
                        if (isFocusActionBar && !isPortrait) {
                            return true;
                        }
                    }
                    break;
                } else {
                    EqualizerFragment fragment = (EqualizerFragment)
                            getFragmentManager().findFragmentById(R.id.equalizer);
                    // In two-pane layouts the equalizer is only told that focus is leaving the
                    // action bar; the key itself still goes to the default handling.
                    boolean isFocusActionBar = fragment.isFocusActionBar();
                    if (isFocusActionBar) {
                        fragment.setFocusChangeFromActionBar();
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * PackageManager returns SIGNATURE_MATCH only when both packages are installed and signed
     * alike, so an absent package yields false.
     */
    private boolean hasSameSignature(String pkg) {
        return getPackageManager().checkSignatures(getPackageName(), pkg)
                == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * Accepts the control panel action only when getCallingPackage resolves a caller, and the main
     * action only during monkey runs; a null intent or action, or any other action, is rejected.
     * getCallingPackage still reads the original intent here, since setIntent has not run yet.
     */
    private boolean checkStartIntent(Intent srcIntent) {
        if (srcIntent != null) {
            String action = srcIntent.getAction();
            if (action != null) {
                if (action.equals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)
                        && getCallingPackage() != null) {
                    mStartIntent = srcIntent;
                    return true;
                } else if (action.equals(Intent.ACTION_MAIN)
                        && ActivityManager.isUserAMonkey()) {// FOR MONKEY TEST
                    mStartIntent = srcIntent;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tabs are added in DROPDOWN_* order, with the one matching mFragmentId marked selected;
     * two-pane layouts get no tabs but the same home and title settings.
     */
    private void initActionBar() {
        ActionBar actbar = getActionBar();
        if (!mUseTwoPane) {
            actbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actbar.addTab(actbar.newTab()
                    .setText(getResources().getString(R.string.sound_enhance_strings_tab_equalizer_txt))
                    .setTabListener(this), (mFragmentId == ID_FRAGMENT_EQUALIZER));
            actbar.addTab(actbar.newTab()
                    .setText(getResources().getString(R.string.sound_enhance_strings_tab_settings_txt))
                    .setTabListener(this), (mFragmentId == ID_FRAGMENT_MORE));
        }

        actbar.setDisplayHomeAsUpEnabled(true);
        actbar.setHomeButtonEnabled(true);
        actbar.setDisplayShowTitleEnabled(true);
        actbar.setDisplayUseLogoEnabled(true);
        actbar.setDisplayShowHomeEnabled(true);

        // Shows the calling app's icon; if that package is not installed, the app's own icon is
        // used instead.
        PackageManager pm = getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(mPackageName, 0);
            Drawable d = pm.getApplicationIcon(appInfo);
            actbar.setIcon(d);
        } catch (NameNotFoundException e) {
            Log.w(LOG_TAG, "NameNotFoundException: " + e.getMessage());
            actbar.setIcon(R.drawable.sound_enhance_application_icn);
        }
    }

    /**
     * The tab label doubles as the fragment tag and as the key getFragment matches on, so the two
     * tab labels must differ.
     */
    private void toEqualizerFragment() {
        String strTabspec = getResources().getString(
                R.string.sound_enhance_strings_tab_equalizer_txt);
        replaceFragment(getFragment(strTabspec), strTabspec);
    }

    private void toMoreFragment() {
        String strTabspec = getResources().getString(
                R.string.sound_enhance_strings_tab_settings_txt);
        replaceFragment(getFragment(strTabspec), strTabspec);
    }

    /**
     * Replacing into R.id.function drops whatever fragment was there; commit schedules the change
     * rather than running it at once.
     */
    private void replaceFragment(Fragment fragment, String tag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.function, fragment, tag);
        ft.commit();
    }

    /**
     * Builds a new fragment for a tab label and returns null for any other label. An intent is
     * used only to gather extras: its class is set but never started and is not part of the
     * extras, so the arguments hold just EXTRA_ACTION, package, session and content type.
     */
    private Fragment getFragment(String tag) {
        Fragment fragment = null;
        Intent intent = null;
        String equalizerTabspec = getResources().getString(
                R.string.sound_enhance_strings_tab_equalizer_txt);
        String moreTabspec = getResources().getString(
                R.string.sound_enhance_strings_tab_settings_txt);
        intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);

        if (tag.equals(equalizerTabspec)) {
            fragment = new EqualizerFragment();
            intent.setClass(SoundEnhancementActivity.this, EqualizerFragment.class);
        } else if (tag.equals(moreTabspec)) {
            fragment = new MorePreferenceFragment();
            intent.setClass(SoundEnhancementActivity.this, MorePreferenceFragment.class);
        } else {
            return null;
        }

        // EXTRA_ACTION copies this intent's action, the control panel action, because the action
        // itself is not included in getExtras().
        intent.putExtra(EXTRA_ACTION, intent.getAction());
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, mPackageName);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, mAudioSession);
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, mContentType);
        fragment.setArguments(intent.getExtras());
        return fragment;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        String strTitle;
        // Window-state events announce the current tab label; two-pane layouts, whose id stays
        // ID_FRAGMENT_INVALID, always announce the equalizer label. Returning true skips the
        // default text.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // to change the Content Description
            if (mFragmentId == ID_FRAGMENT_MORE) {
                strTitle = getResources().getString(
                        R.string.sound_enhance_strings_tab_settings_txt);
            } else {
                strTitle = getResources().getString(
                        R.string.sound_enhance_strings_tab_equalizer_txt);
            }
            event.getText().add(strTitle);
            return true;
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }

}
