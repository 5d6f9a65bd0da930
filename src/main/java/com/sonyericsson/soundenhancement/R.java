package com.sonyericsson.soundenhancement;

public final class R {
    public static final class attr {
    }

    public static final class bool {
        public static final int use_two_pane = 0x7f050000;
    }

    public static final class color {
        public static final int freqnum_color = 0x7f060000;
        public static final int scalebar_center_line_color = 0x7f060002;
        public static final int scalebar_line_color = 0x7f060001;
        public static final int surround_preset_name_color = 0x7f060003;
        public static final int surround_preset_summary_color = 0x7f060004;
    }

    public static final class dimen {
        public static final int clearbass_area_height = 0x7f070004;
        public static final int clearbass_area_width = 0x7f070006;
        public static final int clearbass_component_area_height = 0x7f070008;
        public static final int clearbass_component_area_width = 0x7f070007;
        public static final int clearbass_icon_area_width = 0x7f070035;
        public static final int clearbass_icon_margin_bottom = 0x7f070019;
        public static final int clearbass_popup_area_height = 0x7f07000a;
        public static final int clearbass_popup_area_width = 0x7f070009;
        public static final int clearbass_popup_level_margin_right = 0x7f070034;
        public static final int clearbass_popup_margin_left = 0x7f070039;
        public static final int clearbass_scalebar_height = 0x7f07002f;
        public static final int clearbass_scalebar_margin_right = 0x7f070031;
        public static final int clearbass_scalebar_runnel_width = 0x7f070030;
        public static final int clearbass_scalenum_area_width = 0x7f070020;
        public static final int clearbass_scalenum_height = 0x7f07001f;
        public static final int clearbass_scalenum_margin_left = 0x7f070038;
        public static final int clearbass_scalenum_margin_right = 0x7f070021;
        public static final int clearbass_scalenum_width = 0x7f07001e;
        public static final int clearbass_seekbar_height = 0x7f07001d;
        public static final int clearbass_seekbar_max_width = 0x7f070037;
        public static final int clearbass_seekbar_padding_left = 0x7f07001b;
        public static final int clearbass_seekbar_padding_right = 0x7f07001a;
        public static final int clearbass_seekbar_width = 0x7f07001c;
        public static final int clearbass_slider_area_height = 0x7f070005;
        public static final int equalizer_area_height = 0x7f07003b;
        public static final int equalizer_area_width = 0x7f07003c;
        public static final int equalizer_freqnum_fontsize = 0x7f070016;
        public static final int equalizer_freqnum_height = 0x7f07000e;
        public static final int equalizer_freqnum_margin_top = 0x7f070015;
        public static final int equalizer_popup_level_fontsize = 0x7f070033;
        public static final int equalizer_popup_level_margin_left = 0x7f070017;
        public static final int equalizer_popup_level_margin_right = 0x7f070018;
        public static final int equalizer_scalenum_area_height = 0x7f070013;
        public static final int equalizer_scalenum_fontsize = 0x7f07000d;
        public static final int equalizer_scalenum_margin_right = 0x7f070014;
        public static final int equalizer_seekbar_height = 0x7f07000f;
        public static final int equalizer_seekbar_max_width = 0x7f070010;
        public static final int equalizer_seekbar_padding_bottom = 0x7f070012;
        public static final int equalizer_seekbar_padding_top = 0x7f070011;
        public static final int equalizer_z5_area_height = 0x7f070001;
        public static final int equalizer_z5_margin_left = 0x7f070002;
        public static final int equalizer_z5_margin_right = 0x7f070003;
        public static final int equalizer_z5_width = 0x7f070036;
        public static final int popup_level_margin_top = 0x7f070032;
        public static final int scalebar_area_height = 0x7f07002c;
        public static final int scalebar_center_line_height = 0x7f07002a;
        public static final int scalebar_height = 0x7f07002e;
        public static final int scalebar_line_height = 0x7f070029;
        public static final int scalebar_margin_bottom = 0x7f07003a;
        public static final int scalebar_margin_top = 0x7f07002b;
        public static final int scalebar_width = 0x7f07002d;
        public static final int setting_item_fontsize = 0x7f07000b;
        public static final int setting_item_padding_left = 0x7f07000c;
        public static final int settings_area_height = 0x7f070000;
        public static final int surround_preset_gallery_height = 0x7f070027;
        public static final int surround_preset_gallery_width = 0x7f070028;
        public static final int surround_preset_image_space = 0x7f070022;
        public static final int surround_preset_name_fontsize = 0x7f070024;
        public static final int surround_preset_name_margin_top = 0x7f070023;
        public static final int surround_preset_summary_fontsize = 0x7f070025;
        public static final int surround_preset_summary_margin_top = 0x7f070026;
    }

