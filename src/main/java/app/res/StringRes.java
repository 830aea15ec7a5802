/*
 * Holds int identifiers for string resources as public static final fields that callers read by
 * name and pass to the resource system to get the actual text. The class has no methods or state
 * beyond these constants, and the values rise in the same order as the alphabetical names.
 */
package app.res;

/**
 * Declared final so it cannot be subclassed; every member is static, so an instance would carry
 * nothing.
 */
public final class StringRes {

    /**
     * Each value is a compile-time constant, so Java inlines it into any class that reads it;
     * changing a number here has no effect on those callers until they are recompiled too.
     */
    public final static int abc_action_bar_home_description = 2131755010;
    public final static int abc_action_bar_up_description = 2131755011;
    public final static int abc_action_menu_overflow_description = 2131755012;
    public final static int abc_action_mode_done = 2131755013;
    public final static int abc_activity_chooser_view_see_all = 2131755014;
    public final static int abc_activitychooserview_choose_application = 2131755015;
    public final static int abc_capital_off = 2131755016;
    public final static int abc_capital_on = 2131755017;
    public final static int abc_menu_alt_shortcut_label = 2131755019;
    public final static int abc_menu_ctrl_shortcut_label = 2131755020;
    public final static int abc_menu_delete_shortcut_label = 2131755021;
    public final static int abc_menu_enter_shortcut_label = 2131755022;
    public final static int abc_menu_function_shortcut_label = 2131755023;
    public final static int abc_menu_meta_shortcut_label = 2131755024;
    public final static int abc_menu_shift_shortcut_label = 2131755025;
    public final static int abc_menu_space_shortcut_label = 2131755026;
    public final static int abc_menu_sym_shortcut_label = 2131755027;
    public final static int abc_prepend_shortcut_label = 2131755028;
    public final static int abc_search_hint = 2131755029;
    public final static int abc_searchview_description_clear = 2131755030;
    public final static int abc_searchview_description_query = 2131755031;
    public final static int abc_searchview_description_search = 2131755032;
    public final static int abc_searchview_description_submit = 2131755033;
    public final static int abc_searchview_description_voice = 2131755034;
    public final static int abc_shareactionprovider_share_with = 2131755035;
    public final static int abc_shareactionprovider_share_with_application = 2131755036;
    public final static int abc_toolbar_collapse_description = 2131755037;
    /**
     * Only the identifier lives here; the text it resolves to is kept in the compiled resources
     * and is fetched at run time by passing this number to a resource lookup.
     */
    public final static int appbar_scrolling_view_behavior = 2131755060;
    public final static int bottom_sheet_behavior = 2131755093;
    public final static int character_counter_content_description = 2131755113;
    public final static int character_counter_pattern = 2131755114;
    public final static int fab_transformation_scrim_behavior = 2131755219;
    public final static int fab_transformation_sheet_behavior = 2131755220;
    public final static int hide_bottom_view_on_scroll_behavior = 2131755291;
    public final static int mtrl_chip_close_icon_content_description = 2131755429;
    public final static int password_toggle_content_description = 2131755452;
    /**
     * The path_ entries are plain int identifiers like the rest and are resolved through the same
     * string resource lookup.
     */
    public final static int path_password_eye = 2131755453;
    public final static int path_password_eye_mask_strike_through = 2131755454;
    public final static int path_password_eye_mask_visible = 2131755455;
    public final static int path_password_strike_through = 2131755456;
    public final static int search_menu_title = 2131755531;
    public final static int status_bar_notification_info_overflow = 2131755731;
}
