/*
 * Holds a fixed table of named int constants, one per color name, so other code can pass these ids
 * around by name instead of as bare numbers. There are no methods and no state beyond the
 * constants, and the class cannot be instantiated, so callers only ever read static fields. Each
 * field is a compile-time constant, so javac copies its value into every class that reads it;
 * changing a number here leaves already-compiled callers holding the old value until they are
 * rebuilt as well. Names run in ASCII order and the values rise with them, so the two orders agree
 * from the first entry to the last.
 */
package com.zenlelix.rocket.moudle.user;

/**
 * Being final with only a private constructor, the class has no subclasses and no instances, so
 * every use reads it as R$color.NAME. The 325 constants span 2131099648 to 2131099979, which is
 * 332 values, so seven values in that span have no name here. Every value is distinct, so any
 * group of these constants can serve as case labels in one switch without a duplicate-label
 * compile error.
 */
public final class R$color {
    /**
     * Smallest value in the table; each later constant equals this plus its position in the list,
     * e.g. GB_White, the 25th entry, is 2131099648 + 24 = 2131099672.
     */
    public static final int Black_40 = 2131099648;
    public static final int GB_Background_90 = 2131099649;
    /**
     * GB_Background_90 sorts before GB_Backround because at their first difference 'g' (103) is
     * below 'r' (114), which is why the two values are 649 and 650 and not the other way round.
     */
    public static final int GB_Backround = 2131099650;
    public static final int GB_Black = 2131099651;
    public static final int GB_Blue_Highlight = 2131099652;
    public static final int GB_Blue_Highlight_12 = 2131099653;
    public static final int GB_Blue_Highlight_20 = 2131099654;
    public static final int GB_Extension_ButtonLabel_White = 2131099655;
    public static final int GB_Extension_Divider_Gray = 2131099656;
    public static final int GB_Extension_ShadowBackground_White_2 = 2131099657;
    public static final int GB_Gray_03 = 2131099658;
    public static final int GB_Gray_04 = 2131099659;
    public static final int GB_Gray_06 = 2131099660;
    public static final int GB_Gray_08 = 2131099661;
    public static final int GB_Mask_Black_12 = 2131099662;
    public static final int GB_Mask_Black_40 = 2131099663;
    public static final int GB_Popup = 2131099664;
    public static final int GB_Primary_Red = 2131099665;
    public static final int GB_Primary_TapBlue = 2131099666;
    public static final int GB_Primary_TapBlue_06 = 2131099667;
    public static final int GB_Primary_TapBlue_20 = 2131099668;
    public static final int GB_Primary_TapBlue_Gradient_End = 2131099669;
    public static final int GB_Primary_TapBlue_Gradient_Start = 2131099670;
    public static final int GB_Toast_Black_85 = 2131099671;
    /**
     * Last name that starts with a capital letter, ending the run of uppercase-initial names that
     * began at Black_40.
     */
    public static final int GB_White = 2131099672;
    /**
     * Lowercase names start here because ASCII puts every uppercase letter before every lowercase
     * one; numbering simply continues, so this value is GB_White's 2131099672 plus one.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099673;
    public static final int abc_background_cache_hint_selector_material_light = 2131099674;
    public static final int abc_btn_colored_borderless_text_material = 2131099675;
    public static final int abc_btn_colored_text_material = 2131099676;
    public static final int abc_color_highlight_material = 2131099677;
    public static final int abc_decor_view_status_guard = 2131099678;
    public static final int abc_decor_view_status_guard_light = 2131099679;
    public static final int abc_hint_foreground_material_dark = 2131099680;
    public static final int abc_hint_foreground_material_light = 2131099681;
    public static final int abc_primary_text_disable_only_material_dark = 2131099682;
    public static final int abc_primary_text_disable_only_material_light = 2131099683;
    public static final int abc_primary_text_material_dark = 2131099684;
    public static final int abc_primary_text_material_light = 2131099685;
    public static final int abc_search_url_text = 2131099686;
    public static final int abc_search_url_text_normal = 2131099687;
    public static final int abc_search_url_text_pressed = 2131099688;
    public static final int abc_search_url_text_selected = 2131099689;
    public static final int abc_secondary_text_material_dark = 2131099690;
    public static final int abc_secondary_text_material_light = 2131099691;
    public static final int abc_tint_btn_checkable = 2131099692;
    public static final int abc_tint_default = 2131099693;
    public static final int abc_tint_edittext = 2131099694;
    public static final int abc_tint_seek_thumb = 2131099695;
    public static final int abc_tint_spinner = 2131099696;
    public static final int abc_tint_switch_track = 2131099697;
    public static final int accent_material_dark = 2131099698;
    public static final int accent_material_light = 2131099699;
    public static final int androidx_core_ripple_material_light = 2131099700;
    public static final int androidx_core_secondary_text_default_material_light = 2131099701;
    public static final int background_floating_material_dark = 2131099702;
    public static final int background_floating_material_light = 2131099703;
    public static final int background_material_dark = 2131099704;
    public static final int background_material_light = 2131099705;
    /**
     * Java names are case-sensitive, so black (2131099706) and Black_40 (2131099648) are separate
     * constants whose values sit 58 apart because uppercase and lowercase names sort into separate
     * runs.
     */
    public static final int black = 2131099706;
    public static final int bright_foreground_disabled_material_dark = 2131099707;
    public static final int bright_foreground_disabled_material_light = 2131099708;
    public static final int bright_foreground_inverse_material_dark = 2131099709;
    public static final int bright_foreground_inverse_material_light = 2131099710;
    public static final int bright_foreground_material_dark = 2131099711;
    public static final int bright_foreground_material_light = 2131099712;
    public static final int browser_actions_bg_grey = 2131099713;
    public static final int browser_actions_divider_color = 2131099714;
    public static final int browser_actions_text_color = 2131099715;
    public static final int browser_actions_title_color = 2131099716;
    public static final int button_material_dark = 2131099717;
    public static final int button_material_light = 2131099718;
    public static final int cardview_dark_background = 2131099719;
    public static final int cardview_light_background = 2131099720;
    public static final int cardview_shadow_end_color = 2131099721;
    public static final int cardview_shadow_start_color = 2131099722;
    public static final int checkbox_themeable_attribute_color = 2131099723;
    /**
     * colorAccent, colorPrimary and colorPrimaryDark sort before color_primary since 'A' (65) and
     * 'P' (80) are both below '_' (95); their values 2131099724 to 2131099727 follow that same
     * order.
     */
    public static final int colorAccent = 2131099724;
    public static final int colorPrimary = 2131099725;
    public static final int colorPrimaryDark = 2131099726;
    public static final int color_primary = 2131099727;
    /**
     * The ten text entries and the tint entry in this group take eleven consecutive values,
     * 2131099728 to 2131099738, so no value is skipped inside the block.
     */
    public static final int common_google_signin_btn_text_dark = 2131099728;
    public static final int common_google_signin_btn_text_dark_default = 2131099729;
    public static final int common_google_signin_btn_text_dark_disabled = 2131099730;
    public static final int common_google_signin_btn_text_dark_focused = 2131099731;
    public static final int common_google_signin_btn_text_dark_pressed = 2131099732;
    public static final int common_google_signin_btn_text_light = 2131099733;
    public static final int common_google_signin_btn_text_light_default = 2131099734;
    public static final int common_google_signin_btn_text_light_disabled = 2131099735;
    public static final int common_google_signin_btn_text_light_focused = 2131099736;
    public static final int common_google_signin_btn_text_light_pressed = 2131099737;
    public static final int common_google_signin_btn_tint = 2131099738;
    public static final int design_bottom_navigation_shadow_color = 2131099739;
    public static final int design_box_stroke_color = 2131099740;
    public static final int design_dark_default_color_background = 2131099741;
    public static final int design_dark_default_color_error = 2131099742;
    public static final int design_dark_default_color_on_background = 2131099743;
    public static final int design_dark_default_color_on_error = 2131099744;
    public static final int design_dark_default_color_on_primary = 2131099745;
    public static final int design_dark_default_color_on_secondary = 2131099746;
    public static final int design_dark_default_color_on_surface = 2131099747;
    public static final int design_dark_default_color_primary = 2131099748;
    public static final int design_dark_default_color_primary_dark = 2131099749;
    public static final int design_dark_default_color_primary_variant = 2131099750;
    public static final int design_dark_default_color_secondary = 2131099751;
    public static final int design_dark_default_color_secondary_variant = 2131099752;
    public static final int design_dark_default_color_surface = 2131099753;
    public static final int design_default_color_background = 2131099754;
    public static final int design_default_color_error = 2131099755;
    public static final int design_default_color_on_background = 2131099756;
    public static final int design_default_color_on_error = 2131099757;
    public static final int design_default_color_on_primary = 2131099758;
    public static final int design_default_color_on_secondary = 2131099759;
    public static final int design_default_color_on_surface = 2131099760;
    public static final int design_default_color_primary = 2131099761;
    public static final int design_default_color_primary_dark = 2131099762;
    public static final int design_default_color_primary_variant = 2131099763;
    public static final int design_default_color_secondary = 2131099764;
    public static final int design_default_color_secondary_variant = 2131099765;
    public static final int design_default_color_surface = 2131099766;
    public static final int design_error = 2131099767;
    public static final int design_fab_shadow_end_color = 2131099768;
    public static final int design_fab_shadow_mid_color = 2131099769;
    public static final int design_fab_shadow_start_color = 2131099770;
    public static final int design_fab_stroke_end_inner_color = 2131099771;
    public static final int design_fab_stroke_end_outer_color = 2131099772;
    public static final int design_fab_stroke_top_inner_color = 2131099773;
    public static final int design_fab_stroke_top_outer_color = 2131099774;
    public static final int design_icon_tint = 2131099775;
    public static final int design_snackbar_background_color = 2131099776;
    public static final int dialog_content_color = 2131099777;
    public static final int dialog_title_color = 2131099778;
    public static final int dim_foreground_disabled_material_dark = 2131099779;
    public static final int dim_foreground_disabled_material_light = 2131099780;
    public static final int dim_foreground_material_dark = 2131099781;
    public static final int dim_foreground_material_light = 2131099782;
    /**
     * divider_color is 2131099783 and the next entry is 2131099787, so 2131099784 to 2131099786
     * have no name in this class; a reverse lookup from any of those three numbers finds nothing
     * here.
     */
    public static final int divider_color = 2131099783;
    public static final int error_color_material_dark = 2131099787;
    public static final int error_color_material_light = 2131099788;
    public static final int foreground_material_dark = 2131099789;
    public static final int foreground_material_light = 2131099790;
    /**
     * Second gap: foreground_material_light is 2131099790 and this entry is 2131099792, so
     * 2131099791 alone has no name here.
     */
    public static final int highlighted_text_material_dark = 2131099792;
    public static final int highlighted_text_material_light = 2131099793;
    public static final int material_blue_grey_800 = 2131099794;
    public static final int material_blue_grey_900 = 2131099795;
    public static final int material_blue_grey_950 = 2131099796;
    public static final int material_cursor_color = 2131099797;
    public static final int material_deep_teal_200 = 2131099798;
    public static final int material_deep_teal_500 = 2131099799;
    public static final int material_grey_100 = 2131099800;
    public static final int material_grey_300 = 2131099801;
    /**
     * material_grey_50 sorts after material_grey_300 because names compare character by character
     * and '5' is above '3'; the values (2131099801 for 300, 2131099802 for 50) therefore follow
     * text order, not numeric order of the suffix.
     */
    public static final int material_grey_50 = 2131099802;
    public static final int material_grey_600 = 2131099803;
    public static final int material_grey_800 = 2131099804;
    public static final int material_grey_850 = 2131099805;
    public static final int material_grey_900 = 2131099806;
    public static final int material_on_background_disabled = 2131099807;
    public static final int material_on_background_emphasis_high_type = 2131099808;
    public static final int material_on_background_emphasis_medium = 2131099809;
    public static final int material_on_primary_disabled = 2131099810;
    public static final int material_on_primary_emphasis_high_type = 2131099811;
    public static final int material_on_primary_emphasis_medium = 2131099812;
    public static final int material_on_surface_disabled = 2131099813;
    public static final int material_on_surface_emphasis_high_type = 2131099814;
    public static final int material_on_surface_emphasis_medium = 2131099815;
    public static final int material_on_surface_stroke = 2131099816;
    public static final int material_slider_active_tick_marks_color = 2131099817;
    public static final int material_slider_active_track_color = 2131099818;
    public static final int material_slider_halo_color = 2131099819;
    public static final int material_slider_inactive_tick_marks_color = 2131099820;
    public static final int material_slider_inactive_track_color = 2131099821;
    public static final int material_slider_thumb_color = 2131099822;
    public static final int material_timepicker_button_background = 2131099823;
    public static final int material_timepicker_button_stroke = 2131099824;
    public static final int material_timepicker_clock_text_color = 2131099825;
    public static final int material_timepicker_clockface = 2131099826;
    public static final int material_timepicker_modebutton_tint = 2131099827;
    /**
     * The run of names starting with the same prefix continues unbroken to
     * mtrl_textinput_hovered_box_stroke_color, taking values 2131099828 to 2131099878 with no
     * gaps.
     */
    public static final int mtrl_bottom_nav_colored_item_tint = 2131099828;
    public static final int mtrl_bottom_nav_colored_ripple_color = 2131099829;
    public static final int mtrl_bottom_nav_item_tint = 2131099830;
    public static final int mtrl_bottom_nav_ripple_color = 2131099831;
    public static final int mtrl_btn_bg_color_selector = 2131099832;
    public static final int mtrl_btn_ripple_color = 2131099833;
    public static final int mtrl_btn_stroke_color_selector = 2131099834;
    public static final int mtrl_btn_text_btn_bg_color_selector = 2131099835;
    public static final int mtrl_btn_text_btn_ripple_color = 2131099836;
    public static final int mtrl_btn_text_color_disabled = 2131099837;
    public static final int mtrl_btn_text_color_selector = 2131099838;
    public static final int mtrl_btn_transparent_bg_color = 2131099839;
    public static final int mtrl_calendar_item_stroke_color = 2131099840;
    public static final int mtrl_calendar_selected_range = 2131099841;
    public static final int mtrl_card_view_foreground = 2131099842;
    public static final int mtrl_card_view_ripple = 2131099843;
    public static final int mtrl_chip_background_color = 2131099844;
    public static final int mtrl_chip_close_icon_tint = 2131099845;
    public static final int mtrl_chip_surface_color = 2131099846;
    public static final int mtrl_chip_text_color = 2131099847;
    public static final int mtrl_choice_chip_background_color = 2131099848;
    public static final int mtrl_choice_chip_ripple_color = 2131099849;
    public static final int mtrl_choice_chip_text_color = 2131099850;
    public static final int mtrl_error = 2131099851;
    public static final int mtrl_fab_bg_color_selector = 2131099852;
    public static final int mtrl_fab_icon_text_color_selector = 2131099853;
    public static final int mtrl_fab_ripple_color = 2131099854;
    public static final int mtrl_filled_background_color = 2131099855;
    public static final int mtrl_filled_icon_tint = 2131099856;
    public static final int mtrl_filled_stroke_color = 2131099857;
    public static final int mtrl_indicator_text_color = 2131099858;
    public static final int mtrl_navigation_item_background_color = 2131099859;
    public static final int mtrl_navigation_item_icon_tint = 2131099860;
    public static final int mtrl_navigation_item_text_color = 2131099861;
    public static final int mtrl_on_primary_text_btn_text_color_selector = 2131099862;
    public static final int mtrl_on_surface_ripple_color = 2131099863;
    public static final int mtrl_outlined_icon_tint = 2131099864;
    public static final int mtrl_outlined_stroke_color = 2131099865;
    public static final int mtrl_popupmenu_overlay_color = 2131099866;
    public static final int mtrl_scrim_color = 2131099867;
    public static final int mtrl_tabs_colored_ripple_color = 2131099868;
    /**
     * A name that is a prefix of another sorts first, so the plain selector (2131099869) comes
     * just before the entry that adds the _colored suffix (2131099870).
     */
    public static final int mtrl_tabs_icon_color_selector = 2131099869;
    public static final int mtrl_tabs_icon_color_selector_colored = 2131099870;
    public static final int mtrl_tabs_legacy_text_color_selector = 2131099871;
    public static final int mtrl_tabs_ripple_color = 2131099872;
    public static final int mtrl_text_btn_text_color_selector = 2131099873;
    public static final int mtrl_textinput_default_box_stroke_color = 2131099874;
    public static final int mtrl_textinput_disabled_color = 2131099875;
    public static final int mtrl_textinput_filled_box_default_background_color = 2131099876;
    public static final int mtrl_textinput_focused_box_stroke_color = 2131099877;
    public static final int mtrl_textinput_hovered_box_stroke_color = 2131099878;
    public static final int nav_divide_color = 2131099879;
    public static final int notificationIcon = 2131099880;
    public static final int notification_action_color_filter = 2131099881;
    public static final int notification_icon_bg_color = 2131099882;
    public static final int notification_material_background_media_default_color = 2131099883;
    public static final int primary_dark_material_dark = 2131099884;
    public static final int primary_dark_material_light = 2131099885;
    public static final int primary_material_dark = 2131099886;
    public static final int primary_material_light = 2131099887;
    public static final int primary_press_color = 2131099888;
    public static final int primary_text_default_material_dark = 2131099889;
    public static final int primary_text_default_material_light = 2131099890;
    public static final int primary_text_disabled_material_dark = 2131099891;
    public static final int primary_text_disabled_material_light = 2131099892;
    /**
     * Values stay consecutive from here through transparent, since every entry in this stretch is
     * exactly one more than the one before it.
     */
    public static final int radiobutton_themeable_attribute_color = 2131099893;
    public static final int ripple_material_dark = 2131099894;
    public static final int ripple_material_light = 2131099895;
    public static final int secondary_text_default_material_dark = 2131099896;
    public static final int secondary_text_default_material_light = 2131099897;
    public static final int secondary_text_disabled_material_dark = 2131099898;
    public static final int secondary_text_disabled_material_light = 2131099899;
    public static final int shadow_color = 2131099900;
    public static final int switch_thumb_disabled_material_dark = 2131099901;
    public static final int switch_thumb_disabled_material_light = 2131099902;
    public static final int switch_thumb_material_dark = 2131099903;
    public static final int switch_thumb_material_light = 2131099904;
    public static final int switch_thumb_normal_material_dark = 2131099905;
    public static final int switch_thumb_normal_material_light = 2131099906;
    public static final int tap_error = 2131099907;
    public static final int test_mtrl_calendar_day = 2131099908;
    public static final int test_mtrl_calendar_day_selected = 2131099909;
    public static final int tooltip_background_dark = 2131099910;
    public static final int tooltip_background_light = 2131099911;
    /**
     * Third gap: transparent is 2131099912 and the next entry is 2131099916, so 2131099913 to
     * 2131099915 have no name here; together with the earlier gaps of three and one, that makes
     * seven unnamed values in the span.
     */
    public static final int transparent = 2131099912;
    /**
     * Every name with the v2_ prefix sorts before every name with the v3_ prefix, since '2' is
     * below '3', so the v2_ block (2131099916 to 2131099945) ends before the v3_ block begins.
     */
    public static final int v2_common_bg_card_color = 2131099916;
    public static final int v2_common_bg_primary_color = 2131099917;
    public static final int v2_common_content_color = 2131099918;
    public static final int v2_common_content_color_weak = 2131099919;
    public static final int v2_common_content_color_weak2 = 2131099920;
    public static final int v2_common_divide_color = 2131099921;
    public static final int v2_common_tab_line_color = 2131099922;
    public static final int v2_common_title_color = 2131099923;
    public static final int v2_common_title_color_weak = 2131099924;
    public static final int v2_common_tool_bar = 2131099925;
    public static final int v2_common_top_tab_bg = 2131099926;
    public static final int v2_home_bottom_bar = 2131099927;
    public static final int v2_home_rank_tag_bg = 2131099928;
    public static final int v2_home_tab_count_color_unselected = 2131099929;
    public static final int v2_input_not_complete = 2131099930;
    public static final int v2_login_area_code = 2131099931;
    public static final int v2_login_area_number_split_line_color = 2131099932;
    public static final int v2_login_captcha_bg_color = 2131099933;
    public static final int v2_login_captcha_send_again_txt = 2131099934;
    public static final int v2_login_captcha_send_hint = 2131099935;
    public static final int v2_login_captcha_send_title = 2131099936;
    public static final int v2_login_card_color = 2131099937;
    public static final int v2_login_delete_color = 2131099938;
    public static final int v2_login_input_bg = 2131099939;
    public static final int v2_login_input_line_color = 2131099940;
    public static final int v2_login_tap_hint = 2131099941;
    public static final int v2_login_text_color_disable = 2131099942;
    public static final int v2_login_title = 2131099943;
    public static final int v2_login_title_third = 2131099944;
    public static final int v2_toolbar_title_color = 2131099945;
    /**
     * The two-digit suffixes 01 to 08 keep text order equal to numeric order, so these eight grays
     * take the consecutive values 2131099946 to 2131099953 in suffix order.
     */
    public static final int v3_common_gray_01 = 2131099946;
    public static final int v3_common_gray_02 = 2131099947;
    public static final int v3_common_gray_03 = 2131099948;
    public static final int v3_common_gray_04 = 2131099949;
    public static final int v3_common_gray_05 = 2131099950;
    public static final int v3_common_gray_06 = 2131099951;
    public static final int v3_common_gray_07 = 2131099952;
    public static final int v3_common_gray_08 = 2131099953;
    public static final int v3_common_primary_black = 2131099954;
    /**
     * In this block each base name sorts before its extended forms, e.g. v3_common_primary_orange
     * (2131099957) comes before its _gardient_strong, _gardient_weak and _light variants, which
     * follow in that text order.
     */
    public static final int v3_common_primary_blue_gardient_strong = 2131099955;
    public static final int v3_common_primary_blue_gardient_weak = 2131099956;
    public static final int v3_common_primary_orange = 2131099957;
    public static final int v3_common_primary_orange_gardient_strong = 2131099958;
    public static final int v3_common_primary_orange_gardient_weak = 2131099959;
    public static final int v3_common_primary_orange_light = 2131099960;
    public static final int v3_common_primary_red = 2131099961;
    public static final int v3_common_primary_tap_blue = 2131099962;
    public static final int v3_common_primary_tap_blue_light = 2131099963;
    public static final int v3_common_primary_white = 2131099964;
    public static final int v3_common_primary_white_gardient_strong = 2131099965;
    public static final int v3_common_primary_white_gardient_weak = 2131099966;
    public static final int v3_common_tab_count_selected_color = 2131099967;
    public static final int v3_common_tab_count_unselected_color = 2131099968;
    public static final int v3_common_tab_title_selected_color = 2131099969;
    public static final int v3_common_tab_title_unselected_color = 2131099970;
    /**
     * The v3_extension_ names come after all the v3_common_ names because 'e' is above 'c', so
     * they continue the numbering from 2131099971.
     */
    public static final int v3_extension_background_gray = 2131099971;
    public static final int v3_extension_buttonlabel_white = 2131099972;
    public static final int v3_extension_card_shadow_color = 2131099973;
    public static final int v3_extension_components_black = 2131099974;
    public static final int v3_extension_components_gray = 2131099975;
    public static final int v3_extension_divider_gray = 2131099976;
    public static final int v3_extension_overlay_black = 2131099977;
    public static final int v3_extension_shadow_bg_white = 2131099978;
    /**
     * Last and largest value; 2131099979 minus the first value 2131099648 is 331, so the span
     * holds 332 values, which is the 325 names here plus the seven unnamed values in the three
     * gaps.
     */
    public static final int white = 2131099979;

    /**
     * The empty private constructor stops other classes from creating instances with new, so the
     * static fields are the only way to reach the values.
     */
    private R$color() {
    }
}