    public static final class drawable {
        public static final int actionbar_tab_bg = 0x7f020000;
        public static final int actionbar_tab_text_color = 0x7f020001;
        public static final int btn_check_buttonless_on = 0x7f020002;
        public static final int btn_checked_state = 0x7f020003;
        public static final int horizontal_progress = 0x7f020004;
        public static final int horizontal_thumb = 0x7f020005;
        public static final int horizontal_thumb_selector = 0x7f020006;
        public static final int music_actionbar_divider = 0x7f020007;
        public static final int music_actionbar_tab_selected = 0x7f020008;
        public static final int semc_list_focused_holo = 0x7f020009;
        public static final int semc_list_longpressed_holo = 0x7f02000a;
        public static final int semc_list_pressed_holo_light = 0x7f02000b;
        public static final int semc_list_selector_background_transition_holo_light = 0x7f02000c;
        public static final int semc_list_selector_disabled_holo_light = 0x7f02000d;
        public static final int sound_enhance_application_icn = 0x7f02000e;
        public static final int sound_enhance_clear_bass_gauge_bg_icn = 0x7f02000f;
        public static final int sound_enhance_clear_bass_logo_icn = 0x7f020010;
        public static final int sound_enhance_current_val_bg_icn = 0x7f020011;
        public static final int sound_enhance_dialog_full_holo_semi_dark = 0x7f020012;
        public static final int sound_enhance_equalizer_bg_icn = 0x7f020013;
        public static final int sound_enhance_horizontal_runnel_icn = 0x7f020014;
        public static final int sound_enhance_horizontal_slider_focused_icn = 0x7f020015;
        public static final int sound_enhance_horizontal_slider_focused_selected_icn = 0x7f020016;
        public static final int sound_enhance_horizontal_slider_icn = 0x7f020017;
        public static final int sound_enhance_horizontal_slider_pressed_icn = 0x7f020018;
        public static final int sound_enhance_horizontal_slider_transparent_icn = 0x7f020019;
        public static final int sound_enhance_pull_down_bg_icn = 0x7f02001a;
        public static final int sound_enhance_pull_down_button_focused_icn = 0x7f02001b;
        public static final int sound_enhance_pull_down_button_icn = 0x7f02001c;
        public static final int sound_enhance_pull_down_button_pressed_icn = 0x7f02001d;
        public static final int sound_enhance_pull_down_button_pressed_transparent_icn = 0x7f02001e;
        public static final int sound_enhance_pull_down_button_transparent_icn = 0x7f02001f;
        public static final int sound_enhance_settings_bg_icn = 0x7f020020;
        public static final int sound_enhance_surround_club_icn = 0x7f020021;
        public static final int sound_enhance_surround_concert_hall_icn = 0x7f020022;
        public static final int sound_enhance_surround_focused_icn = 0x7f020023;
        public static final int sound_enhance_surround_illustration = 0x7f020024;
        public static final int sound_enhance_surround_off_icn = 0x7f020025;
        public static final int sound_enhance_surround_pressed_icn = 0x7f020026;
        public static final int sound_enhance_surround_pressed_not_select_icn = 0x7f020027;
        public static final int sound_enhance_surround_pressed_select_icn = 0x7f020028;
        public static final int sound_enhance_surround_selected_icn = 0x7f020029;
        public static final int sound_enhance_surround_studio_icn = 0x7f02002a;
        public static final int sound_enhance_vertical_runnel_icn = 0x7f02002b;
        public static final int sound_enhance_vertical_slider_focused_icn = 0x7f02002c;
        public static final int sound_enhance_vertical_slider_focused_selected_icn = 0x7f02002d;
        public static final int sound_enhance_vertical_slider_icn = 0x7f02002e;
        public static final int sound_enhance_vertical_slider_pressed_icn = 0x7f02002f;
        public static final int sound_enhance_vertical_slider_transparent_icn = 0x7f020030;
        public static final int spinner_background = 0x7f020031;
        public static final int spinner_selector = 0x7f020032;
        public static final int spinner_transparent_selector = 0x7f020033;
        public static final int surround_background = 0x7f020034;
        public static final int vertical_progress = 0x7f020035;
        public static final int vertical_thumb = 0x7f020036;
        public static final int vertical_thumb_selector = 0x7f020037;
    }

