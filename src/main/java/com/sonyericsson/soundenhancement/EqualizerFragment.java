/*
 * Edits the sound settings of one client app, named in an
 * ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL intent, through a bound SoundEnhancementService. Setup
 * finishes in continueInitialization once the fragment is resumed and the service is connected.
 * Five band bars show the service's last five bands, and a ClearBass bar, horizontal or vertical
 * depending on layout, drives service band 0. Dragging a bar sends minimum plus progress to the
 * service; releasing it re-reads the level and saves it. Level popups are views that are attached
 * when shown and detached later, with delayed detaching done by PopUpRemoveHandler. Presets are
 * chosen either in a picker activity or in a preview dialog that restores the old preset on
 * cancel.
 */
package com.sonyericsson.soundenhancement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectManager;
import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectService;
import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectUtilities;
import com.sonyericsson.soundenhancement.seekbar.VerticalSeekBar;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Equalizer fragment for Sound Enhancement UI
 */
public class EqualizerFragment extends Fragment implements ServiceConnection,
        EqualizerPresetDialogFragment.Callbacks {

    /**
     * Read from R.bool.use_two_pane in onCreateView. When false, the preset button starts the
     * EqualizerPresetPicker activity; when true, it opens the preset dialog in place. It also
     * selects the vertical ClearBass bar and scale, as landscape does, and changes the focus
     * routes built in setNextFocusForKeyEvent.
     */
    private boolean mUseTwoPane = false;

    /**
     * The number of bands (including the band for ClearBass).
     */
    int mNumberOfBands = 0;

    /**
     * Bar of equalizer
     */
    VerticalSeekBar[] mEqualizerBand;

    /**
     * Text view for scale number
     */
    TextView[] mEqualizerBandLevelRange;


    /**
     * Area of clear bass
     */
    View mClearbassArea;

    /**
     * Bar of clear bass
     */
    SeekBar[] mClearbassBand;

    /**
     * Vertical bar of clear bass
     */
    VerticalSeekBar[] mClearbassBandVertical;

    /**
     * Text view for scale number
     */
    TextView[] mClearbassBandLevelRange;

    /**
     * Text view for frequency name
     */
    TextView[] mEqualizerBandFreqs;

    /**
     * Text view for popup band level
     */
    TextView[] mEqualizerPopupBandLevel;

    /**
     * Array of center frequency Hz
     */
    int[] mCenterFreqs = null;

    /**
     * Array of connected device's available level range
     */
    int[] mBandLevelRange = null;

    /**
     * Button for preset name
     */
    Button mCurPresetName;

    /**
     * LinearLayout for popup current value's text
     */
    LinearLayout mClearbassPopupArea;

    /**
     * Container for the vertical ClearBass popup. Its text and spacer are detached at setup and
     * attached again each time the level is shown.
     */
    LinearLayout mClearbassPopupVerticalArea;

    /**
     * Localised level text for the horizontal ClearBass bar. It has a parent only while the popup
     * is visible.
     */
    TextView mClearbassPopupBandLevel;

    TextView mClearbassPopupBandLevelVertical;

    /**
     * Spacer added before the horizontal popup text. Its width is the computed thumb x, so the
     * text lands above the thumb.
     */
    TextView mClearbassDummyTextView;

    /**
     * Spacer for the vertical ClearBass popup. Its height is recomputed only in landscape or
     * two-pane mode.
     */
    TextView mClearbassDummyTextViewVertical;


    /**
     * Per-bar containers, indexed 0 to 4, that receive each bar's spacer and popup text while its
     * level is shown.
     */
    LinearLayout[] mEqualizerPopupArea;

    /**
     * Starts true and is false only between onResume and onPause. It blocks continueInitialization
     * while paused, and it makes showErrorNoControl close the activity instead of showing an
     * alert.
     */
    private boolean mOnPaused = true;

    /**
     * Per-bar spacers whose height pushes the popup text down to the thumb position.
     */
    TextView[] mEqualizerDummyTextView;

    /**
     * Message code for removing the ClearBass popups. Equalizer bars use their own index 0 to 4 as
     * the code, so 5 keeps the two kinds apart in PopUpRemoveHandler and in removeMessages.
     */
    private static final int LAST_POPUP_BAND_CLEAR_BASS_ID = 5;

    /**
     * Number of ClearBass bars of each orientation. The arrays hold one element, and most code
     * uses index 0 directly.
     */
    private static final int CLEARBASS_NUMBEROFSEEKBAR = 1;

    /**
     * Number of equalizer bars in the layout. All per-bar arrays have this length, and the
     * band-index methods throw IllegalArgumentException for any index at or above it.
     */
    private static final int EQUALIZER_NUMBEROFBANDS = 5;

    /**
     * Id of the band bar that last held focus, or View.NO_ID. The preset button's Down route and
     * the horizontal ClearBass bar's Up route are pointed at it. The focus listeners of the
     * vertical ClearBass bar and bar 4 redirect focus to it.
     */
    private int mLastFocusId = View.NO_ID;

    /**
     * Set only by setFocusChangeFromActionBar. The next focus change on the vertical ClearBass bar
     * or on bar 4 moves focus to the preset button and clears the flag. Any focus change on the
     * preset button also clears it.
     */
    private boolean mIsChangingFocusFromActionBar = false;

    /**
     * The package name of the PreAudioEffectService client. This is the Activity
     * we are controlling the sound settings for.
     */
    private String mPackageName;

    /**
     * Tells how the PreAudioEffectService client wants the sound settings to be
     * applied.
     */
    private int mContentType;

    /**
     * Levels showed in the band bars, before animation starts.
     */
    private int[] mFromLevels;

    /**
     * The current settings, which will be showed when the animation is finished.
     */
    private int[] mToLevels;

    /**
     * True from continueInitialization until onPause. Every listener path that talks to the
     * service checks it. Resetting it in onPause makes the next onResume register the setting and
     * listener again.
     */
    private boolean mInitialized;

    /**
     * Holds the result of bindService. onDestroy unbinds only when it is true, and then clears it.
     */
    private boolean mServiceConnected;

    /**
     * Preset id currently shown on the button. showCurrentPresetName(int) compares against it to
     * skip updating the text when the preset is unchanged.
     */
    private int mLastPreset;


    /**
     * Handler for the band level animation
     */
    private Handler mAnimHandler = new Handler();

    /**
     * Number of animation frames already drawn. It runs from 1 to ANIMATION_RESOLUTION and is then
     * reset to 0.
     */
    private int mAnimIndex = 0;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected.
     */
    private PreAudioEffectService mService;

    /**
     * Half the vertical slider icon height plus half the popup background height, in pixels. It is
     * subtracted from every vertical popup offset.
     */
    private int mEqualizerOffsetY;

    /**
     * Horizontal pixels of the ClearBass bar that the thumb cannot travel across: the icon width
     * plus each side's padding minus the thumb offset. It is removed from the bar width before
     * progress is mapped to x.
     */
    private int mClearbassPaddingLR;

    /**
     * Added to the computed thumb x of the horizontal popup. It is half the icon width, minus the
     * thumb offset, plus the equalizer_popup_adjust_x integer resource.
     */
    private int mClearbassOffsetX;

    /**
     * True when the platform's internal alphabet_isRtl resource says so. It swaps which arrow key
     * leaves the end bars and where the vertical ClearBass bar sends Left and Right.
     */
    private boolean mIsRtlAlphabet;


    /**
     * Root view inflated in onCreateView. All view lookups go through it, including the focus
     * redirects by id.
     */
    private View mContentView;

    /**
     * Created in onCreate. It converts between library preset ids and dialog list positions, and
     * formats the localised numbers shown.
     */
    private PreAudioEffectUtilities mUtils;

    private static final String LOG_TAG = "SoundEnhancement";

    private static final String EQUALIZER_PRESET_DIALOG_TAG = "EqualizerPresetDialog";

    /**
     * Keys for restoring the animation's starting levels. Each level is stored under the prefix
     * plus its index, so six bands use key_fromlevel0 through key_fromlevel5, together with
     * key_numofbands = 6.
     */
    private static final String BUNDLE_KEY_LASTPRESET = "key_lastpreset";
    private static final String BUNDLE_KEY_AVAILABLE = "key_available";
    private static final String BUNDLE_KEY_NUMOFBANDS = "key_numofbands";
    private static final String BUNDLE_KEY_FROMLEVEL = "key_fromlevel";

    /**
     * Keys for reopening the preset dialog after recreation. The preset ids, list position and
     * names are written only when the reopen flag is true.
     */
    private static final String BUNDLE_KEY_SHOW_EQUALIZERPRESET_DIALOG = "key_show_preset";
    private static final String BUNDLE_KEY_CURRENT_PRESET = "key_current_preset";
    private static final String BUNDLE_KEY_PREVIOUS_PRESET = "key_previous_preset";
    private static final String BUNDLE_KEY_CURRENT_POSITION = "key_current_position";
    private static final String BUNDLE_KEY_EQUALIZERPRESET_NAMES = "key_preset_names";

    /**
     * Set in continueInitialization and cleared by the first onSaveInstanceState. A second save
     * without a new initialisation therefore writes key_available = false and no levels.
     */
    private boolean mIsSaveStatePossible;

    /**
     * Id passed to the activity's showDialog when the service withdraws control. onCreateDialog
     * builds the matching alert.
     */
    private static final int DIALOG_ID_NO_CONTROL = 1;

    /**
     * Width of the popup background bitmap. It is used to keep the horizontal popup inside its
     * container.
     */
    private int mPopupWidth;

    /**
     * The first frame is drawn 200 ms after the animation starts, and each later frame 50 ms after
     * the previous one. The five frames therefore land at 200, 250, 300, 350 and 400 ms.
     */
    private static final int ANIMATION_INTERVAL = 50;

    private static final int ANIMATION_INITIALDELAY = 200;

    /**
     * Number of animation frames. Frame k uses the eased value of k / 5.
     */
    private static final int ANIMATION_RESOLUTION = 5;

    /**
     * Tick marks drawn per scale: five on each side of a centre mark at index 5, which gives ten
     * equal intervals.
     */
    private static final int NUM_OF_SCALEBAR = 11;

    /**
     * Dialog currently shown by this fragment, or null. showEqualizerPresetDialogFragment does
     * nothing while it is set, and every dismissal path clears it.
     */
    private EqualizerPresetDialogFragment mEqualizerPresetDialogFragment = null;

    /**
     * True when the dialog should be shown again. It is set in onPause on an orientation change,
     * read from the saved state in onCreate, and consumed in onStart.
     */
    private boolean mShowEqualizerPresetDialog = false;

    /**
     * PRESET_EQUALIZER_INVALID marks "no preset change pending from the dialog".
     * onPositiveButtonClicked and cancelEqualizerPresetDialogFragment reset both fields to it.
     */
    private int mCurrentPreset = PreAudioEffectUtilities.PRESET_EQUALIZER_INVALID;

    /**
     * Preset that was active when the dialog opened. cancelEqualizerPresetDialogFragment restores
     * it when it differs from mCurrentPreset, and the button shows it while the dialog is open.
     */
    private int mPreviousPreset = PreAudioEffectUtilities.PRESET_EQUALIZER_INVALID;

    /**
     * Dialog list position restored from saved state. It is used only together with restored
     * mPresetNames.
     */
    private int mCurrentPosition = -1;

    /**
     * Set when the dialog is restored after recreation. The next showUI draws mFromLevels once
     * without animation and then clears the flag.
     */
    private boolean mShowPreviousBandLevel = false;

    /**
     * Preset names restored from saved state for the reopened dialog. onServiceConnected clears
     * them, so later dialogs take their names from mUtils.
     */
    private String[] mPresetNames = null;

    /**
     * Removes level popups after a delay. All bars share it and tell their messages apart by the
     * message code.
     */
    private PopUpRemoveHandler mPopUpRemoveHandler = new PopUpRemoveHandler(this);

    /**
     * Runs when the bind completes. Each failed check logs, shows a toast and finishes the
     * activity without initialising. The checks fail on no presets, no centre frequencies, a
     * frequency count different from the band count, or a level range that is not exactly two
     * values. On success it calls continueInitialization, which still waits if the fragment is
     * paused.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = ((SoundEnhancementService.SoundEnhancementServiceBinder)service)
                .getPreAudioEffectService();

        String[] presets = mService.getEqualizerPresets();
        if (presets == null || presets.length <= 0) {
            Log.e(LOG_TAG, "EqualizerFragment.onServiceConnected(): invalid PresetList");
            showErrorNoResource();
            return;
        }
        // Registers the service's preset list with mUtils before any preset id is mapped to a list
        // position or a name.
        mUtils.queryAvailableEqualizerPresets(getActivity(), presets);
        mPresetNames = null;

        mNumberOfBands = mService.getNumberOfBands();

        mCenterFreqs = mService.getCenterFreqs();
        if (mCenterFreqs == null || mCenterFreqs.length <= 0) {
            Log.e(LOG_TAG, "EqualizerFragment.onServiceConnected(): invalid CenterFreqs");
            showErrorNoResource();
            return;
        }

        if (mCenterFreqs.length != mNumberOfBands) {
            Log.e(LOG_TAG, "EqualizerFragment.onServiceConnected():"
                    + " conflicted between NumberOfBands and CenterFreqs.length");
            showErrorNoResource();
            return;
        }

        // The range holds the minimum at index 0 and the maximum at index 1. Every bar's progress
        // is level minus minimum, and the labels show these values divided by 100. For example,
        // [-1500, 1500] gives bars with max 3000 and labels -15 and 15.
        mBandLevelRange = mService.getBandLevelRange();
        if (mBandLevelRange == null || mBandLevelRange.length != 2) {
            Log.e(LOG_TAG, "EqualizerFragment.onServiceConnected(): invalid BandLevelRange");
            showErrorNoResource();
            return;
        }
        continueInitialization();
    }

    /**
     * Only drops the reference and leaves mInitialized as it is. The update methods check mService
     * for null before using it.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    /**
     * Start the service and bind to it.
     */
    private void startAndBindToService() {
        // Starting the service explicitly, as well as binding to it, means it is not stopped when
        // this fragment unbinds. A null result from startService means no matching service was
        // found; it is only logged, and the bind is still attempted.
        Intent serviceIntent = new Intent(Intent.ACTION_MAIN);
        ComponentName componentName = new ComponentName(getActivity(),
                SoundEnhancementService.class);
        serviceIntent.setComponent(componentName);
        if (getActivity().startService(serviceIntent) == null) {
            Log.e(LOG_TAG, "Failed to connect to SoundEnhancementService!");
        }
        // Binds through the application context, which onDestroy also uses for unbindService.
        // onServiceConnected arrives later on the main thread.
        mServiceConnected = getActivity().getApplicationContext()
                .bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs checkStartAble first, which also stores the client package name and content type. An
     * invalid intent ends the activity with RESULT_CANCELED, and nothing is bound. Otherwise it
     * resets the initialisation flags, restores the dialog state if the dialog was open, and
     * binds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUtils = new PreAudioEffectUtilities();
        if (!checkStartAble(getActivity().getIntent())) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        } else {
            mService = null;
            mInitialized = false;
            mIsSaveStatePossible = false;
            mFromLevels = null;

            if (savedInstanceState != null) {
                mShowEqualizerPresetDialog =
                        savedInstanceState.getBoolean(BUNDLE_KEY_SHOW_EQUALIZERPRESET_DIALOG);
                // The dialog fields are read only when the saved flag says the dialog was open;
                // otherwise they keep their invalid defaults.
                if (mShowEqualizerPresetDialog) {
                    mCurrentPreset =
                            savedInstanceState.getInt(BUNDLE_KEY_CURRENT_PRESET);
                    mPreviousPreset =
                            savedInstanceState.getInt(BUNDLE_KEY_PREVIOUS_PRESET);
                    mCurrentPosition =
                            savedInstanceState.getInt(BUNDLE_KEY_CURRENT_POSITION);
                    mPresetNames = savedInstanceState.getStringArray(BUNDLE_KEY_EQUALIZERPRESET_NAMES);
                    mShowPreviousBandLevel = true;
                }
            }

            startAndBindToService();
        }
    }

    /**
     * Builds the view tree and wires every listener; content that needs the service is filled in
     * later by continueInitialization. The lookups run in a fixed order. Equalizer views come
     * first, so their seekbars are renumbered before ClearBass looks up vertical_slider.
     * setAccentColor needs both view arrays and changes the thumb offsets that
     * getConstantsByIntegers then reads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.equalizer, viewGroup, false);
        // Must be read before the lookups below, which choose the ClearBass container and scale
        // based on it.
        mUseTwoPane = getActivity().getApplicationContext().getResources().getBoolean(
                R.bool.use_two_pane);

        mCurPresetName = (Button)mContentView.findViewById(R.id.cur_preset_name);

        getViewByIdInEqualizerArea();

        getViewByIdInClearbassArea();

        setAccentColor();

        getConstantsByIntegers();

        mIsRtlAlphabet = false;
        // Looks up the internal alphabet_isRtl boolean by reflection. If the class, field or
        // resource is missing, or access is refused, it logs the error and the flag stays false,
        // so left-to-right focus rules apply.
        try {
            Class c = Class.forName("com.android.internal.R$bool");
            Field f = c.getField("alphabet_isRtl");
            int resid = f.getInt(null);
            mIsRtlAlphabet = getActivity().getApplicationContext().getResources().getBoolean(resid);
        } catch (NoSuchFieldException e) {
            Log.e(LOG_TAG, "NoSuchFieldException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "IllegalAccessException: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "ClassNotFoundException: " + e.getMessage());
        } catch (Resources.NotFoundException e) {
            Log.e(LOG_TAG, "Resources.NotFoundException: " + e.getMessage());
        }

        // Restores the animation's starting levels only if the previous save was marked available.
        // A saved count of 0 leaves mFromLevels null, so showUI draws the levels without
        // animation.
        if (savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_KEY_AVAILABLE)) {
            mLastPreset = savedInstanceState.getInt(BUNDLE_KEY_LASTPRESET);
            int numberOfBands = savedInstanceState.getInt(BUNDLE_KEY_NUMOFBANDS);
            if (numberOfBands != 0) {
                mFromLevels = new int[numberOfBands];
                for (int i = 0; i < numberOfBands; i++) {
                    mFromLevels[i] = savedInstanceState.getInt(BUNDLE_KEY_FROMLEVEL + i);
                }
            }
        }

        // Does nothing until initialised. It first copies the current levels into mFromLevels, so
        // the next showUI can animate from them to whichever preset is chosen.
        mCurPresetName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null && mInitialized) {
                    mFromLevels = mService.getBandLevels(mPackageName);

                    if (mUseTwoPane == false) {
                        Intent pickerIntent = new Intent(Intent.ACTION_MAIN);
                        ComponentName componentName = new ComponentName(
                                getActivity().getApplicationContext(),
                                EqualizerPresetPicker.class);
                        pickerIntent.setComponent(componentName);
                        pickerIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, mPackageName);
                        pickerIntent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, mContentType);
                        startActivity(pickerIntent);
                    } else {
                        // Current and previous preset start out equal, so cancelling without
                        // picking anything re-applies nothing. onListItemClicked then moves
                        // mCurrentPreset away from mPreviousPreset.
                        mCurrentPreset = mService.getCurrentEqualizerPreset(
                                mPackageName);
                        mPreviousPreset = mCurrentPreset;
                        showEqualizerPresetDialogFragment();
                    }
                }
            }
        });

        // On release, the popup is removed after the delay unless the bar is in key adjust mode.
        // The bar is then reset to the level the service reports, and the settings are saved.
        mClearbassBand[0].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mClearbassBand[0].isSelected() == false) {
                    cancelVolumeTextViewClearbassBandLevel(true);
                }
                updateClearbassProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                updateSeekbarProgressAtEdge(seekBar);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Without the range, progress cannot be turned into a level, so the change is
                    // ignored.
                    if (mBandLevelRange == null) {
                        return;
                    }
                    // When the bar has key focus but was not selected with Center or Enter, the
                    // change is undone by re-reading the service level. Otherwise level = minimum
                    // + progress is sent: range [-1500, 1500] with progress 1800 sends 300.
                    if (mClearbassBand[0].isFocused() && !mClearbassBand[0].isSelected()) {
                        updateClearbassProgress();
                    } else {
                        updateClearbassBandLevel(mBandLevelRange[0] + progress);
                        showVolumeTextViewClearbassBandLevel();
                    }
                }
            }
        });

        // Same as the horizontal ClearBass listener, but without the focus guard: every user
        // change on the vertical bar is applied.
        mClearbassBandVertical[0].setOnSeekBarChangeListener(new VerticalSeekBar.
            OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                if (mClearbassBandVertical[0].isSelected() == false) {
                    cancelVolumeTextViewClearbassBandLevel(true);
                }
                updateClearbassProgress();
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar seekBar) {
                updateSeekbarProgressAtEdge(seekBar);
            }

            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (mBandLevelRange == null) {
                        return;
                    }
                    updateClearbassBandLevel(mBandLevelRange[0] + progress);
                    showVolumeTextViewClearbassBandLevel();
                }
            }
        });

        // Bar 0; bars 1 to 4 below repeat it with their own index. User changes go through
        // updateEqualizerBandLevel, which maps the bar to its service band, and the popup shows
        // the new level. Release schedules popup removal unless the bar is in adjust mode, then
        // resyncs the bar and saves.
        mEqualizerBand[0].setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                if (mEqualizerBand[0].isSelected() == false) {
                    cancelVolumeTextViewEqualizerBandLevel(0, true);
                }
                updateEqualizerProgress(0);
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar seekBar) {
                updateSeekbarProgressAtEdge(seekBar);
            }

            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (mBandLevelRange == null) {
                        return;
                    }
                    updateEqualizerBandLevel(0, mBandLevelRange[0] + progress);
                    showVolumeTextViewEqualizerBandLevel(0);
                }
            }
        });

        // Same as bar 0, for service band mNumberOfBands - 4.
        mEqualizerBand[1].setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                if (mEqualizerBand[1].isSelected() == false) {
                    cancelVolumeTextViewEqualizerBandLevel(1, true);
                }
                updateEqualizerProgress(1);
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar seekBar) {
                updateSeekbarProgressAtEdge(seekBar);
            }

            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (mBandLevelRange == null) {
                        return;
                    }
                    updateEqualizerBandLevel(1, mBandLevelRange[0] + progress);
                    showVolumeTextViewEqualizerBandLevel(1);
                }
            }
        });

        // Same as bar 0, for service band mNumberOfBands - 3.
        mEqualizerBand[2].setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                if (mEqualizerBand[2].isSelected() == false) {
                    cancelVolumeTextViewEqualizerBandLevel(2, true);
                }
                updateEqualizerProgress(2);
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar seekBar) {
                updateSeekbarProgressAtEdge(seekBar);
            }

            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (mBandLevelRange == null) {
                        return;
                    }
                    updateEqualizerBandLevel(2, mBandLevelRange[0] + progress);
                    showVolumeTextViewEqualizerBandLevel(2);
                }
            }
        });

        // Same as bar 0, for service band mNumberOfBands - 2.
        mEqualizerBand[3].setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                if (mEqualizerBand[3].isSelected() == false) {
                    cancelVolumeTextViewEqualizerBandLevel(3, true);
                }
                updateEqualizerProgress(3);
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar seekBar) {
                updateSeekbarProgressAtEdge(seekBar);
            }

            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (mBandLevelRange == null) {
                        return;
                    }
                    updateEqualizerBandLevel(3, mBandLevelRange[0] + progress);
                    showVolumeTextViewEqualizerBandLevel(3);
                }
            }
        });

        // Same as bar 0, for the highest service band, mNumberOfBands - 1.
        mEqualizerBand[4].setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                if (mEqualizerBand[4].isSelected() == false) {
                    cancelVolumeTextViewEqualizerBandLevel(4, true);
                }
                updateEqualizerProgress(4);
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar seekBar) {
                updateSeekbarProgressAtEdge(seekBar);
            }

            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (mBandLevelRange == null) {
                        return;
                    }
                    updateEqualizerBandLevel(4, mBandLevelRange[0] + progress);
                    showVolumeTextViewEqualizerBandLevel(4);
                }
            }
        });

        // On key down, Center or Enter toggles the selected state, which acts as adjust mode;
        // entering it shows the popup. On any key release, the popup is removed after the delay
        // unless the bar is selected. Returning false leaves every key to the SeekBar's own
        // handling as well.
        mClearbassBand[0].setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (mClearbassBand[0].isSelected() == false) {
                        cancelVolumeTextViewClearbassBandLevel(true);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (v.isSelected()) {
                        v.setSelected(false);
                    } else {
                        v.setSelected(true);
                        showVolumeTextViewClearbassBandLevel();
                    }
                }
                return false;
            }
        });

        mClearbassBandVertical[0].setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (mClearbassBandVertical[0].isSelected() == false) {
                        cancelVolumeTextViewClearbassBandLevel(true);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (v.isSelected()) {
                        // Leaving adjustment mode sends Up focus back to the preset button. A Down
                        // id of View.NO_ID means no explicit Down target.
                        v.setNextFocusUpId(mCurPresetName.getId());
                        v.setNextFocusDownId(View.NO_ID);
                        v.setSelected(false);
                    } else {
                        // Entering adjust mode points Up and Down focus at the bar itself, so
                        // those keys stay on it while it is selected.
                        v.setNextFocusUpId(v.getId());
                        v.setNextFocusDownId(v.getId());
                        v.setSelected(true);
                        showVolumeTextViewClearbassBandLevel();
                    }
                }
                return false;
            }
        });

        // Uses the same adjust-mode toggle and Up/Down locking as the vertical ClearBass bar. It
        // adds handling for the key that moves toward ClearBass.
        mEqualizerBand[0].setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey (View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (mEqualizerBand[0].isSelected() == false) {
                        cancelVolumeTextViewEqualizerBandLevel(0, true);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (v.isSelected()) {
                        v.setNextFocusUpId(mCurPresetName.getId());
                        v.setNextFocusDownId(View.NO_ID);
                        v.setSelected(false);
                    } else {
                        v.setNextFocusUpId(v.getId());
                        v.setNextFocusDownId(v.getId());
                        v.setSelected(true);
                        showVolumeTextViewEqualizerBandLevel(0);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
                        !mIsRtlAlphabet) {
                    // Moving toward ClearBass (Left, or Right in RTL) while the vertical ClearBass
                    // bar is visible clears mLastFocusId. Otherwise that bar's focus listener
                    // would send focus straight back to the remembered band.
                    if (mClearbassBandVertical[0].getVisibility() == View.VISIBLE) {
                        mLastFocusId = View.NO_ID;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                        mIsRtlAlphabet) {
                    if (mClearbassBandVertical[0].getVisibility() == View.VISIBLE) {
                        mLastFocusId = View.NO_ID;
                    }
                }
                return false;
            }
        });

        // Adjust-mode toggle and Up/Down locking only; bars 1 and 2 have no edge handling.
        mEqualizerBand[1].setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey (View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (mEqualizerBand[1].isSelected() == false) {
                        cancelVolumeTextViewEqualizerBandLevel(1, true);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (v.isSelected()) {
                        v.setNextFocusUpId(mCurPresetName.getId());
                        v.setNextFocusDownId(View.NO_ID);
                        v.setSelected(false);
                    } else {
                        v.setNextFocusUpId(v.getId());
                        v.setNextFocusDownId(v.getId());
                        v.setSelected(true);
                        showVolumeTextViewEqualizerBandLevel(1);
                    }
                }
                return false;
            }
        });

        mEqualizerBand[2].setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey (View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (mEqualizerBand[2].isSelected() == false) {
                        cancelVolumeTextViewEqualizerBandLevel(2, true);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (v.isSelected()) {
                        v.setNextFocusUpId(mCurPresetName.getId());
                        v.setNextFocusDownId(View.NO_ID);
                        v.setSelected(false);
                    } else {
                        v.setNextFocusUpId(v.getId());
                        v.setNextFocusDownId(v.getId());
                        v.setSelected(true);
                        showVolumeTextViewEqualizerBandLevel(2);
                    }
                }
                return false;
            }
        });

        mEqualizerBand[3].setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey (View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (mEqualizerBand[3].isSelected() == false) {
                        cancelVolumeTextViewEqualizerBandLevel(3, true);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (v.isSelected()) {
                        v.setNextFocusUpId(mCurPresetName.getId());
                        v.setNextFocusDownId(View.NO_ID);
                        v.setSelected(false);
                    } else {
                        v.setNextFocusUpId(v.getId());
                        v.setNextFocusDownId(v.getId());
                        v.setSelected(true);
                        showVolumeTextViewEqualizerBandLevel(3);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                        !mIsRtlAlphabet) {
                    // Moving toward bar 4 (Right, or Left in RTL) clears mLastFocusId. Otherwise
                    // bar 4's focus listener would redirect focus to the remembered band instead
                    // of keeping it.
                    mLastFocusId = View.NO_ID;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
                        mIsRtlAlphabet) {
                    mLastFocusId = View.NO_ID;
                }
                return false;
            }
        });

        // Adjust-mode toggle and Up/Down locking only.
        mEqualizerBand[4].setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey (View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (mEqualizerBand[4].isSelected() == false) {
                        cancelVolumeTextViewEqualizerBandLevel(4, true);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (v.isSelected()) {
                        v.setNextFocusUpId(mCurPresetName.getId());
                        v.setNextFocusDownId(View.NO_ID);
                        v.setSelected(false);
                    } else {
                        v.setNextFocusUpId(v.getId());
                        v.setNextFocusDownId(v.getId());
                        v.setSelected(true);
                        showVolumeTextViewEqualizerBandLevel(4);
                    }
                }
                return false;
            }
        });

        mCurPresetName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Down from the preset button leads to the remembered band when there is one;
                // View.NO_ID means none.
                if (mLastFocusId != View.NO_ID) {
                    v.setNextFocusDownId(mLastFocusId);
                }
                // Any focus change on the preset button, gained or lost, ends a pending action-bar
                // redirect.
                mIsChangingFocusFromActionBar = false;
            }
        });

        // Up leads back to the remembered band. Any focus change ends adjust mode and removes the
        // popup at once.
        mClearbassBand[0].setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mLastFocusId != View.NO_ID) {
                    v.setNextFocusUpId(mLastFocusId);
                }
                v.setSelected(false);
                cancelVolumeTextViewClearbassBandLevel(false);
            }
        });

        // The vertical ClearBass bar is one of the preset button's Down targets. A pending
        // action-bar redirect passes focus on to the preset button. Otherwise, if a different band
        // is remembered, focus is handed to it. Only when this bar is the remembered one, or none
        // is remembered, does it record itself, undo the Up/Down locking on loss, and drop adjust
        // mode and the popup.
        mClearbassBandVertical[0].setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mIsChangingFocusFromActionBar) {
                    mCurPresetName.requestFocus();
                    mIsChangingFocusFromActionBar = false;
                } else if (mLastFocusId != View.NO_ID && v.getId() != mLastFocusId) {
                    View lastFocusedView = mContentView.findViewById(mLastFocusId);
                    lastFocusedView.requestFocus();
                } else {
                    mLastFocusId = v.getId();
                    if (!hasFocus) {
                        v.setNextFocusUpId(mCurPresetName.getId());
                        v.setNextFocusDownId(View.NO_ID);
                    }
                    v.setSelected(false);
                    cancelVolumeTextViewClearbassBandLevel(false);
                }
            }
        });

        // Bars 1 to 3 repeat this listener. Gaining focus records the bar as remembered. Losing
        // focus undoes the adjust-mode locking: Up points at the preset button and Down is
        // cleared. Either way, adjust mode ends and the popup is removed immediately.
        mEqualizerBand[0].setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    mLastFocusId = v.getId();
                } else {
                    v.setNextFocusUpId(mCurPresetName.getId());
                    v.setNextFocusDownId(View.NO_ID);
                }
                v.setSelected(false);
                cancelVolumeTextViewEqualizerBandLevel(0, false);
            }
        });
        mEqualizerBand[1].setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    mLastFocusId = v.getId();
                } else {
                    v.setNextFocusUpId(mCurPresetName.getId());
                    v.setNextFocusDownId(View.NO_ID);
                }
                v.setSelected(false);
                cancelVolumeTextViewEqualizerBandLevel(1, false);
            }
        });
        mEqualizerBand[2].setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    mLastFocusId = v.getId();
                } else {
                    v.setNextFocusUpId(mCurPresetName.getId());
                    v.setNextFocusDownId(View.NO_ID);
                }
                v.setSelected(false);
                cancelVolumeTextViewEqualizerBandLevel(2, false);
            }
        });
        mEqualizerBand[3].setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    mLastFocusId = v.getId();
                } else {
                    v.setNextFocusUpId(mCurPresetName.getId());
                    v.setNextFocusDownId(View.NO_ID);
                }
                v.setSelected(false);
                cancelVolumeTextViewEqualizerBandLevel(3, false);
            }
        });
        // Bar 4 combines the band focus rules with the redirect logic of the vertical ClearBass
        // bar, since bar 4 is the preset button's Down target in single-pane portrait.
        mEqualizerBand[4].setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mIsChangingFocusFromActionBar) {
                    mCurPresetName.requestFocus();
                    mIsChangingFocusFromActionBar = false;
                } else if (mLastFocusId != View.NO_ID && v.getId() != mLastFocusId) {
                    View lastFocusedView = mContentView.findViewById(mLastFocusId);
                    lastFocusedView.requestFocus();
                } else {
                    if (hasFocus == true) {
                        mLastFocusId = v.getId();
                    } else {
                        v.setNextFocusUpId(mCurPresetName.getId());
                        v.setNextFocusDownId(View.NO_ID);
                    }
                    v.setSelected(false);
                    cancelVolumeTextViewEqualizerBandLevel(4, false);
                }
            }
        });
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the pause flag before trying to finish setup. If the service is not bound yet,
        // onServiceConnected completes setup instead.
        mOnPaused = false;
        continueInitialization();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reopens a dialog that onPause closed for a rotation, or that was open when state was
        // saved; the flag is cleared right after.
        if (mShowEqualizerPresetDialog == true) {
            showEqualizerPresetDialogFragment();
            mShowEqualizerPresetDialog = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mOnPaused = true;
        // Clearing mInitialized blocks service calls from listeners while paused and makes
        // onResume initialise again. An open dialog is always dismissed. On an orientation change
        // its preset fields are kept and it is flagged for reopening; otherwise, cancelling
        // restores the preset from before the dialog.
        mInitialized = false;

        if (mEqualizerPresetDialogFragment != null) {
            if ((getActivity().getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION)
                    == ActivityInfo.CONFIG_ORIENTATION) {
                mEqualizerPresetDialogFragment.dismiss();
                mEqualizerPresetDialogFragment = null;
                mShowEqualizerPresetDialog = true;
            } else {
                cancelEqualizerPresetDialogFragment();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Does nothing if the bind never succeeded. Otherwise it stops listening for control
        // changes, when a client package is known, before unbinding.
        if (mServiceConnected) {
            if (mService != null && mPackageName != null && mPackageName.length() > 0) {
                mService.cancelControlStatusListener(mPackageName);
            }
            getActivity().getApplicationContext().unbindService(this);
            mServiceConnected = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves only once per initialisation. mFromLevels is null after a finished animation; then
        // only key_available and key_lastpreset are written, and the restored screen draws without
        // animation.
        if (mService != null && mIsSaveStatePossible) {
            mIsSaveStatePossible = false;
            outState.putBoolean(BUNDLE_KEY_AVAILABLE, true);
            outState.putInt(BUNDLE_KEY_LASTPRESET, mService
                    .getCurrentEqualizerPreset(mPackageName));
            if (mFromLevels != null) {
                outState.putInt(BUNDLE_KEY_NUMOFBANDS, mFromLevels.length);
                for (int i = 0; i < mFromLevels.length; i++) {
                    outState.putInt(BUNDLE_KEY_FROMLEVEL + i, mFromLevels[i]);
                }
            }
        } else {
            outState.putBoolean(BUNDLE_KEY_AVAILABLE, false);
        }

        outState.putBoolean(BUNDLE_KEY_SHOW_EQUALIZERPRESET_DIALOG,
                mShowEqualizerPresetDialog);
        if (mShowEqualizerPresetDialog == true) {
            outState.putInt(BUNDLE_KEY_CURRENT_PRESET, mCurrentPreset);
            outState.putInt(BUNDLE_KEY_PREVIOUS_PRESET, mPreviousPreset);
            // The position is derived from mCurrentPreset, so the reopened dialog highlights the
            // previewed preset.
            int position = mUtils
                    .getUiListIndexFromLibEqualizerPreset(mCurrentPreset);
            outState.putInt(BUNDLE_KEY_CURRENT_POSITION, position);
        }

        // Preset names are written only when the dialog is flagged for reopening and the service
        // is bound.
        if (mService != null && mShowEqualizerPresetDialog == true) {
            String[] presetNames = mUtils.getEqualizerPresetNames();
            outState.putStringArray(BUNDLE_KEY_EQUALIZERPRESET_NAMES, presetNames);
        }
    }

    @Override
    public void onPositiveButtonClicked(String tag) {
        // Accepts the previewed preset. The markers are cleared first, so the button then names
        // the service's current preset rather than the pre-dialog one. The setting is saved, and
        // showUI animates from the levels captured when the button was pressed.
        mPreviousPreset = mCurrentPreset = PreAudioEffectUtilities.PRESET_EQUALIZER_INVALID;
        mService.saveSettingsToPrefs(mPackageName);

        if (mEqualizerPresetDialogFragment != null) {
            mEqualizerPresetDialogFragment.dismiss();
            mEqualizerPresetDialogFragment = null;
        }

        showUI();
    }

    @Override
    public void onNegativeButtonClicked(String tag) {
        cancelEqualizerPresetDialogFragment();
    }

    @Override
    public void onListItemClicked(String tag, int position) {
        // Applies the tapped preset to the service at once as a preview. The list position is
        // converted to a library preset id, and mPreviousPreset still holds the preset to restore
        // on cancel.
        mCurrentPreset = mUtils.getLibEqualizerPresetFromUiListIndex(position);
        mService.useEqualizerPreset(mPackageName, mCurrentPreset);
    }

    @Override
    public void onDismiss(String tag) {
        // Only drops the reference. It neither restores nor saves a preset; the button and cancel
        // callbacks handle that.
        if (mEqualizerPresetDialogFragment != null) {
            mEqualizerPresetDialogFragment = null;
        }
    }

    @Override
    public void onCancel(String tag) {
        cancelEqualizerPresetDialogFragment();
    }

    /**
     * Shared by the negative button, dialog cancel, and onPause when it is not an orientation
     * change.
     */
    private void cancelEqualizerPresetDialogFragment() {
        try {
            // Undoes a previewed preset by re-applying the one active when the dialog opened. If
            // the service throws UnsupportedOperationException, the restore is skipped, but the
            // pending markers are cleared and the dialog is still dismissed.
            if (mPreviousPreset != mCurrentPreset) {
                mService.useEqualizerPreset(mPackageName, mPreviousPreset);
            }
        } catch (UnsupportedOperationException uoe) {
            //do nothing.
        }
        mPreviousPreset = mCurrentPreset = PreAudioEffectUtilities.PRESET_EQUALIZER_INVALID;
        if (mEqualizerPresetDialogFragment != null) {
            mEqualizerPresetDialogFragment.dismiss();
            mEqualizerPresetDialogFragment = null;
        }
    }

    private void showEqualizerPresetDialogFragment() {
        // Does nothing while a dialog is already shown. Names normally come from mUtils, with the
        // position taken from mCurrentPreset; after recreation, the restored names and position
        // are used instead. This fragment is set as the dialog's target.
        if (mEqualizerPresetDialogFragment == null) {
            FragmentManager fragmentManager = getFragmentManager();
            Resources res = getActivity().getApplicationContext().getResources();
            EqualizerPresetDialogFragment.Builder builder =
                    new EqualizerPresetDialogFragment.Builder();
            builder.setTitle(res.getString(R.string.sound_enhance_strings_setting_preset_txt));
            builder.setTargetFragment(this);

            if (mPresetNames == null) {
                int position = mUtils
                        .getUiListIndexFromLibEqualizerPreset(mCurrentPreset);
                builder.setPresetNames(mUtils.getEqualizerPresetNames());
                builder.setCurrentPosition(position);
            } else {
                builder.setPresetNames(mPresetNames);
                builder.setCurrentPosition(mCurrentPosition);
            }
            mEqualizerPresetDialogFragment = builder.create();
            mEqualizerPresetDialogFragment.show(fragmentManager, EQUALIZER_PRESET_DIALOG_TAG);
        }
    }

    /**
     * Builds only the DIALOG_ID_NO_CONTROL alert and returns null for any other id. The alert
     * cannot be cancelled, and its OK button closes the activity.
     */
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog dialog = null;
        switch (id)
        {
            case DIALOG_ID_NO_CONTROL:
                {
                    dialog = new AlertDialog.Builder(getActivity())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setMessage(
                                R.string.sound_enhance_strings_error_not_available_by_prio_txt)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton)
                                    {
                                        dialog.dismiss();
                                        getActivity().finish();
                                    }
                                }).setCancelable(false).create();
                }
        }
        return dialog;
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
        // Handles only DPAD_DOWN, and only in single-pane landscape (rotation 90 or 270). When
        // focus is on a view outside this fragment's controls, it moves focus to the preset
        // button. requestFocusFromTouch also leaves touch mode.
        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                boolean isPortrait = false;
                if (!mUseTwoPane) {
                    int rotation = getActivity().getWindow().getWindowManager().
                            getDefaultDisplay().getRotation();

                    if (rotation == Surface.ROTATION_0 ||
                            rotation == Surface.ROTATION_180) {
                        isPortrait = true;
                    }
                    if ((isFocusActionBar()) && (isPortrait == false)) {
                        mCurPresetName.requestFocusFromTouch();
                    }
                }
                break;
        }
    }

    private boolean checkStartAble(Intent intent) {
        // Accepts only the control-panel action with a non-empty EXTRA_PACKAGE_NAME; the content
        // type defaults to CONTENT_TYPE_MUSIC. Both extras are stored as a side effect, even when
        // an empty name then makes it return false.
        boolean startable = false;
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)) {
                mPackageName = intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME);
                mContentType = intent.getIntExtra(AudioEffect.EXTRA_CONTENT_TYPE,
                        AudioEffect.CONTENT_TYPE_MUSIC);

                if (mPackageName != null && mPackageName.length() > 0) {
                    startable = true;
                }
            }
        }
        return startable;
    }

    /**
     * Once both component resume AND the service has been connected successfully, we can continue with
     * the initialization of the fragment.
     */
    private void continueInitialization() {
        // Called from both onResume and onServiceConnected; the call that arrives once both
        // conditions hold does the work. mInitialized stops a further call during the same resumed
        // period from repeating it.
        if (mService != null && !mInitialized && !mOnPaused) {
            mInitialized = true;
            mIsSaveStatePossible = true;
            // Creates the client's setting before anything reads it. Losing control shows the
            // no-control alert, or closes the activity if paused.
            mService.createSetting(mPackageName, mContentType);
            mService.setControlStatusListener(mPackageName, new PreAudioEffectManager.OnControlStatusChangeListener() {
                @Override
                public void onControlStatusChange(boolean controlGranted) {
                    if (!controlGranted) {
                        showErrorNoControl();
                    }
                }
            });
            // showTemplate sets each bar's max before showUI sets progress. A ProgressBar clamps
            // progress to its max, so the reverse order would cut levels off at the default max.
            showTemplate();
            showUI();
            // Focus routes depend on the current rotation, so they are rebuilt on every
            // initialisation.
            setNextFocusForKeyEvent();
        }
    }

    /**
     * Show the UI according to the current sound settings.
     */
    protected void showUI() {
        getActivity().setResult(Activity.RESULT_OK);
        showCurrentPresetName();

        boolean anim = false;
        if (mService != null && mInitialized) {
            // When not initialised, mToLevels keeps the levels fetched earlier.
            mToLevels = mService.getBandLevels(mPackageName);
        }
        if (mFromLevels != null && !Arrays.equals(mFromLevels, mToLevels)) {
            anim = true;
        }
        // Animates from mFromLevels to the service levels when they differ and no dialog restore
        // is pending. After a dialog restore, it shows mFromLevels once without animation.
        // Otherwise it shows the current levels directly. Equal arrays skip the animation but
        // leave mFromLevels set.
        if (anim && !mShowPreviousBandLevel) {
            showCurrentBandLevels(mFromLevels);
            showNewBandLevels();
        } else if (mShowPreviousBandLevel && mFromLevels != null) {
            showCurrentBandLevels(mFromLevels);
            mShowPreviousBandLevel = false;
        } else {
            showCurrentBandLevels(mToLevels);
        }
        int left = mClearbassBand[0].getLeft();
        int top = mClearbassBand[0].getTop();
        int right = mClearbassBand[0].getRight();
        int bottom = mClearbassBand[0].getBottom();

        // Laying the bar out with its left edge one pixel further left, then back at its own
        // bounds, puts it through two size changes, so its drawables are re-laid for the new
        // progress. Its final bounds are unchanged.
        mClearbassBand[0].layout(left-1, top, right, bottom);
        mClearbassBand[0].layout(left, top, right, bottom);
        // Volume keys then adjust the music stream while this screen is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Set a new band level.
     *
     * @param band
     *            band index
     * @param level
     *            the new band level
     */
    private void updateEqualizerBandLevel(int band, int level) {
        if (band >= EQUALIZER_NUMBEROFBANDS) {
            throw new IllegalArgumentException("Invalid band.");
        }
        if (mService != null && mInitialized) {
            // Converts the bar index to the service band: with 6 bands, bar 2 becomes band 3.
            band = mNumberOfBands - EQUALIZER_NUMBEROFBANDS + band;
            mService.setBandLevel(mPackageName, band, level);

            // The service's preset is re-read after the change, and the button text changes only
            // if it differs from mLastPreset.
            showCurrentPresetName(mService.getCurrentEqualizerPreset(mPackageName));
        }
    }

    /**
     * Update the progress of a band bar from the current band level and save the settings.
     *
     * @param band
     *            band index
     */
    private void updateEqualizerProgress(int band) {
        if (band >= EQUALIZER_NUMBEROFBANDS) {
            throw new IllegalArgumentException("Invalid band.");
        }
        if (mService != null && mInitialized) {
            band = mNumberOfBands - EQUALIZER_NUMBEROFBANDS + band;
            // Moves the bar to the level the service actually holds, so the bar shows the stored
            // value rather than the dragged position, then saves.
            int newBandLevel = mService.getBandLevel(mPackageName, band);

            // Subtracting the same offset turns the service band back into the bar index.
            mEqualizerBand[band - (mNumberOfBands - EQUALIZER_NUMBEROFBANDS)].
                setProgress(newBandLevel - mBandLevelRange[0]);

            mService.saveSettingsToPrefs(mPackageName);
        }
    }

    private void updateClearbassBandLevel(int level) {
        if (mService != null && mInitialized) {
            // ClearBass always writes service band 0, however many bands exist.
            mService.setBandLevel(mPackageName, 0, level);
            showCurrentPresetName(mService.getCurrentEqualizerPreset(mPackageName));
        }
    }

    private void updateClearbassProgress() {
        if (mService != null && mInitialized) {
            int newBandLevel = mService.getBandLevel(mPackageName, 0);

            // Both ClearBass bars are resynced, so the one not in use stays in step.
            mClearbassBand[0].setProgress(newBandLevel - mBandLevelRange[0]);
            mClearbassBandVertical[0].setProgress(newBandLevel - mBandLevelRange[0]);
            mService.saveSettingsToPrefs(mPackageName);
        }
    }

    private void updateSeekbarProgressAtEdge(SeekBar seekBar) {
        // When a touch starts with the thumb at either end, the bar is moved one step inward: at
        // max 3000 it becomes 2999, and at 0 it becomes 1. A programmatic setProgress reports
        // fromUser as false, so the listeners do not send this step to the service.
        int progress = seekBar.getProgress();
        if (progress == seekBar.getMax()) {
            seekBar.setProgress(progress-1);
        } else if (progress == 0){
            seekBar.setProgress(1);
        }
    }

    private void updateSeekbarProgressAtEdge(VerticalSeekBar seekBar) {
        // Same one-step nudge for the vertical bars.
        int progress = seekBar.getProgress();
        if (progress == seekBar.getMax()) {
            seekBar.setProgress(progress-1);
        } else if (progress == 0){
            seekBar.setProgress(1);
        }
    }

    private void showVolumeTextViewEqualizerBandLevel(int band) {
        if (band >= EQUALIZER_NUMBEROFBANDS) {
            throw new IllegalArgumentException("Invalid band.");
        }
        if (mService != null && mInitialized) {
            // Removes any popup still shown, and any pending removal, first. Adding a view that
            // still has a parent throws IllegalStateException.
            cancelVolumeTextViewEqualizerBandLevel(band, false);

            int n = mNumberOfBands - EQUALIZER_NUMBEROFBANDS + band;
            int currentLevel = mService.getBandLevel(mPackageName, n);
            // The service level is divided by 100 with integer division before localising, so 350
            // shows as 3 and -250 as -2.
            String currentBandLevelStr =
                    mUtils.getLocalisedBandLevel(getActivity(), currentLevel / 100);
            mEqualizerPopupBandLevel[band].setText(currentBandLevelStr);

            Resources res = getActivity().getApplicationContext().getResources();
            int max = mEqualizerBand[band].getMax();
            int progress = mEqualizerBand[band].getProgress();

            LinearLayout equalizerArea =
                (LinearLayout) mContentView.findViewById(R.id.equalizer_z5_area);
            int equalizerAreaHeight = equalizerArea.getHeight();
            int scalebarAreaHeight = (int) res.getDimension(R.dimen.scalebar_area_height);
            int scalebarMarginBottom = (equalizerAreaHeight - scalebarAreaHeight) / 2;
            int popupLevelMarginTop = (int) res.getDimension(R.dimen.popup_level_margin_top);

            // Distance from the top of the scale down to the thumb; multiplying by 1000 first
            // keeps precision in integer division. Example: scale height 300, max 3000 and
            // progress 2250 give 300000 / 3000 = 100, times 750 = 75000, divided by 1000 = 75 px.
            int y = (scalebarAreaHeight * 1000 / max * (max - progress) / 1000);
            // Subtracts the thumb and popup half-heights and the popup's top margin, and adds half
            // the gap between the area height and the scale height.
            y = y - mEqualizerOffsetY + scalebarMarginBottom - popupLevelMarginTop;
            mEqualizerDummyTextView[band].setHeight(y);
            // The spacer is added before the text, so the text sits after it.
            mEqualizerPopupArea[band].addView(mEqualizerDummyTextView[band],
                new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            mEqualizerPopupArea[band].addView(mEqualizerPopupBandLevel[band],
                new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            // Announces the new level to accessibility services when the description changes.
            if (mEqualizerPopupBandLevel[band].getContentDescription() != currentBandLevelStr) {
                mEqualizerPopupBandLevel[band].setContentDescription(currentBandLevelStr);
                mEqualizerPopupBandLevel[band].sendAccessibilityEvent(
                    AccessibilityEvent.TYPE_ANNOUNCEMENT);
            }
        }

    }

    private void cancelVolumeTextViewEqualizerBandLevel(int band, boolean delayed) {
        if (band >= EQUALIZER_NUMBEROFBANDS) {
            throw new IllegalArgumentException("Invalid band.");
        }
        // Drops any pending removal for this bar first, so an older message cannot remove a popup
        // that was shown again. The popup is then removed now, or a removal is posted 250 ms later
        // with the bar index as its code.
        mPopUpRemoveHandler.removeMessages(band);
        if (delayed == false) {
            mEqualizerPopupArea[band].removeView(mEqualizerPopupBandLevel[band]);
            mEqualizerPopupArea[band].removeView(mEqualizerDummyTextView[band]);
        } else {
            Message msg = Message.obtain();
            msg.what = band;
            mPopUpRemoveHandler.sendMessageDelayed(msg, PopUpRemoveHandler.DELAY_TIME);
        }
    }

    private void showVolumeTextViewClearbassBandLevel() {
        if (mService != null && mInitialized) {
            // Same removal before adding as for the equalizer popups, applied to both ClearBass
            // popups.
            cancelVolumeTextViewClearbassBandLevel(false);

            int band = 0;
            int currentLevel = mService.getBandLevel(mPackageName, band);
            String currentBandLevelStr =
                    mUtils.getLocalisedBandLevel(getActivity(), currentLevel / 100);
            mClearbassPopupBandLevel.setText(currentBandLevelStr);
            mClearbassPopupBandLevelVertical.setText(currentBandLevelStr);

            // Pixels per level step, scaled by 1000. Example: width 600, unusable width 60 and max
            // 3000 give 540000 / 3000 = 180. Progress 1500 then gives x = 1500 * 180 / 1000 = 270,
            // plus mClearbassOffsetX.
            int width = (mClearbassBand[0].getWidth() - mClearbassPaddingLR) * 1000
                / mClearbassBand[0].getMax();
            int x = mClearbassBand[0].getProgress() * width / 1000;
            x = x + mClearbassOffsetX;
            // Keeps the popup inside its container: with a 600 px area and an 80 px popup, x is
            // capped at 520.
            if (x > mClearbassPopupArea.getWidth() - mPopupWidth) {
                x = mClearbassPopupArea.getWidth() - mPopupWidth;
            }
            mClearbassDummyTextView.setWidth(x);
            mClearbassPopupArea.addView(mClearbassDummyTextView,
                new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            mClearbassPopupArea.addView(mClearbassPopupBandLevel,
                new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            Resources res = getActivity().getApplicationContext().getResources();
            Configuration config = res.getConfiguration();
            // The vertical spacer height is recomputed only when the vertical bar is in use. In
            // single-pane portrait, the vertical popup is still attached, with its earlier height.
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE || mUseTwoPane == true) {
                int max = mClearbassBandVertical[0].getMax();
                int progress = mClearbassBandVertical[0].getProgress();

                RelativeLayout equalizerArea =
                    (RelativeLayout) mContentView.findViewById(
                    R.id.clearbass_seekbar_area);
                int equalizerAreaHeight = equalizerArea.getHeight();
                int scalebarAreaHeight = (int) res.getDimension(R.dimen.scalebar_area_height);
                int scalebarMarginBottom = (equalizerAreaHeight - scalebarAreaHeight) / 2;
                int popupLevelMarginTop = (int) res.getDimension(R.dimen.popup_level_margin_top);

                int y = (scalebarAreaHeight * 1000 / max * (max - progress) / 1000);
                y = y - mEqualizerOffsetY + scalebarMarginBottom - popupLevelMarginTop;
                mClearbassDummyTextViewVertical.setHeight(y);
            }
            mClearbassPopupVerticalArea.addView(mClearbassDummyTextViewVertical,
                new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            mClearbassPopupVerticalArea.addView(mClearbassPopupBandLevelVertical,
                new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            // Each of the two popup texts announces separately when its own description changes.
            if (mClearbassPopupBandLevel.getContentDescription() != currentBandLevelStr) {
                mClearbassPopupBandLevel.setContentDescription(currentBandLevelStr);
                mClearbassPopupBandLevel.sendAccessibilityEvent(
                    AccessibilityEvent.TYPE_ANNOUNCEMENT);
            }

            if (mClearbassPopupBandLevelVertical.getContentDescription() != currentBandLevelStr) {
                mClearbassPopupBandLevelVertical.setContentDescription(currentBandLevelStr);
                mClearbassPopupBandLevelVertical.sendAccessibilityEvent(
                    AccessibilityEvent.TYPE_ANNOUNCEMENT);
            }
        }
    }

    private void cancelVolumeTextViewClearbassBandLevel(boolean delayed) {
        // Mirrors the equalizer version for both ClearBass popups, using code 5.
        mPopUpRemoveHandler.removeMessages(LAST_POPUP_BAND_CLEAR_BASS_ID);
        if (delayed == false) {
            mClearbassPopupArea.removeView(mClearbassPopupBandLevel);
            mClearbassPopupArea.removeView(mClearbassDummyTextView);

            mClearbassPopupVerticalArea.removeView(mClearbassPopupBandLevelVertical);
            mClearbassPopupVerticalArea.removeView(mClearbassDummyTextViewVertical);

            mPopUpRemoveHandler.removeMessages(LAST_POPUP_BAND_CLEAR_BASS_ID);
        } else {
            Message msg = Message.obtain();
            msg.what = LAST_POPUP_BAND_CLEAR_BASS_ID;
            mPopUpRemoveHandler.sendMessageDelayed(msg, PopUpRemoveHandler.DELAY_TIME);
        }
    }

    /**
     * Set the templates for the text view on the SeekBars
     */
    protected void showTemplate() {
        int[] levelRange = mBandLevelRange;
        // Labels the scales with the minimum, 0 and the maximum, each divided by 100: range
        // [-1500, 1500] gives -15, 0 and 15. Every bar's max becomes the range width (3000 here),
        // so progress 1500 means level 0. This block is skipped when the range is missing or has
        // the wrong length.
        if (levelRange != null && levelRange.length == 2) {
            mEqualizerBandLevelRange[0].setText(mUtils.getLocalisedScaleNum(
                getActivity(), levelRange[0] / 100));
            mEqualizerBandLevelRange[1].setText(mUtils.getLocalisedScaleNum(
                getActivity(), 0));
            mEqualizerBandLevelRange[2].setText(mUtils.getLocalisedScaleNum(
                getActivity(), levelRange[1] / 100));
            mClearbassBandLevelRange[0].setText(mUtils.getLocalisedScaleNum(
                getActivity(), levelRange[0] / 100));
            mClearbassBandLevelRange[1].setText(mUtils.getLocalisedScaleNum(
                getActivity(), 0));
            mClearbassBandLevelRange[2].setText(mUtils.getLocalisedScaleNum(
                getActivity(), levelRange[1] / 100));
            mClearbassBand[0].setMax(levelRange[1] - levelRange[0]);
            mClearbassBandVertical[0].setMax(levelRange[1] - levelRange[0]);
            for (int i = 0; i < EQUALIZER_NUMBEROFBANDS; i++) {
                mEqualizerBand[i].setMax(levelRange[1] - levelRange[0]);
            }
            // The vertical ClearBass bar gets a spoken label, like the band bars below.
            mClearbassBandVertical[0].setText(mUtils.getLocalisedClearBassForSpeech(getActivity()));
        }

        // Labels bar i with the centre frequency of service band mNumberOfBands - 5 + i, divided
        // by 1,000,000 before localising. The bar itself also gets a spoken form of the frequency.
        for (int i = 0, n = 0; i < EQUALIZER_NUMBEROFBANDS; i++) {
            n = mNumberOfBands + i - EQUALIZER_NUMBEROFBANDS;
            double center = mCenterFreqs[n] / 1000000.0;

            String st = mUtils.getLocalisedCenterFreq(getActivity(), center);
            mEqualizerBandFreqs[i].setText(st);

            st = mUtils.getLocalisedCenterFreqForSpeech(getActivity(), center);

            mEqualizerBand[i].setText(st);
        }
    }

    /**
     * Show the current sound preset as text placed on the preset button
     */
    protected void showCurrentPresetName() {
        int position;
        String []presetList;

        // Also refreshes mLastPreset. While a dialog preview is pending (mPreviousPreset valid),
        // the button keeps the name of the preset active when the dialog opened, not the previewed
        // one.
        mLastPreset = mService.getCurrentEqualizerPreset(mPackageName);
        if (mPreviousPreset == PreAudioEffectUtilities.PRESET_EQUALIZER_INVALID) {
            position = mUtils.getUiListIndexFromLibEqualizerPreset(mLastPreset);
        } else {
            position = mUtils.getUiListIndexFromLibEqualizerPreset(mPreviousPreset);
        }
        presetList = mUtils.getEqualizerPresetNames();
        mCurPresetName.setText(presetList[position]);
    }

    protected void showCurrentPresetName(int currentPreset) {
        // Used after manual level changes. It updates the text and mLastPreset only when the
        // preset id has changed.
        if (currentPreset != mLastPreset) {
            int position = mUtils.getUiListIndexFromLibEqualizerPreset(currentPreset);
            String []presetList = mUtils.getEqualizerPresetNames();

            mCurPresetName.setText(presetList[position]);
            mLastPreset = currentPreset;
        }
    }

    protected void showCurrentBandLevels(int[] currentLevels) {
        // currentLevels is indexed by service band. The ClearBass bars take index 0 only when
        // there are more than five bands; bar i takes index mNumberOfBands - 5 + i. Progress is
        // level minus minimum: level -600 with minimum -1500 gives 900.
        if (mNumberOfBands > EQUALIZER_NUMBEROFBANDS) {
            for (int i = 0; i < CLEARBASS_NUMBEROFSEEKBAR; i++) {
                mClearbassBand[i].setProgress(currentLevels[i] - mBandLevelRange[0]);
                mClearbassBandVertical[i].setProgress(currentLevels[i] - mBandLevelRange[0]);
            }
        }

        for (int i = 0; i < EQUALIZER_NUMBEROFBANDS; i++) {
            int band = mNumberOfBands + i - EQUALIZER_NUMBEROFBANDS;
            mEqualizerBand[i].setProgress(currentLevels[band] - mBandLevelRange[0]);
        }
        int[] equalizerId = {
                R.id.equalizer_0_component, R.id.equalizer_1_component,
                R.id.equalizer_2_component, R.id.equalizer_3_component,
                R.id.equalizer_4_component};
        // All five band components and the ClearBass area are then made visible.
        for (int i = 0; i < EQUALIZER_NUMBEROFBANDS; i++) {
            RelativeLayout equalizerArea =
                (RelativeLayout) mContentView.findViewById(equalizerId[i]);
            equalizerArea.setVisibility(View.VISIBLE);
        }
        mClearbassArea.setVisibility(View.VISIBLE);
    }

    /**
     * Created for the first animation and reused afterwards. Each frame reads the fields
     * mFromLevels and mToLevels as they are at that moment.
     */
    private Runnable mAnimRunnable;

    private void showNewBandLevels() {
        // Each frame advances mAnimIndex and draws an eased mix of the start and target levels.
        // After frame 5 it resets the counter and clears mFromLevels, so later showUI calls do not
        // animate until new start levels are captured.
        if (mAnimRunnable == null) {
            mAnimRunnable = new Runnable() {
                public void run() {
                    mAnimIndex++;
                    showAnimatedBandLevels(mFromLevels, mToLevels,
                        getInterpolation((mAnimIndex * 1.0f) / ANIMATION_RESOLUTION));
                    if (mAnimIndex < ANIMATION_RESOLUTION) {
                        mAnimHandler.postDelayed(this, ANIMATION_INTERVAL);
                    } else {
                        mAnimIndex = 0;
                        mFromLevels = null;
                    }
                }
            };
        }
        mAnimHandler.postDelayed(mAnimRunnable, ANIMATION_INITIALDELAY);
    }

    private void showAnimatedBandLevels(int[] fromLevels, int[] toLevels, float alpha) {
        if (mNumberOfBands > EQUALIZER_NUMBEROFBANDS) {
            for (int i = 0; i < CLEARBASS_NUMBEROFSEEKBAR; i++) {
                // Interpolates linearly with alpha and truncates toward zero: from -600 to 400 at
                // alpha 0.5 gives (int)(1000 * 0.5) - 600 = -100. It uses the same band mapping as
                // showCurrentBandLevels.
                int level = (int)((toLevels[i] - fromLevels[i]) * alpha) + fromLevels[i];
                mClearbassBand[i].setProgress(level - mBandLevelRange[0]);
                mClearbassBandVertical[i].setProgress(level - mBandLevelRange[0]);
            }
        }

        for (int i = 0; i < EQUALIZER_NUMBEROFBANDS; i++) {
            int band = mNumberOfBands + i - EQUALIZER_NUMBEROFBANDS;
            int level = (int)((toLevels[band] - fromLevels[band]) * alpha) + fromLevels[band];
            mEqualizerBand[i].setProgress(level - mBandLevelRange[0]);
        }
    }

    private static float getInterpolation(float t) {
        // Cosine ease from 0 to 1: t = 0 gives cos(pi) / 2 + 0.5 = 0, t = 0.5 gives 0.5, and t = 1
        // gives 1. The first frame, at t = 0.2, gives about 0.095, so motion starts and ends
        // slowly.
        return (float)(Math.cos((t + 1) * Math.PI) / 2.0f) + 0.5f;
    }


    /**
     * Get equalizer views by ids
     */
    private void getViewByIdInEqualizerArea() {
        mEqualizerBand = new VerticalSeekBar[EQUALIZER_NUMBEROFBANDS];
        mEqualizerPopupArea = new LinearLayout[EQUALIZER_NUMBEROFBANDS];
        mEqualizerPopupBandLevel = new TextView[EQUALIZER_NUMBEROFBANDS];
        mEqualizerDummyTextView = new TextView[EQUALIZER_NUMBEROFBANDS];
        mEqualizerBandFreqs = new TextView[EQUALIZER_NUMBEROFBANDS];

        int[] equalizerId = {
                R.id.equalizer_0_component, R.id.equalizer_1_component,
                R.id.equalizer_2_component, R.id.equalizer_3_component,
                R.id.equalizer_4_component};

        int[] popupId = {
                R.id.equalizer_0_popup_area, R.id.equalizer_1_popup_area,
                R.id.equalizer_2_popup_area, R.id.equalizer_3_popup_area,
                R.id.equalizer_4_popup_area};

        // Every band component contains children with the same ids, so the seekbar and frequency
        // label are looked up inside each component.
        for (int i = 0; i < EQUALIZER_NUMBEROFBANDS; i++) {
            RelativeLayout equalizerArea =
                (RelativeLayout) mContentView.findViewById(equalizerId[i]);
            mEqualizerBand[i] = (VerticalSeekBar) equalizerArea.findViewById(R.id.vertical_slider);
            // Each bar gets its component id plus 10000, a distinct id per bar for the focus
            // routes and findViewById(mLastFocusId). This also removes vertical_slider from the
            // bars before ClearBass looks that id up.
            mEqualizerBand[i].setId(equalizerArea.getId() + 10000);
            mEqualizerBandFreqs[i] = (TextView) equalizerArea.findViewById(R.id.band_freq);

            mEqualizerPopupArea[i] = (LinearLayout)mContentView.findViewById(popupId[i]);
            mEqualizerPopupBandLevel[i] = (TextView)
                    mEqualizerPopupArea[i].findViewById(R.id.popup_band_level);
            mEqualizerDummyTextView[i] = (TextView)
                mEqualizerPopupArea[i].findViewById(R.id.dummy_textview);
            // Popup text and spacer are detached at setup and attached only while a level is
            // shown.
            mEqualizerPopupArea[i].removeView(mEqualizerPopupBandLevel[i]);
            mEqualizerPopupArea[i].removeView(mEqualizerDummyTextView[i]);
        }

        mEqualizerBandLevelRange = new TextView[3];
        RelativeLayout scaleNumArea =
            (RelativeLayout) mContentView.findViewById(R.id.equalizer_scale_num);
        mEqualizerBandLevelRange[0] = (TextView) scaleNumArea.findViewById(R.id.scalenum_lowerlimit);
        mEqualizerBandLevelRange[1] = (TextView) scaleNumArea.findViewById(R.id.scalenum_0);
        mEqualizerBandLevelRange[2] = (TextView) scaleNumArea.findViewById(R.id.scalenum_upperlimit);
    }

    /**
     * Get clear bass views by ids
     */
    private void getViewByIdInClearbassArea() {
        mClearbassBand = new SeekBar[CLEARBASS_NUMBEROFSEEKBAR];
        mClearbassBandVertical = new VerticalSeekBar[CLEARBASS_NUMBEROFSEEKBAR];

        Resources res = getActivity().getApplicationContext().getResources();
        Configuration config = res.getConfiguration();
        // In landscape or two-pane mode, the vertical ClearBass layout is used, and the logo
        // icon's bottom margin is set from the area, scale and icon heights. Example: area 400,
        // scale 300, icon 40 and margin 10 give 50 - 20 + 10 = 40. Otherwise the horizontal area
        // is used.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE || mUseTwoPane == true) {
            int clearbassAreaHeight = (int) res.getDimension(R.dimen.clearbass_area_height);
            int scalebarAreaHeight = (int) res.getDimension(R.dimen.scalebar_area_height);
            int scalebarMarginBottom = (int) res.getDimension(R.dimen.scalebar_margin_bottom);
            Bitmap logoIcon = BitmapFactory.decodeResource(
                getResources(), R.drawable.sound_enhance_clear_bass_logo_icn);
            int logoIconHeight = logoIcon.getHeight();
            int clearbassIconMarginBottom =
                (clearbassAreaHeight - scalebarAreaHeight) / 2 - logoIconHeight / 2
                    + scalebarMarginBottom;
            RelativeLayout clearbassIconArea =
                (RelativeLayout) mContentView.findViewById(R.id.clearbass_icon_area);
            RelativeLayout.LayoutParams param =
                (RelativeLayout.LayoutParams) clearbassIconArea.getLayoutParams();
            param.setMargins(0, 0, 0, clearbassIconMarginBottom);
            clearbassIconArea.setLayoutParams(param);
            // mClearbassArea is the view that showCurrentBandLevels makes visible.
            mClearbassArea = mContentView.findViewById(R.id.clearbass_seekbar_area);
        } else {
            mClearbassArea = mContentView.findViewById(R.id.clearbass_area);
        }

        for (int i = 0; i < CLEARBASS_NUMBEROFSEEKBAR; i++) {
            // Searched from the root view. The equalizer seekbars were renumbered beforehand, so
            // vertical_slider now matches only the ClearBass bar.
            mClearbassBand[i] = (SeekBar) mContentView.findViewById(R.id.horizontal_slider);
            mClearbassBandVertical[i] = (VerticalSeekBar) mContentView.findViewById(R.id.vertical_slider);
        }

        mClearbassBandLevelRange = new TextView[3];
        RelativeLayout clearbassScaleNum =
            (RelativeLayout) mContentView.findViewById(R.id.clearbass_scale_num);
        mClearbassBandLevelRange[0] = (TextView) clearbassScaleNum.findViewById(R.id.scalenum_lowerlimit);
        mClearbassBandLevelRange[1] = (TextView) clearbassScaleNum.findViewById(R.id.scalenum_0);
        mClearbassBandLevelRange[2] = (TextView) clearbassScaleNum.findViewById(R.id.scalenum_upperlimit);

        mClearbassPopupArea = (LinearLayout) mContentView.findViewById(R.id.clearbass_popup_area);
        mClearbassPopupBandLevel = (TextView) mClearbassPopupArea.findViewById(R.id.popup_band_level);
        mClearbassDummyTextView = (TextView) mClearbassPopupArea.findViewById(R.id.dummy_textview);
        // Detached at setup, like the equalizer popups.
        mClearbassPopupArea.removeView(mClearbassPopupBandLevel);
        mClearbassPopupArea.removeView(mClearbassDummyTextView);

        mClearbassPopupVerticalArea =
            (LinearLayout) mContentView.findViewById(R.id.clearbass_popup_vertical_area);
        mClearbassPopupBandLevelVertical =
            (TextView) mClearbassPopupVerticalArea.findViewById(R.id.popup_band_level);
        mClearbassDummyTextViewVertical =
            (TextView) mClearbassPopupVerticalArea.findViewById(R.id.dummy_textview);
        mClearbassPopupVerticalArea.removeView(mClearbassPopupBandLevelVertical);
        mClearbassPopupVerticalArea.removeView(mClearbassDummyTextViewVertical);
    }

    /**
     * Set icon's accentColor and set scale bar
     */
    private void setAccentColor() {
        Resources res = getActivity().getApplicationContext().getResources();
        int accentColor = PreAudioEffectUtilities.getAccentColor();

        // The preset button's background must be a LayerDrawable. Its layer 1 is tinted with the
        // accent colour, as are the button text and a shadow of radius 4.
        Drawable presetNameIcon = mCurPresetName.getBackground();
        LayerDrawable presetNameLayerDrawable = (LayerDrawable) presetNameIcon;
        Drawable presetnameLevelIcon = presetNameLayerDrawable.getDrawable(1);
        PorterDuffColorFilter presetnameFilter
            = new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        presetnameLevelIcon.setColorFilter(presetnameFilter);

        mCurPresetName.setTextColor(accentColor);
        mCurPresetName.setShadowLayer(4, 0, 0, accentColor);

        int[] equalizerId = {
                R.id.equalizer_0_component, R.id.equalizer_1_component,
                R.id.equalizer_2_component, R.id.equalizer_3_component,
                R.id.equalizer_4_component};
        for (int i = 0; i < EQUALIZER_NUMBEROFBANDS; i++) {
            // Each bar's thumb is loaded from vertical_thumb with layer 1 tinted. Then its
            // full-width tick scale is drawn, which also adjusts the bar's thumb offset.
            LayerDrawable equalizerDrawable
                = (LayerDrawable) res.getDrawable(R.drawable.vertical_thumb);
            Drawable equalizerCurrentLevelDrawable = equalizerDrawable.getDrawable(1);
            PorterDuffColorFilter equalizerCurrentLevelFilter
                = new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            equalizerCurrentLevelDrawable.setColorFilter(equalizerCurrentLevelFilter);

            mEqualizerBand[i].setThumb(equalizerDrawable);
            mEqualizerPopupBandLevel[i].setTextColor(accentColor);

            RelativeLayout equalizerArea =
                (RelativeLayout) mContentView.findViewById(equalizerId[i]);
            LinearLayout scaleBar = (LinearLayout) equalizerArea.findViewById(R.id.scale_bar);
            setScale(scaleBar, false, mEqualizerBand[i]);
        }

        // set the color for Horizontal Clear Bass
        LayerDrawable clearbassDrawable
            = (LayerDrawable) res.getDrawable(R.drawable.horizontal_thumb);
        Drawable clearbassCurrentLevelDrawable = clearbassDrawable.getDrawable(1);
        PorterDuffColorFilter clearbassCurrentLevelFilter
            = new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        clearbassCurrentLevelDrawable.setColorFilter(clearbassCurrentLevelFilter);
        mClearbassBand[0].setThumb(clearbassDrawable);
        mClearbassBand[0].setThumbOffset(mClearbassBand[0].getThumbOffset()); // to refresh image
        mClearbassPopupBandLevel.setTextColor(accentColor);

        // set the color for Vertical Clear Bass
        LayerDrawable clearbassDrawableVertical
            = (LayerDrawable) res.getDrawable(R.drawable.vertical_thumb);
        Drawable clearbassCurrentLevelDrawableVertical = clearbassDrawableVertical.getDrawable(1);
        PorterDuffColorFilter clearbassCurrentLevelFilterVertical
            = new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        clearbassCurrentLevelDrawableVertical.setColorFilter(clearbassCurrentLevelFilterVertical);
        mClearbassBandVertical[0].setThumb(clearbassDrawableVertical);
        mClearbassPopupBandLevelVertical.setTextColor(accentColor);

        View clearbassScaleBar = mContentView.findViewById(R.id.clearbass_scale_bar);
        Configuration config = res.getConfiguration();
        // The ClearBass scale follows the bar in use: half-width vertical ticks in landscape or
        // two-pane mode, horizontal ticks otherwise.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE || mUseTwoPane == true) {
            setScale((LinearLayout) clearbassScaleBar, true, mClearbassBandVertical[0]);
        } else {
            setClearBassHorizontalScale((LinearLayout) clearbassScaleBar);
        }
    }

    private void getConstantsByIntegers() {
        // Decodes bitmaps only to read their sizes for popup placement. It must run after
        // setAccentColor, whose scale setup changes the ClearBass thumb offset read here. Example:
        // a 40 px high slider icon and a 60 px high popup background give mEqualizerOffsetY = 20 +
        // 30 = 50.
        Bitmap curValBackIcn = BitmapFactory.decodeResource(
            getResources(), R.drawable.sound_enhance_current_val_bg_icn);
        Bitmap horizontalSliderIcn = BitmapFactory.decodeResource(
            getResources(), R.drawable.sound_enhance_horizontal_slider_icn);
        Bitmap verticalSliderIcn = BitmapFactory.decodeResource(
            getResources(), R.drawable.sound_enhance_vertical_slider_icn);

        mEqualizerOffsetY =
                verticalSliderIcn.getHeight() / 2 + curValBackIcn.getHeight() / 2;

        // Example: icon width 30, paddings of 20 each and thumb offset 15 give 30 + 5 + 5 = 40 px.
        mClearbassPaddingLR
            = horizontalSliderIcn.getWidth()
                + (mClearbassBand[0].getPaddingLeft() - mClearbassBand[0].getThumbOffset())
                + (mClearbassBand[0].getPaddingRight() - mClearbassBand[0].getThumbOffset());
        mClearbassOffsetX =
            horizontalSliderIcn.getWidth() / 2 - mClearbassBand[0].getThumbOffset()
                + getResources().getInteger(R.integer.equalizer_popup_adjust_x);
        Bitmap popupBackIcn = BitmapFactory.decodeResource(getResources(),
                R.drawable.sound_enhance_current_val_bg_icn);
        mPopupWidth = popupBackIcn.getWidth();
    }

    /**
     * The method needed to set nextFocusForKeyEvent
     */
    private void setNextFocusForKeyEvent() {
        // Skipped entirely when the window or display is not available yet.
        if (getActivity().getWindow() == null ||
                getActivity().getWindow().getWindowManager() == null ||
                getActivity().getWindow().getWindowManager().getDefaultDisplay() == null) {
            return;
        }
        int rotation = getActivity().getWindow().getWindowManager().getDefaultDisplay().getRotation();

        boolean isPortrait = false;
        // Rotation 0 or 180 counts as portrait; 90 or 270 counts as landscape.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            isPortrait = true;
        }

        // Left from the preset button always stays on it, and Right does too except in two-pane
        // portrait. Down goes to bar 4 in single-pane portrait, with bar 0 recorded as the
        // remembered band; otherwise Down goes to the vertical ClearBass bar.
        if (!mUseTwoPane || !isPortrait) {
            mCurPresetName.setNextFocusRightId(mCurPresetName.getId());
        }
        mCurPresetName.setNextFocusLeftId(mCurPresetName.getId());
        if (isPortrait && !mUseTwoPane) {
            mCurPresetName.setNextFocusDownId(mEqualizerBand[EQUALIZER_NUMBEROFBANDS - 1].getId());
            mLastFocusId = mEqualizerBand[0].getId();
        } else {
            mCurPresetName.setNextFocusDownId(mClearbassBandVertical[0].getId());
        }

        if (isPortrait && !mUseTwoPane) {
            // In single-pane portrait, Up from the horizontal ClearBass bar goes to bar 4.
            mClearbassBand[0].setNextFocusUpId(mEqualizerBand[EQUALIZER_NUMBEROFBANDS - 1].getId());
        }

        // Following code is needed to make RTL work properly
        if (mIsRtlAlphabet) {
            // Toward the bands (Left in RTL, Right otherwise), the vertical ClearBass bar leads to
            // bar 0; the opposite key stays on it.
            mClearbassBandVertical[0].setNextFocusLeftId(mEqualizerBand[0].getId());
            mClearbassBandVertical[0].setNextFocusRightId(mClearbassBandVertical[0].getId());
        } else {
            mClearbassBandVertical[0].setNextFocusRightId(mEqualizerBand[0].getId());
            mClearbassBandVertical[0].setNextFocusLeftId(mClearbassBandVertical[0].getId());
        }
        // The end bars point their outward key at themselves: bar 0 only in single-pane portrait,
        // bar 4 in any single-pane layout.
        if (isPortrait && !mUseTwoPane) {
            if (mIsRtlAlphabet) {
                mEqualizerBand[0].setNextFocusRightId(mEqualizerBand[0].getId());
            } else {
                mEqualizerBand[0].setNextFocusLeftId(mEqualizerBand[0].getId());
            }
        }
        if (!mUseTwoPane) {
            if (mIsRtlAlphabet) {
                mEqualizerBand[EQUALIZER_NUMBEROFBANDS-1].setNextFocusLeftId(
                    mEqualizerBand[EQUALIZER_NUMBEROFBANDS-1].getId());
            } else {
                mEqualizerBand[EQUALIZER_NUMBEROFBANDS-1].setNextFocusRightId(
                    mEqualizerBand[EQUALIZER_NUMBEROFBANDS-1].getId());
            }
        }

        // Up from every band bar leads to the preset button, and from the vertical ClearBass bar
        // too in single-pane landscape.
        int focusId = mCurPresetName.getId();
        mEqualizerBand[0].setNextFocusUpId(focusId);
        mEqualizerBand[1].setNextFocusUpId(focusId);
        mEqualizerBand[2].setNextFocusUpId(focusId);
        mEqualizerBand[3].setNextFocusUpId(focusId);
        mEqualizerBand[4].setNextFocusUpId(focusId);
        if (!isPortrait && !mUseTwoPane) {
            mClearbassBandVertical[0].setNextFocusUpId(focusId);
        }
    }

    private void showErrorNoResource() {
        // Reports RESULT_OK, shows a short toast and closes the activity. It is used for every
        // invalid service value.
        getActivity().setResult(Activity.RESULT_OK);
        Toast.makeText(getActivity(), R.string.sound_enhance_strings_error_not_available_txt,
                Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    private void showErrorNoControl() {
        getActivity().setResult(Activity.RESULT_OK);
        // While resumed, shows the no-control alert, whose OK closes the activity; while paused,
        // closes the activity at once.
        if (mOnPaused == false) {
            getActivity().showDialog(DIALOG_ID_NO_CONTROL);
        } else {
            getActivity().finish();
        }

    }

    public boolean isFocusActionBar() {
        // True only when some view has focus and it is none of the preset button, the two
        // ClearBass bars or the five band bars. With no focused view, it returns false.
        View curFocusedView = getActivity().getCurrentFocus();
        if (curFocusedView == null) {
            return false;
        }
        return (curFocusedView != mCurPresetName) &&
                (curFocusedView != mClearbassBand[0]) &&
                (curFocusedView != mClearbassBandVertical[0]) &&
                (curFocusedView != mEqualizerBand[0]) &&
                (curFocusedView != mEqualizerBand[1]) &&
                (curFocusedView != mEqualizerBand[2]) &&
                (curFocusedView != mEqualizerBand[3]) &&
                (curFocusedView != mEqualizerBand[4]);
    }

    /**
     * Builds 11 tick views matching the bar's travel and shifts the thumb offset by half the
     * rounding leftover. Example: height 335, top padding 10, 2 px lines and a 4 px centre line
     * give 335 - 20 + 2 = 317, then intervals of 317 - 22 = 295, rounded down to 290. That makes
     * the interval 29 and the leftover 5, so the first tick's top margin is 10 + 2 - 1 = 11 and
     * the thumb offset drops by 2.
     */
    private void setScale(LinearLayout scaleBar, boolean onlyCenter, VerticalSeekBar equalizer) {
        Resources res = getActivity().getApplicationContext().getResources();

        int scalebarLineHeight = res.getDimensionPixelSize(R.dimen.scalebar_line_height);
        int scalebarCenterLineHeight =
            res.getDimensionPixelSize(R.dimen.scalebar_center_line_height);
        int scalebarConcatHeight = scalebarCenterLineHeight - scalebarLineHeight;
        int scalebarLineColor = res.getColor(R.color.scalebar_line_color);
        int scalebarCenterLineColor = res.getColor(R.color.scalebar_center_line_color);

        int scalebarLayoutWidth = scaleBar.getLayoutParams().width;
        int equalizerSeekbarHeight = res.
                getDimensionPixelSize(R.dimen.equalizer_seekbar_height);
        int scalebarHeight = equalizerSeekbarHeight - (equalizer.getPaddingTop() * 2) + (scalebarLineHeight);
        int scalebarTotalIntervalHeight = (scalebarHeight - (scalebarLineHeight * NUM_OF_SCALEBAR));
        int scalebarAdjustTotalIntervalHeight = scalebarTotalIntervalHeight / 10 * 10; //finding particular multiple of 10
        int scalebarMarginTop = (equalizer.getPaddingTop()) +
                ((scalebarTotalIntervalHeight - scalebarAdjustTotalIntervalHeight) / 2) - scalebarConcatHeight / 2;
        int adjustedThumbOffset = equalizer.getThumbOffset() - ((scalebarTotalIntervalHeight -
                scalebarAdjustTotalIntervalHeight) / 2);
        int adjustedScalebarInterval = scalebarAdjustTotalIntervalHeight / 10;
        int scaleBarId = 5;

        equalizer.setThumbOffset(adjustedThumbOffset);

        // Ticks 0 to 3 carry the interval below them (tick 0 also the top margin), ticks 7 to 10
        // carry it above, and ticks 4 and 6 carry none. The centre tick carries the interval on
        // both sides, minus half its extra thickness, so every gap is one interval. With
        // onlyCenter, ticks take half the layout width instead of the full width.
        for (int i = 0; i < NUM_OF_SCALEBAR; i++) {
            View view = new View(getActivity().getApplicationContext());

            if (i == scaleBarId) {
                LinearLayout.LayoutParams scalebarLargeParams = new LinearLayout.LayoutParams(
                        (onlyCenter == false) ? LinearLayout.LayoutParams.MATCH_PARENT : scalebarLayoutWidth / 2,
                        scalebarCenterLineHeight);

                view.setBackgroundColor(scalebarCenterLineColor);

                scalebarLargeParams.setMargins(0, adjustedScalebarInterval - scalebarConcatHeight / 2,
                        0, adjustedScalebarInterval - scalebarConcatHeight / 2);

                scaleBar.addView(view, scalebarLargeParams);
            } else {
                LinearLayout.LayoutParams scalebarLinesParams = new LinearLayout.LayoutParams(
                        (onlyCenter == false) ? LinearLayout.LayoutParams.MATCH_PARENT : scalebarLayoutWidth / 2,
                        scalebarLineHeight);

                view.setBackgroundColor(scalebarLineColor);
                if (i < scaleBarId - 1) {
                    if (i == 0) {
                        scalebarLinesParams.setMargins(0, scalebarMarginTop, 0, adjustedScalebarInterval);
                    } else {
                        scalebarLinesParams.setMargins(0, 0, 0, adjustedScalebarInterval);
                    }
                } else if (i > scaleBarId + 1) {
                    scalebarLinesParams.setMargins(0, adjustedScalebarInterval, 0, 0);
                } else {
                    scalebarLinesParams.setMargins(0, 0, 0, 0);
                }

                scaleBar.addView(view, scalebarLinesParams);
            }
        }
    }

    /**
     * Horizontal counterpart of setScale for the ClearBass bar, laid out along x from
     * clearbass_seekbar_width and the bar's left padding. The first margin starts from the thumb
     * offset, which is then adjusted by half the rounding leftover.
     */
    private void setClearBassHorizontalScale(LinearLayout scaleBar) {
        Resources res = getActivity().getApplicationContext().getResources();

        int scalebarLineWidth = res.getDimensionPixelSize(R.dimen.scalebar_line_height);
        int scalebarCenterLineWidth =
            res.getDimensionPixelSize(R.dimen.scalebar_center_line_height);
        int scalebarConcatWidth = scalebarCenterLineWidth - scalebarLineWidth;
        int scalebarLineColor = res.getColor(R.color.scalebar_line_color);
        int scalebarCenterLineColor = res.getColor(R.color.scalebar_center_line_color);

        // To set the scaleBar margins by calculating
        int scalebarLayoutHeight = (scaleBar.getLayoutParams().height / 3) * 2; // 2/3 of the scale bar layout height
        int clearbassSeekbarWidth = res.
                getDimensionPixelSize(R.dimen.clearbass_seekbar_width);
        int scalebarWidth = clearbassSeekbarWidth - (mClearbassBand[0].getPaddingLeft() * 2) +
                (scalebarLineWidth);
        int scalebarTotalIntervalWidth = (scalebarWidth - (scalebarLineWidth * NUM_OF_SCALEBAR));
        int scalebarAdjustTotalIntervalWidth = scalebarTotalIntervalWidth / 10 * 10; //finding particular multiple of 10
        int scalebarMarginLeft = (mClearbassBand[0].getThumbOffset()) +
                ((scalebarTotalIntervalWidth - scalebarAdjustTotalIntervalWidth) / 2) - scalebarConcatWidth / 2;
        int adjustedThumbOffset = mClearbassBand[0].getThumbOffset() - ((scalebarTotalIntervalWidth -
                scalebarAdjustTotalIntervalWidth) / 2);
        mClearbassBand[0].setThumbOffset(adjustedThumbOffset);
        int adjustedScalebarInterval = scalebarAdjustTotalIntervalWidth / 10;
        int scaleBarId = 5;

        for (int i = 0; i < NUM_OF_SCALEBAR; i++) {
            View view = new View(getActivity().getApplicationContext());

            if (i == scaleBarId) {
                LinearLayout.LayoutParams scalebarLargeParams = new LinearLayout.LayoutParams(
                        scalebarCenterLineWidth, scalebarLayoutHeight);

                view.setBackgroundColor(scalebarCenterLineColor);

                scalebarLargeParams.setMargins(adjustedScalebarInterval - scalebarConcatWidth / 2,
                        scalebarLayoutHeight, adjustedScalebarInterval - scalebarConcatWidth / 2,
                        0);

                scaleBar.addView(view, scalebarLargeParams);
            } else {
                LinearLayout.LayoutParams scalebarLinesParams = new LinearLayout.LayoutParams(
                        scalebarLineWidth, scalebarLayoutHeight);

                view.setBackgroundColor(scalebarLineColor);
                if (i < scaleBarId - 1) {
                    if (i == 0) {
                        scalebarLinesParams.setMargins(scalebarMarginLeft, scalebarLayoutHeight,
                                adjustedScalebarInterval, 0);
                    } else {
                        scalebarLinesParams.setMargins(0, scalebarLayoutHeight,
                                adjustedScalebarInterval, 0);
                    }
                } else if (i > scaleBarId + 1) {
                    scalebarLinesParams.setMargins(adjustedScalebarInterval, scalebarLayoutHeight,
                            0, 0);
                } else {
                    scalebarLinesParams.setMargins(0, scalebarLayoutHeight, 0, 0);
                }

                scaleBar.addView(view, scalebarLinesParams);
            }
        }
    }

    /**
     * Holds a strong reference to the fragment and runs on the looper of the thread that
     * constructed the fragment. Code 5 removes both ClearBass popups; any other code is an
     * equalizer bar index, and that bar's popup text and spacer are removed.
     */
    static class PopUpRemoveHandler extends Handler {
        /**
         * Delay, in milliseconds, before a released bar's popup disappears.
         */
        private static final int DELAY_TIME = 250;

        private final EqualizerFragment mFragment;

        PopUpRemoveHandler(EqualizerFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mFragment != null) {
                if (msg.what == LAST_POPUP_BAND_CLEAR_BASS_ID)  {
                    mFragment.mClearbassPopupArea.removeView(mFragment.mClearbassPopupBandLevel);
                    mFragment.mClearbassPopupArea.removeView(mFragment.mClearbassDummyTextView);
                    mFragment.mClearbassPopupVerticalArea.
                        removeView(mFragment.mClearbassPopupBandLevelVertical);
                    mFragment.mClearbassPopupVerticalArea.
                        removeView(mFragment.mClearbassDummyTextViewVertical);
                } else {
                    mFragment.mEqualizerPopupArea[msg.what].removeView(
                        mFragment.mEqualizerPopupBandLevel[msg.what]);
                    mFragment.mEqualizerPopupArea[msg.what].removeView(
                        mFragment.mEqualizerDummyTextView[msg.what]);
                }
            }
        }
    }

    /**
     * Arms a one-time redirect: the next focus change on the vertical ClearBass bar or on bar 4
     * moves focus to the preset button.
     */
    public void setFocusChangeFromActionBar() {
        mIsChangingFocusFromActionBar = true;
    }
}
