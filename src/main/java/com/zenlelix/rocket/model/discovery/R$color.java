/*
 * Declares a non-instantiable table of 325 named int constants whose values are all distinct and
 * lie between 0x7f060000 and 0x7f06014b. Values rise strictly in declaration order while the names
 * run in ASCII order, so names that start with an uppercase letter, such as GB_White, come before
 * names that start with a lowercase letter, such as abc_tint_default. The class has no methods
 * that read or change these values. All but one field are compile-time constants fixed where they
 * are declared. GB_Primary_TapBlue is declared blank and gets its value in the static initializer
 * at the end, which is the only state the class sets at run time.
 */
package com.zenlelix.rocket.model.discovery;

/**
 * The class is final and has only a private constructor, so it can be neither subclassed nor
 * instantiated. Every member is a static final int, read as a plain field such as R$color.white.
 */
public final class R$color {
    /**
     * Black_40 holds the lowest value, 0x7f060000, and each later declaration is higher than the
     * one before it. The initializer is a constant expression, so the Java compiler copies
     * 0x7f060000 into any class that reads Black_40. Changing this number therefore has no effect
     * on classes that were already compiled until they are rebuilt.
     */
    public static final int Black_40 = 0x7f060000;
    public static final int GB_Background_90 = 0x7f060001;
    /**
     * GB_Backround sorts after GB_Background_90 because the two names first differ at their fifth
     * character, and g (0x67) comes before r (0x72). Renaming it could move it out of the name
     * order that the values follow.
     */
    public static final int GB_Backround = 0x7f060002;
    public static final int GB_Black = 0x7f060003;
    public static final int GB_Blue_Highlight = 0x7f060004;
    public static final int GB_Blue_Highlight_12 = 0x7f060005;
    public static final int GB_Blue_Highlight_20 = 0x7f060006;
    public static final int GB_Extension_ButtonLabel_White = 0x7f060007;
    public static final int GB_Extension_Divider_Gray = 0x7f060008;
    public static final int GB_Extension_ShadowBackground_White_2 = 0x7f060009;
    public static final int GB_Gray_03 = 0x7f06000a;
    public static final int GB_Gray_04 = 0x7f06000b;
    public static final int GB_Gray_06 = 0x7f06000c;
    public static final int GB_Gray_08 = 0x7f06000d;
    public static final int GB_Mask_Black_12 = 0x7f06000e;
    public static final int GB_Mask_Black_40 = 0x7f06000f;
    public static final int GB_Popup = 0x7f060010;
    public static final int GB_Primary_Red = 0x7f060011;
    /**
     * This field has no initializer. Java allows that for a static final field only if a static
     * initializer assigns it exactly once, which the block at the end of the class does. Without
     * that assignment the class would not compile.
     */
    public static final int GB_Primary_TapBlue;
    /**
     * The declared values skip 0x7f060012 here. That value goes to GB_Primary_TapBlue through the
     * static block, so once the class is initialized the run 0x7f060011, 0x7f060012, 0x7f060013
     * has no break.
     */
    public static final int GB_Primary_TapBlue_06 = 0x7f060013;
    public static final int GB_Primary_TapBlue_20 = 0x7f060014;
    public static final int GB_Primary_TapBlue_Gradient_End = 0x7f060015;
    public static final int GB_Primary_TapBlue_Gradient_Start = 0x7f060016;
    public static final int GB_Toast_Black_85 = 0x7f060017;
    public static final int GB_White = 0x7f060018;
    /**
     * From here on, names begin with a lowercase letter. In ASCII, a (0x61) is greater than Z
     * (0x5a), so these names sort after every uppercase-led name above. The values keep rising:
     * GB_White is 0x7f060018 and this field is 0x7f060019.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f060019;
    public static final int abc_background_cache_hint_selector_material_light = 0x7f06001a;
    public static final int abc_btn_colored_borderless_text_material = 0x7f06001b;
    public static final int abc_btn_colored_text_material = 0x7f06001c;
    public static final int abc_color_highlight_material = 0x7f06001d;
    public static final int abc_decor_view_status_guard = 0x7f06001e;
    public static final int abc_decor_view_status_guard_light = 0x7f06001f;
    public static final int abc_hint_foreground_material_dark = 0x7f060020;
    public static final int abc_hint_foreground_material_light = 0x7f060021;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f060022;
    public static final int abc_primary_text_disable_only_material_light = 0x7f060023;
    public static final int abc_primary_text_material_dark = 0x7f060024;
    public static final int abc_primary_text_material_light = 0x7f060025;
    public static final int abc_search_url_text = 0x7f060026;
    public static final int abc_search_url_text_normal = 0x7f060027;
    public static final int abc_search_url_text_pressed = 0x7f060028;
    public static final int abc_search_url_text_selected = 0x7f060029;
    public static final int abc_secondary_text_material_dark = 0x7f06002a;
    public static final int abc_secondary_text_material_light = 0x7f06002b;
    public static final int abc_tint_btn_checkable = 0x7f06002c;
    public static final int abc_tint_default = 0x7f06002d;
    public static final int abc_tint_edittext = 0x7f06002e;
    public static final int abc_tint_seek_thumb = 0x7f06002f;
    public static final int abc_tint_spinner = 0x7f060030;
    public static final int abc_tint_switch_track = 0x7f060031;
    /**
     * Each _dark and _light pair sits side by side with the _dark name first, since d comes before
     * l, and the two values differ by exactly one: here 0x7f060032 and 0x7f060033.
     */
    public static final int accent_material_dark = 0x7f060032;
    public static final int accent_material_light = 0x7f060033;
    public static final int androidx_core_ripple_material_light = 0x7f060034;
    public static final int androidx_core_secondary_text_default_material_light = 0x7f060035;
    public static final int background_floating_material_dark = 0x7f060036;
    public static final int background_floating_material_light = 0x7f060037;
    public static final int background_material_dark = 0x7f060038;
    public static final int background_material_light = 0x7f060039;
    public static final int black = 0x7f06003a;
    public static final int bright_foreground_disabled_material_dark = 0x7f06003b;
    public static final int bright_foreground_disabled_material_light = 0x7f06003c;
    public static final int bright_foreground_inverse_material_dark = 0x7f06003d;
    public static final int bright_foreground_inverse_material_light = 0x7f06003e;
    public static final int bright_foreground_material_dark = 0x7f06003f;
    public static final int bright_foreground_material_light = 0x7f060040;
    public static final int browser_actions_bg_grey = 0x7f060041;
    public static final int browser_actions_divider_color = 0x7f060042;
    public static final int browser_actions_text_color = 0x7f060043;
    public static final int browser_actions_title_color = 0x7f060044;
    public static final int button_material_dark = 0x7f060045;
    public static final int button_material_light = 0x7f060046;
    public static final int cardview_dark_background = 0x7f060047;
    public static final int cardview_light_background = 0x7f060048;
    public static final int cardview_shadow_end_color = 0x7f060049;
    public static final int cardview_shadow_start_color = 0x7f06004a;
    public static final int checkbox_themeable_attribute_color = 0x7f06004b;
    /**
     * colorAccent, colorPrimary and colorPrimaryDark sort before color_primary because uppercase A
     * and P (0x41, 0x50) are below the underscore (0x5f). So color_primary, at 0x7f06004f, follows
     * colorPrimaryDark rather than sitting next to colorPrimary.
     */
    public static final int colorAccent = 0x7f06004c;
    public static final int colorPrimary = 0x7f06004d;
    public static final int colorPrimaryDark = 0x7f06004e;
    public static final int color_primary = 0x7f06004f;
    /**
     * This button text group runs from 0x7f060050 to 0x7f06005a. A name that is a prefix of
     * another sorts first, so the bare _dark entry comes before its _default, _disabled, _focused
     * and _pressed variants. The _light group follows because d < l, and _tint comes last because
     * l < t.
     */
    public static final int common_google_signin_btn_text_dark = 0x7f060050;
    public static final int common_google_signin_btn_text_dark_default = 0x7f060051;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7f060052;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f060053;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7f060054;
    public static final int common_google_signin_btn_text_light = 0x7f060055;
    public static final int common_google_signin_btn_text_light_default = 0x7f060056;
    public static final int common_google_signin_btn_text_light_disabled = 0x7f060057;
    public static final int common_google_signin_btn_text_light_focused = 0x7f060058;
    public static final int common_google_signin_btn_text_light_pressed = 0x7f060059;
    public static final int common_google_signin_btn_tint = 0x7f06005a;
    public static final int design_bottom_navigation_shadow_color = 0x7f06005b;
    public static final int design_box_stroke_color = 0x7f06005c;
    /**
     * Every design_dark_default_color_ name comes before every design_default_color_ name: after
     * design_d, a (0x61) sorts before e (0x65). Both groups list the same thirteen roles in the
     * same order, so each design_default_ value is its dark counterpart plus 13. For example,
     * 0x7f06005d + 13 gives 0x7f06006a for the background entries.
     */
    public static final int design_dark_default_color_background = 0x7f06005d;
    public static final int design_dark_default_color_error = 0x7f06005e;
    public static final int design_dark_default_color_on_background = 0x7f06005f;
    public static final int design_dark_default_color_on_error = 0x7f060060;
    public static final int design_dark_default_color_on_primary = 0x7f060061;
    public static final int design_dark_default_color_on_secondary = 0x7f060062;
    public static final int design_dark_default_color_on_surface = 0x7f060063;
    public static final int design_dark_default_color_primary = 0x7f060064;
    public static final int design_dark_default_color_primary_dark = 0x7f060065;
    public static final int design_dark_default_color_primary_variant = 0x7f060066;
    public static final int design_dark_default_color_secondary = 0x7f060067;
    public static final int design_dark_default_color_secondary_variant = 0x7f060068;
    public static final int design_dark_default_color_surface = 0x7f060069;
    public static final int design_default_color_background = 0x7f06006a;
    public static final int design_default_color_error = 0x7f06006b;
    public static final int design_default_color_on_background = 0x7f06006c;
    public static final int design_default_color_on_error = 0x7f06006d;
    public static final int design_default_color_on_primary = 0x7f06006e;
    public static final int design_default_color_on_secondary = 0x7f06006f;
    public static final int design_default_color_on_surface = 0x7f060070;
    public static final int design_default_color_primary = 0x7f060071;
    public static final int design_default_color_primary_dark = 0x7f060072;
    public static final int design_default_color_primary_variant = 0x7f060073;
    public static final int design_default_color_secondary = 0x7f060074;
    public static final int design_default_color_secondary_variant = 0x7f060075;
    public static final int design_default_color_surface = 0x7f060076;
    public static final int design_error = 0x7f060077;
    public static final int design_fab_shadow_end_color = 0x7f060078;
    public static final int design_fab_shadow_mid_color = 0x7f060079;
    public static final int design_fab_shadow_start_color = 0x7f06007a;
    public static final int design_fab_stroke_end_inner_color = 0x7f06007b;
    public static final int design_fab_stroke_end_outer_color = 0x7f06007c;
    public static final int design_fab_stroke_top_inner_color = 0x7f06007d;
    public static final int design_fab_stroke_top_outer_color = 0x7f06007e;
    public static final int design_icon_tint = 0x7f06007f;
    public static final int design_snackbar_background_color = 0x7f060080;
    public static final int dialog_content_color = 0x7f060081;
    public static final int dialog_title_color = 0x7f060082;
    public static final int dim_foreground_disabled_material_dark = 0x7f060083;
    public static final int dim_foreground_disabled_material_light = 0x7f060084;
    public static final int dim_foreground_material_dark = 0x7f060085;
    public static final int dim_foreground_material_light = 0x7f060086;
    /**
     * divider_color ends an unbroken run at 0x7f060087, and the next field jumps to 0x7f06008b. No
     * field here takes 0x7f060088 through 0x7f06008a, so a field's value can't be worked out by
     * counting declarations from Black_40.
     */
    public static final int divider_color = 0x7f060087;
    /**
     * The values resume at 0x7f06008b. From here each value is three more than its position in the
     * list would give: this is the 137th field, which would be 0x7f060088 by count. The later
     * jumps raise that offset to four and then to seven.
     */
    public static final int error_color_material_dark = 0x7f06008b;
    public static final int error_color_material_light = 0x7f06008c;
    public static final int foreground_material_dark = 0x7f06008d;
    public static final int foreground_material_light = 0x7f06008e;
    /**
     * foreground_material_light is 0x7f06008e and this field is 0x7f060090, so no field in this
     * table holds 0x7f06008f.
     */
    public static final int highlighted_text_material_dark = 0x7f060090;
    public static final int highlighted_text_material_light = 0x7f060091;
    public static final int material_blue_grey_800 = 0x7f060092;
    public static final int material_blue_grey_900 = 0x7f060093;
    public static final int material_blue_grey_950 = 0x7f060094;
    public static final int material_cursor_color = 0x7f060095;
    public static final int material_deep_teal_200 = 0x7f060096;
    public static final int material_deep_teal_500 = 0x7f060097;
    /**
     * Grey names compare as text, not as numbers. material_grey_100, material_grey_300 and
     * material_grey_50 come in that order because their first differing characters are 1 < 3 < 5.
     * As a result, material_grey_50 gets the higher value, 0x7f06009a, despite its smaller suffix.
     */
    public static final int material_grey_100 = 0x7f060098;
    public static final int material_grey_300 = 0x7f060099;
    public static final int material_grey_50 = 0x7f06009a;
    public static final int material_grey_600 = 0x7f06009b;
    public static final int material_grey_800 = 0x7f06009c;
    public static final int material_grey_850 = 0x7f06009d;
    public static final int material_grey_900 = 0x7f06009e;
    public static final int material_on_background_disabled = 0x7f06009f;
    public static final int material_on_background_emphasis_high_type = 0x7f0600a0;
    public static final int material_on_background_emphasis_medium = 0x7f0600a1;
    public static final int material_on_primary_disabled = 0x7f0600a2;
    public static final int material_on_primary_emphasis_high_type = 0x7f0600a3;
    public static final int material_on_primary_emphasis_medium = 0x7f0600a4;
    public static final int material_on_surface_disabled = 0x7f0600a5;
    public static final int material_on_surface_emphasis_high_type = 0x7f0600a6;
    public static final int material_on_surface_emphasis_medium = 0x7f0600a7;
    public static final int material_on_surface_stroke = 0x7f0600a8;
    public static final int material_slider_active_tick_marks_color = 0x7f0600a9;
    public static final int material_slider_active_track_color = 0x7f0600aa;
    public static final int material_slider_halo_color = 0x7f0600ab;
    public static final int material_slider_inactive_tick_marks_color = 0x7f0600ac;
    public static final int material_slider_inactive_track_color = 0x7f0600ad;
    public static final int material_slider_thumb_color = 0x7f0600ae;
    public static final int material_timepicker_button_background = 0x7f0600af;
    public static final int material_timepicker_button_stroke = 0x7f0600b0;
    public static final int material_timepicker_clock_text_color = 0x7f0600b1;
    public static final int material_timepicker_clockface = 0x7f0600b2;
    public static final int material_timepicker_modebutton_tint = 0x7f0600b3;
    /**
     * The mtrl_ names take 0x7f0600b4 through 0x7f0600e6 in one unbroken run. That is 0xe6 - 0xb4
     * + 1 = 51 fields, one value each.
     */
    public static final int mtrl_bottom_nav_colored_item_tint = 0x7f0600b4;
    public static final int mtrl_bottom_nav_colored_ripple_color = 0x7f0600b5;
    public static final int mtrl_bottom_nav_item_tint = 0x7f0600b6;
    public static final int mtrl_bottom_nav_ripple_color = 0x7f0600b7;
    public static final int mtrl_btn_bg_color_selector = 0x7f0600b8;
    public static final int mtrl_btn_ripple_color = 0x7f0600b9;
    public static final int mtrl_btn_stroke_color_selector = 0x7f0600ba;
    public static final int mtrl_btn_text_btn_bg_color_selector = 0x7f0600bb;
    public static final int mtrl_btn_text_btn_ripple_color = 0x7f0600bc;
    public static final int mtrl_btn_text_color_disabled = 0x7f0600bd;
    public static final int mtrl_btn_text_color_selector = 0x7f0600be;
    public static final int mtrl_btn_transparent_bg_color = 0x7f0600bf;
    public static final int mtrl_calendar_item_stroke_color = 0x7f0600c0;
    public static final int mtrl_calendar_selected_range = 0x7f0600c1;
    public static final int mtrl_card_view_foreground = 0x7f0600c2;
    public static final int mtrl_card_view_ripple = 0x7f0600c3;
    public static final int mtrl_chip_background_color = 0x7f0600c4;
    public static final int mtrl_chip_close_icon_tint = 0x7f0600c5;
    public static final int mtrl_chip_surface_color = 0x7f0600c6;
    public static final int mtrl_chip_text_color = 0x7f0600c7;
    public static final int mtrl_choice_chip_background_color = 0x7f0600c8;
    public static final int mtrl_choice_chip_ripple_color = 0x7f0600c9;
    public static final int mtrl_choice_chip_text_color = 0x7f0600ca;
    public static final int mtrl_error = 0x7f0600cb;
    public static final int mtrl_fab_bg_color_selector = 0x7f0600cc;
    public static final int mtrl_fab_icon_text_color_selector = 0x7f0600cd;
    public static final int mtrl_fab_ripple_color = 0x7f0600ce;
    public static final int mtrl_filled_background_color = 0x7f0600cf;
    public static final int mtrl_filled_icon_tint = 0x7f0600d0;
    public static final int mtrl_filled_stroke_color = 0x7f0600d1;
    public static final int mtrl_indicator_text_color = 0x7f0600d2;
    public static final int mtrl_navigation_item_background_color = 0x7f0600d3;
    public static final int mtrl_navigation_item_icon_tint = 0x7f0600d4;
    public static final int mtrl_navigation_item_text_color = 0x7f0600d5;
    public static final int mtrl_on_primary_text_btn_text_color_selector = 0x7f0600d6;
    public static final int mtrl_on_surface_ripple_color = 0x7f0600d7;
    public static final int mtrl_outlined_icon_tint = 0x7f0600d8;
    public static final int mtrl_outlined_stroke_color = 0x7f0600d9;
    public static final int mtrl_popupmenu_overlay_color = 0x7f0600da;
    public static final int mtrl_scrim_color = 0x7f0600db;
    public static final int mtrl_tabs_colored_ripple_color = 0x7f0600dc;
    public static final int mtrl_tabs_icon_color_selector = 0x7f0600dd;
    public static final int mtrl_tabs_icon_color_selector_colored = 0x7f0600de;
    public static final int mtrl_tabs_legacy_text_color_selector = 0x7f0600df;
    public static final int mtrl_tabs_ripple_color = 0x7f0600e0;
    public static final int mtrl_text_btn_text_color_selector = 0x7f0600e1;
    public static final int mtrl_textinput_default_box_stroke_color = 0x7f0600e2;
    public static final int mtrl_textinput_disabled_color = 0x7f0600e3;
    public static final int mtrl_textinput_filled_box_default_background_color = 0x7f0600e4;
    public static final int mtrl_textinput_focused_box_stroke_color = 0x7f0600e5;
    public static final int mtrl_textinput_hovered_box_stroke_color = 0x7f0600e6;
    public static final int nav_divide_color = 0x7f0600e7;
    public static final int notificationIcon = 0x7f0600e8;
    public static final int notification_action_color_filter = 0x7f0600e9;
    public static final int notification_icon_bg_color = 0x7f0600ea;
    public static final int notification_material_background_media_default_color = 0x7f0600eb;
    /**
     * primary_dark_material_dark and primary_dark_material_light come before primary_material_dark
     * because after primary_ the letter d sorts before m. Each _dark and _light pair still differs
     * by one, here 0x7f0600ec and 0x7f0600ed.
     */
    public static final int primary_dark_material_dark = 0x7f0600ec;
    public static final int primary_dark_material_light = 0x7f0600ed;
    public static final int primary_material_dark = 0x7f0600ee;
    public static final int primary_material_light = 0x7f0600ef;
    public static final int primary_press_color = 0x7f0600f0;
    public static final int primary_text_default_material_dark = 0x7f0600f1;
    public static final int primary_text_default_material_light = 0x7f0600f2;
    public static final int primary_text_disabled_material_dark = 0x7f0600f3;
    public static final int primary_text_disabled_material_light = 0x7f0600f4;
    public static final int radiobutton_themeable_attribute_color = 0x7f0600f5;
    public static final int ripple_material_dark = 0x7f0600f6;
    public static final int ripple_material_light = 0x7f0600f7;
    public static final int secondary_text_default_material_dark = 0x7f0600f8;
    public static final int secondary_text_default_material_light = 0x7f0600f9;
    public static final int secondary_text_disabled_material_dark = 0x7f0600fa;
    public static final int secondary_text_disabled_material_light = 0x7f0600fb;
    public static final int shadow_color = 0x7f0600fc;
    public static final int switch_thumb_disabled_material_dark = 0x7f0600fd;
    public static final int switch_thumb_disabled_material_light = 0x7f0600fe;
    public static final int switch_thumb_material_dark = 0x7f0600ff;
    public static final int switch_thumb_material_light = 0x7f060100;
    public static final int switch_thumb_normal_material_dark = 0x7f060101;
    public static final int switch_thumb_normal_material_light = 0x7f060102;
    public static final int tap_error = 0x7f060103;
    /**
     * The test_ names get ordinary values in the same sequence, 0x7f060104 and 0x7f060105. Their
     * type and modifiers are the same as every other field's.
     */
    public static final int test_mtrl_calendar_day = 0x7f060104;
    public static final int test_mtrl_calendar_day_selected = 0x7f060105;
    public static final int tooltip_background_dark = 0x7f060106;
    public static final int tooltip_background_light = 0x7f060107;
    /**
     * transparent, at 0x7f060108, ends the middle run, and the next field starts at 0x7f06010c. No
     * field here holds 0x7f060109 through 0x7f06010b, which raises the offset from position to
     * value to seven.
     */
    public static final int transparent = 0x7f060108;
    /**
     * The v2_ names start at 0x7f06010c and sort after transparent because v (0x76) comes after t
     * (0x74).
     */
    public static final int v2_common_bg_card_color = 0x7f06010c;
    public static final int v2_common_bg_primary_color = 0x7f06010d;
    public static final int v2_common_content_color = 0x7f06010e;
    public static final int v2_common_content_color_weak = 0x7f06010f;
    public static final int v2_common_content_color_weak2 = 0x7f060110;
    public static final int v2_common_divide_color = 0x7f060111;
    public static final int v2_common_tab_line_color = 0x7f060112;
    public static final int v2_common_title_color = 0x7f060113;
    public static final int v2_common_title_color_weak = 0x7f060114;
    public static final int v2_common_tool_bar = 0x7f060115;
    public static final int v2_common_top_tab_bg = 0x7f060116;
    public static final int v2_home_bottom_bar = 0x7f060117;
    public static final int v2_home_rank_tag_bg = 0x7f060118;
    public static final int v2_home_tab_count_color_unselected = 0x7f060119;
    public static final int v2_input_not_complete = 0x7f06011a;
    public static final int v2_login_area_code = 0x7f06011b;
    public static final int v2_login_area_number_split_line_color = 0x7f06011c;
    public static final int v2_login_captcha_bg_color = 0x7f06011d;
    public static final int v2_login_captcha_send_again_txt = 0x7f06011e;
    public static final int v2_login_captcha_send_hint = 0x7f06011f;
    public static final int v2_login_captcha_send_title = 0x7f060120;
    public static final int v2_login_card_color = 0x7f060121;
    public static final int v2_login_delete_color = 0x7f060122;
    public static final int v2_login_input_bg = 0x7f060123;
    public static final int v2_login_input_line_color = 0x7f060124;
    public static final int v2_login_tap_hint = 0x7f060125;
    public static final int v2_login_text_color_disable = 0x7f060126;
    public static final int v2_login_title = 0x7f060127;
    public static final int v2_login_title_third = 0x7f060128;
    public static final int v2_toolbar_title_color = 0x7f060129;
    /**
     * These grays use two-digit suffixes, so text order and number order agree. v3_common_gray_01
     * through v3_common_gray_08 take 0x7f06012a through 0x7f060131 in step, each one above the
     * last.
     */
    public static final int v3_common_gray_01 = 0x7f06012a;
    public static final int v3_common_gray_02 = 0x7f06012b;
    public static final int v3_common_gray_03 = 0x7f06012c;
    public static final int v3_common_gray_04 = 0x7f06012d;
    public static final int v3_common_gray_05 = 0x7f06012e;
    public static final int v3_common_gray_06 = 0x7f06012f;
    public static final int v3_common_gray_07 = 0x7f060130;
    public static final int v3_common_gray_08 = 0x7f060131;
    public static final int v3_common_primary_black = 0x7f060132;
    public static final int v3_common_primary_blue_gardient_strong = 0x7f060133;
    public static final int v3_common_primary_blue_gardient_weak = 0x7f060134;
    /**
     * v3_common_primary_orange, at 0x7f060135, comes before the two longer names that start with
     * it, because a name sorts before any longer name it is a prefix of.
     * v3_common_primary_orange_light then follows those two, since g sorts before l.
     */
    public static final int v3_common_primary_orange = 0x7f060135;
    public static final int v3_common_primary_orange_gardient_strong = 0x7f060136;
    public static final int v3_common_primary_orange_gardient_weak = 0x7f060137;
    public static final int v3_common_primary_orange_light = 0x7f060138;
    public static final int v3_common_primary_red = 0x7f060139;
    public static final int v3_common_primary_tap_blue = 0x7f06013a;
    public static final int v3_common_primary_tap_blue_light = 0x7f06013b;
    public static final int v3_common_primary_white = 0x7f06013c;
    public static final int v3_common_primary_white_gardient_strong = 0x7f06013d;
    public static final int v3_common_primary_white_gardient_weak = 0x7f06013e;
    /**
     * In each tab count and tab title pair, _selected comes before _unselected because s < u, so
     * the two values differ by one: 0x7f06013f and 0x7f060140 here.
     */
    public static final int v3_common_tab_count_selected_color = 0x7f06013f;
    public static final int v3_common_tab_count_unselected_color = 0x7f060140;
    public static final int v3_common_tab_title_selected_color = 0x7f060141;
    public static final int v3_common_tab_title_unselected_color = 0x7f060142;
    public static final int v3_extension_background_gray = 0x7f060143;
    public static final int v3_extension_buttonlabel_white = 0x7f060144;
    public static final int v3_extension_card_shadow_color = 0x7f060145;
    public static final int v3_extension_components_black = 0x7f060146;
    public static final int v3_extension_components_gray = 0x7f060147;
    public static final int v3_extension_divider_gray = 0x7f060148;
    public static final int v3_extension_overlay_black = 0x7f060149;
    public static final int v3_extension_shadow_bg_white = 0x7f06014a;
    /**
     * white holds the highest value, 0x7f06014b, and sorts last because w is the greatest leading
     * letter in the list. The range 0x7f060000 to 0x7f06014b spans 332 values: 325 are held by
     * fields, and 3 + 1 + 3 fall in the jumps noted above.
     */
    public static final int white = 0x7f06014b;

    static {
        // GB_Primary_TapBlue is assigned here rather than where it is declared, so it is a blank
        // final and not a constant variable. Classes that read it load it from this class at run
        // time instead of having 0x7f060012 copied into them at compile time. It also cannot be
        // used as a switch case label or an annotation element value. Until this block runs during
        // class initialization, the field reads as 0.
        GB_Primary_TapBlue = 0x7f060012;
    }

    /**
     * The private constructor stops other classes from creating instances; without it, Java would
     * add a public no-argument constructor. Nothing in this class calls it.
     */
    private R$color() {
    }
}