    public static final class id {
        public static final int band_freq = 0x7f0b0033;
        public static final int clearbass_area = 0x7f0b0000;
        public static final int clearbass_component_area = 0x7f0b0003;
        public static final int clearbass_icon = 0x7f0b0004;
        public static final int clearbass_icon_area = 0x7f0b001c;
        public static final int clearbass_popup_area = 0x7f0b0015;
        public static final int clearbass_popup_vertical_area = 0x7f0b0016;
        public static final int clearbass_scale_bar = 0x7f0b0002;
        public static final int clearbass_scale_bar_area = 0x7f0b0007;
        public static final int clearbass_scale_num = 0x7f0b0006;
        public static final int clearbass_scale_num_area = 0x7f0b0005;
        public static final int clearbass_scalebar_area = 0x7f0b0001;
        public static final int clearbass_seekbar_area = 0x7f0b001d;
        public static final int clearbass_slider_area = 0x7f0b0008;
        public static final int cur_preset_name = 0x7f0b000c;
        public static final int done_panel = 0x7f0b001f;
        public static final int dummy_textview = 0x7f0b0023;
        public static final int equalizer = 0x7f0b0029;
        public static final int equalizer_0_component = 0x7f0b0010;
        public static final int equalizer_0_popup_area = 0x7f0b0017;
        public static final int equalizer_1_component = 0x7f0b0011;
        public static final int equalizer_1_popup_area = 0x7f0b0018;
        public static final int equalizer_2_component = 0x7f0b0012;
        public static final int equalizer_2_popup_area = 0x7f0b0019;
        public static final int equalizer_3_component = 0x7f0b0013;
        public static final int equalizer_3_popup_area = 0x7f0b001a;
        public static final int equalizer_4_component = 0x7f0b0014;
        public static final int equalizer_4_popup_area = 0x7f0b001b;
        public static final int equalizer_preset_cancel_button = 0x7f0b0020;
        public static final int equalizer_preset_ok_button = 0x7f0b0021;
        public static final int equalizer_scale_num = 0x7f0b000e;
        public static final int equalizer_scale_num_area = 0x7f0b001e;
        public static final int equalizer_scale_number_area = 0x7f0b000d;
        public static final int equalizer_z5_area = 0x7f0b000f;
        public static final int function = 0x7f0b0028;
        public static final int gallery = 0x7f0b002e;
        public static final int horizontal_slider = 0x7f0b0009;
        public static final int locale = 0x7f0b0022;
        public static final int more = 0x7f0b002a;
        public static final int pager_container = 0x7f0b002d;
        public static final int popup_band_level = 0x7f0b0024;
        public static final int scale_bar = 0x7f0b0035;
        public static final int scale_bar_runnel = 0x7f0b0034;
        public static final int scalenum_0 = 0x7f0b0026;
        public static final int scalenum_lowerlimit = 0x7f0b0025;
        public static final int scalenum_upperlimit = 0x7f0b0027;
        public static final int selector_done_panel = 0x7f0b002c;
        public static final int settings_area = 0x7f0b000b;
        public static final int sound_settings_confirm = 0x7f0b0037;
        public static final int surround_description = 0x7f0b0030;
        public static final int surround_selector_imageview = 0x7f0b002b;
        public static final int surround_textview = 0x7f0b002f;
        public static final int surrround_cancel_button = 0x7f0b0031;
        public static final int surrround_ok_button = 0x7f0b0032;
        public static final int vertical_slider = 0x7f0b000a;
        public static final int video_settings = 0x7f0b0036;
    }

    public static final class integer {
        public static final int equalizer_popup_adjust_x = 0x7f080000;
    }

    public static final class layout {
        public static final int equalizer = 0x7f030000;
        public static final int equalizer_preset_picker = 0x7f030001;
        public static final int equalizer_preset_picker_item = 0x7f030002;
        public static final int horizontalsliderpopuplevel = 0x7f030003;
        public static final int horizontalsliderscalebar = 0x7f030004;
        public static final int horizontalsliderscalenum = 0x7f030005;
        public static final int soundenhancement = 0x7f030006;
        public static final int surround_selector_item = 0x7f030007;
        public static final int surround_selector_view = 0x7f030008;
        public static final int verticalslidercomponent = 0x7f030009;
        public static final int verticalsliderpopuplevel = 0x7f03000a;
        public static final int verticalsliderscalebar = 0x7f03000b;
        public static final int verticalsliderscalenum = 0x7f03000c;
        public static final int videosetting = 0x7f03000d;
    }

    public static final class string {
        public static final int empty_string = 0x7f09003a;
        public static final int sound_enhance_gauge_value_m10_txt = 0x7f090050;
        public static final int sound_enhance_gauge_value_m1_txt = 0x7f090047;
        public static final int sound_enhance_gauge_value_m2_txt = 0x7f090048;
        public static final int sound_enhance_gauge_value_m3_txt = 0x7f090049;
        public static final int sound_enhance_gauge_value_m4_txt = 0x7f09004a;
        public static final int sound_enhance_gauge_value_m5_txt = 0x7f09004b;
        public static final int sound_enhance_gauge_value_m6_txt = 0x7f09004c;
        public static final int sound_enhance_gauge_value_m7_txt = 0x7f09004d;
        public static final int sound_enhance_gauge_value_m8_txt = 0x7f09004e;
        public static final int sound_enhance_gauge_value_m9_txt = 0x7f09004f;
        public static final int sound_enhance_gauge_value_p10_txt = 0x7f09003c;
        public static final int sound_enhance_gauge_value_p1_txt = 0x7f090045;
        public static final int sound_enhance_gauge_value_p2_txt = 0x7f090044;
        public static final int sound_enhance_gauge_value_p3_txt = 0x7f090043;
        public static final int sound_enhance_gauge_value_p4_txt = 0x7f090042;
        public static final int sound_enhance_gauge_value_p5_txt = 0x7f090041;
        public static final int sound_enhance_gauge_value_p6_txt = 0x7f090040;
        public static final int sound_enhance_gauge_value_p7_txt = 0x7f09003f;
        public static final int sound_enhance_gauge_value_p8_txt = 0x7f09003e;
        public static final int sound_enhance_gauge_value_p9_txt = 0x7f09003d;
        public static final int sound_enhance_gauge_value_pm0_txt = 0x7f090046;
        public static final int sound_enhance_guide_swell_m10_txt = 0x7f090053;
        public static final int sound_enhance_guide_swell_p10_txt = 0x7f090051;
        public static final int sound_enhance_guide_swell_pm0_txt = 0x7f090052;
        public static final int sound_enhance_setting_xloud_txt = 0x7f09003b;
        public static final int sound_enhance_strings_accessibility_clear_bass_logo_txt = 0x7f090027;
        public static final int sound_enhance_strings_accessibility_clear_bass_txt = 0x7f090021;
        public static final int sound_enhance_strings_accessibility_freq_0_4_txt = 0x7f090022;
        public static final int sound_enhance_strings_accessibility_freq_16_txt = 0x7f090026;
        public static final int sound_enhance_strings_accessibility_freq_1_0_txt = 0x7f090023;
        public static final int sound_enhance_strings_accessibility_freq_2_5_txt = 0x7f090024;
        public static final int sound_enhance_strings_accessibility_freq_6_3_txt = 0x7f090025;
        public static final int sound_enhance_strings_app_name_txt = 0x7f090000;
        public static final int sound_enhance_strings_error_not_available_by_prio_txt = 0x7f090011;
        public static final int sound_enhance_strings_error_not_available_txt = 0x7f090010;
        public static final int sound_enhance_strings_for_headphone_setting_txt = 0x7f09001f;
        public static final int sound_enhance_strings_guide_freq_0_4_txt = 0x7f09000b;
        public static final int sound_enhance_strings_guide_freq_16_txt = 0x7f09000f;
        public static final int sound_enhance_strings_guide_freq_1_0_txt = 0x7f09000c;
        public static final int sound_enhance_strings_guide_freq_2_5_txt = 0x7f09000d;
        public static final int sound_enhance_strings_guide_freq_6_3_txt = 0x7f09000e;
        public static final int sound_enhance_strings_setting_clear_phase_desc_txt = 0x7f090032;
        public static final int sound_enhance_strings_setting_clear_phase_desc_with_variable_txt = 0x7f090035;
        public static final int sound_enhance_strings_setting_clear_phase_txt = 0x7f090054;
        public static final int sound_enhance_strings_setting_clear_stereo_desc_txt = 0x7f090031;
        public static final int sound_enhance_strings_setting_clear_stereo_txt = 0x7f09002e;
        public static final int sound_enhance_strings_setting_dynamic_normalizer_desc_txt = 0x7f090033;
        public static final int sound_enhance_strings_setting_dynamic_normalizer_txt = 0x7f090030;
        public static final int sound_enhance_strings_setting_manual_txt = 0x7f09000a;
        public static final int sound_enhance_strings_setting_preset_bass_boost_txt = 0x7f090008;
        public static final int sound_enhance_strings_setting_preset_easy_listening_txt = 0x7f090007;
        public static final int sound_enhance_strings_setting_preset_heavy_txt = 0x7f090002;
        public static final int sound_enhance_strings_setting_preset_jazz_txt = 0x7f090004;
        public static final int sound_enhance_strings_setting_preset_off_txt = 0x7f090001;
        public static final int sound_enhance_strings_setting_preset_pops_txt = 0x7f090003;
        public static final int sound_enhance_strings_setting_preset_soul_txt = 0x7f090006;
        public static final int sound_enhance_strings_setting_preset_treble_boost_txt = 0x7f090009;
        public static final int sound_enhance_strings_setting_preset_txt = 0x7f090028;
        public static final int sound_enhance_strings_setting_preset_unique_txt = 0x7f090005;
        public static final int sound_enhance_strings_setting_s_force3d_desc_txt = 0x7f090038;
        public static final int sound_enhance_strings_setting_s_force3d_txt = 0x7f090055;
        public static final int sound_enhance_strings_setting_surround_club_desc_txt = 0x7f09001c;
        public static final int sound_enhance_strings_setting_surround_club_txt = 0x7f090016;
        public static final int sound_enhance_strings_setting_surround_concert_hall_desc_txt = 0x7f09001d;
        public static final int sound_enhance_strings_setting_surround_concert_hall_txt = 0x7f090017;
        public static final int sound_enhance_strings_setting_surround_off_desc_txt = 0x7f090020;
        public static final int sound_enhance_strings_setting_surround_off_txt = 0x7f090014;
        public static final int sound_enhance_strings_setting_surround_studio_desc_txt = 0x7f09001b;
        public static final int sound_enhance_strings_setting_surround_studio_txt = 0x7f090015;
        public static final int sound_enhance_strings_setting_surround_txt = 0x7f090018;
        public static final int sound_enhance_strings_setting_title_common_settings_txt = 0x7f09002f;
        public static final int sound_enhance_strings_setting_title_surround_txt = 0x7f09001a;
        public static final int sound_enhance_strings_setting_title_xloud_txt = 0x7f090019;
        public static final int sound_enhance_strings_setting_user_defined_1_txt = 0x7f09002c;
        public static final int sound_enhance_strings_setting_user_defined_2_txt = 0x7f09002d;
        public static final int sound_enhance_strings_setting_virtual_surround_txt = 0x7f09002a;
        public static final int sound_enhance_strings_setting_xloud_desc_txt = 0x7f09001e;
        public static final int sound_enhance_strings_setting_xloud_desc_with_variable_txt = 0x7f090036;
        public static final int sound_enhance_strings_settings_virtual_surround_desc_txt = 0x7f09002b;
        public static final int sound_enhance_strings_sound_settings_txt = 0x7f090029;
        public static final int sound_enhance_strings_tab_equalizer_txt = 0x7f090012;
        public static final int sound_enhance_strings_tab_more_txt = 0x7f090013;
        public static final int sound_enhance_strings_tab_settings_txt = 0x7f090034;
        public static final int sound_enhance_strings_toast_clear_audio_plus_on_txt = 0x7f090037;
        public static final int sound_enhance_strings_toast_not_configurable_by_condition_txt = 0x7f090039;
    }

    public static final class style {
        public static final int ApplicationTheme = 0x7f0a0003;
        public static final int CustomActionBarTabBarStyle = 0x7f0a0002;
        public static final int CustomActionBarTabStyle = 0x7f0a0000;
        public static final int CustomActionBarTabTextStyle = 0x7f0a0001;
        public static final int SurroundTheme = 0x7f0a0004;
        public static final int VideoSettingTheme = 0x7f0a0005;
    }

    public static final class styleable {
        public static final int ProgressBar_android_indeterminate = 5;
        public static final int ProgressBar_android_indeterminateBehavior = 10;
        public static final int ProgressBar_android_indeterminateDrawable = 7;
        public static final int ProgressBar_android_indeterminateDuration = 9;
        public static final int ProgressBar_android_indeterminateOnly = 6;
        public static final int ProgressBar_android_interpolator = 13;
        public static final int ProgressBar_android_max = 2;
        public static final int ProgressBar_android_maxHeight = 1;
        public static final int ProgressBar_android_maxWidth = 0;
        public static final int ProgressBar_android_minHeight = 12;
        public static final int ProgressBar_android_minWidth = 11;
        public static final int ProgressBar_android_progress = 3;
        public static final int ProgressBar_android_progressDrawable = 8;
        public static final int ProgressBar_android_secondaryProgress = 4;
        public static final int[] ProgressBar = { android.R.attr.maxWidth, android.R.attr.maxHeight, android.R.attr.max, android.R.attr.progress, android.R.attr.secondaryProgress, android.R.attr.indeterminate, android.R.attr.indeterminateOnly, android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable, android.R.attr.indeterminateDuration, android.R.attr.indeterminateBehavior, android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.interpolator };
        public static final int SeekBar_android_thumb = 0;
        public static final int SeekBar_android_thumbOffset = 1;
        public static final int[] SeekBar = { android.R.attr.thumb, android.R.attr.thumbOffset };
        public static final int Theme_android_disabledAlpha = 0;
        public static final int[] Theme = { android.R.attr.disabledAlpha };
    }

    public static final class xml {
        public static final int category_common = 0x7f040000;
        public static final int category_headphone = 0x7f040001;
        public static final int category_speaker = 0x7f040002;
        public static final int checkbox_clear_phase = 0x7f040003;
        public static final int checkbox_clear_stereo = 0x7f040004;
        public static final int checkbox_dynamic_normalizer = 0x7f040005;
        public static final int checkbox_s_force_surround = 0x7f040006;
        public static final int checkbox_surround = 0x7f040007;
        public static final int checkbox_xloud = 0x7f040008;
        public static final int screen_surround_settings = 0x7f040009;
    }
}
