package com.ralnoro.mkt.mobile.sdk;

public final class R {

    public static final class attr {
        public static int buttonSize = 2130771980;
        public static int circleCrop = 2130771979;
        public static int colorScheme = 2130771981;
        public static int font = 2130771975;
        public static int fontProviderAuthority = 2130771968;
        public static int fontProviderCerts = 2130771971;
        public static int fontProviderFetchStrategy = 2130771972;
        public static int fontProviderFetchTimeout = 2130771973;
        public static int fontProviderPackage = 2130771969;
        public static int fontProviderQuery = 2130771970;
        public static int fontStyle = 2130771974;
        public static int fontWeight = 2130771976;
        public static int imageAspectRatio = 2130771978;
        public static int imageAspectRatioAdjust = 2130771977;
        public static int scopeUris = 2130771982;
    }

    public static final class bool {
        public static int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        public static int common_google_signin_btn_text_dark = 2131230735;
        public static int common_google_signin_btn_text_dark_default = 2131230721;
        public static int common_google_signin_btn_text_dark_disabled = 2131230722;
        public static int common_google_signin_btn_text_dark_focused = 2131230723;
        public static int common_google_signin_btn_text_dark_pressed = 2131230724;
        public static int common_google_signin_btn_text_light = 2131230736;
        public static int common_google_signin_btn_text_light_default = 2131230725;
        public static int common_google_signin_btn_text_light_disabled = 2131230726;
        public static int common_google_signin_btn_text_light_focused = 2131230727;
        public static int common_google_signin_btn_text_light_pressed = 2131230728;
        public static int common_google_signin_btn_tint = 2131230737;
        public static int notification_action_color_filter = 2131230720;
        public static int notification_icon_bg_color = 2131230729;
        public static int notification_material_background_media_default_color = 2131230730;
        public static int primary_text_default_material_dark = 2131230731;
        public static int ripple_material_light = 2131230732;
        public static int secondary_text_default_material_dark = 2131230733;
        public static int secondary_text_default_material_light = 2131230734;
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165188;
        public static int compat_button_inset_vertical_material = 2131165189;
        public static int compat_button_padding_horizontal_material = 2131165190;
        public static int compat_button_padding_vertical_material = 2131165191;
        public static int compat_control_corner_material = 2131165192;
        public static int notification_action_icon_size = 2131165193;
        public static int notification_action_text_size = 2131165194;
        public static int notification_big_circle_margin = 2131165195;
        public static int notification_content_margin_start = 2131165185;
        public static int notification_large_icon_height = 2131165196;
        public static int notification_large_icon_width = 2131165197;
        public static int notification_main_column_padding_top = 2131165186;
        public static int notification_media_narrow_margin = 2131165187;
        public static int notification_right_icon_size = 2131165198;
        public static int notification_right_side_padding_top = 2131165184;
        public static int notification_small_icon_background_padding = 2131165199;
        public static int notification_small_icon_size_as_large = 2131165200;
        public static int notification_subtext_size = 2131165201;
        public static int notification_top_pad = 2131165202;
        public static int notification_top_pad_large_text = 2131165203;
    }

    public static final class drawable {
        public static int common_full_open_on_phone = 2130837504;
        public static int common_google_signin_btn_icon_dark = 2130837505;
        public static int common_google_signin_btn_icon_dark_focused = 2130837506;
        public static int common_google_signin_btn_icon_dark_normal = 2130837507;
        public static int common_google_signin_btn_icon_dark_normal_background = 2130837508;
        public static int common_google_signin_btn_icon_disabled = 2130837509;
        public static int common_google_signin_btn_icon_light = 2130837510;
        public static int common_google_signin_btn_icon_light_focused = 2130837511;
        public static int common_google_signin_btn_icon_light_normal = 2130837512;
        public static int common_google_signin_btn_icon_light_normal_background = 2130837513;
        public static int common_google_signin_btn_text_dark = 2130837514;
        public static int common_google_signin_btn_text_dark_focused = 2130837515;
        public static int common_google_signin_btn_text_dark_normal = 2130837516;
        public static int common_google_signin_btn_text_dark_normal_background = 2130837517;
        public static int common_google_signin_btn_text_disabled = 2130837518;
        public static int common_google_signin_btn_text_light = 2130837519;
        public static int common_google_signin_btn_text_light_focused = 2130837520;
        public static int common_google_signin_btn_text_light_normal = 2130837521;
        public static int common_google_signin_btn_text_light_normal_background = 2130837522;
        public static int googleg_disabled_color_18 = 2130837523;
        public static int googleg_standard_color_18 = 2130837524;
        public static int ic_launcher = 2130837525;
        public static int notification_action_background = 2130837526;
        public static int notification_bg = 2130837527;
        public static int notification_bg_low = 2130837528;
        public static int notification_bg_low_normal = 2130837529;
        public static int notification_bg_low_pressed = 2130837530;
        public static int notification_bg_normal = 2130837531;
        public static int notification_bg_normal_pressed = 2130837532;
        public static int notification_icon_background = 2130837533;
        public static int notification_template_icon_bg = 2130837536;
        public static int notification_template_icon_low_bg = 2130837537;
        public static int notification_tile_bg = 2130837534;
        public static int notify_panel_notification_icon_bg = 2130837535;
    }

    public static final class id {
        public static int action0 = 2131296278;
        public static int action_container = 2131296275;
        public static int action_divider = 2131296282;
        public static int action_image = 2131296276;
        public static int action_text = 2131296277;
        public static int actions = 2131296292;
        public static int adjust_height = 2131296266;
        public static int adjust_width = 2131296267;
        public static int async = 2131296261;
        public static int auto = 2131296272;
        public static int blocking = 2131296262;
        public static int cancel_action = 2131296279;
        public static int chronometer = 2131296287;
        public static int dark = 2131296273;
        public static int end_padder = 2131296294;
        public static int forever = 2131296263;
        public static int icon = 2131296289;
        public static int icon_group = 2131296293;
        public static int icon_only = 2131296269;
        public static int info = 2131296288;
        public static int italic = 2131296264;
        public static int light = 2131296274;
        public static int line1 = 2131296256;
        public static int line3 = 2131296257;
        public static int media_actions = 2131296281;
        public static int none = 2131296268;
        public static int normal = 2131296265;
        public static int notification_background = 2131296290;
        public static int notification_main_column = 2131296284;
        public static int notification_main_column_container = 2131296283;
        public static int right_icon = 2131296291;
        public static int right_side = 2131296285;
        public static int standard = 2131296270;
        public static int status_bar_latest_event_content = 2131296280;
        public static int text = 2131296258;
        public static int text2 = 2131296259;
        public static int time = 2131296286;
        public static int title = 2131296260;
        public static int wide = 2131296271;
    }

    public static final class integer {
        public static int cancel_button_image_alpha = 2131361792;
        public static int google_play_services_version = 2131361793;
        public static int status_bar_notification_info_maxnum = 2131361794;
    }

    public static final class layout {
        public static int notification_action = 2130903040;
        public static int notification_action_tombstone = 2130903041;
        public static int notification_media_action = 2130903042;
        public static int notification_media_cancel_action = 2130903043;
        public static int notification_template_big_media = 2130903044;
        public static int notification_template_big_media_custom = 2130903045;
        public static int notification_template_big_media_narrow = 2130903046;
        public static int notification_template_big_media_narrow_custom = 2130903047;
        public static int notification_template_custom_big = 2130903048;
        public static int notification_template_icon_group = 2130903049;
        public static int notification_template_lines_media = 2130903050;
        public static int notification_template_media = 2130903051;
        public static int notification_template_media_custom = 2130903052;
        public static int notification_template_part_chronometer = 2130903053;
        public static int notification_template_part_time = 2130903054;
    }

    public static final class string {
        public static int app_name = 2130968595;
        public static int common_google_play_services_enable_button = 2130968576;
        public static int common_google_play_services_enable_text = 2130968577;
        public static int common_google_play_services_enable_title = 2130968578;
        public static int common_google_play_services_install_button = 2130968579;
        public static int common_google_play_services_install_text = 2130968580;
        public static int common_google_play_services_install_title = 2130968581;
        public static int common_google_play_services_notification_ticker = 2130968582;
        public static int common_google_play_services_unknown_issue = 2130968583;
        public static int common_google_play_services_unsupported_text = 2130968584;
        public static int common_google_play_services_update_button = 2130968585;
        public static int common_google_play_services_update_text = 2130968586;
        public static int common_google_play_services_update_title = 2130968587;
        public static int common_google_play_services_updating_text = 2130968588;
        public static int common_google_play_services_wear_update_text = 2130968589;
        public static int common_open_on_phone = 2130968590;
        public static int common_signin_button_text = 2130968591;
        public static int common_signin_button_text_long = 2130968592;
        public static int gcm_fallback_notification_channel_label = 2130968593;
        public static int status_bar_notification_info_overflow = 2130968594;
    }

    public static final class style {
        public static int AppBaseTheme = 2131099648;
        public static int AppTheme = 2131099659;
        public static int TextAppearance_Compat_Notification = 2131099649;
        public static int TextAppearance_Compat_Notification_Info = 2131099650;
        public static int TextAppearance_Compat_Notification_Info_Media = 2131099651;
        public static int TextAppearance_Compat_Notification_Line2 = 2131099660;
        public static int TextAppearance_Compat_Notification_Line2_Media = 2131099661;
        public static int TextAppearance_Compat_Notification_Media = 2131099652;
        public static int TextAppearance_Compat_Notification_Time = 2131099653;
        public static int TextAppearance_Compat_Notification_Time_Media = 2131099654;
        public static int TextAppearance_Compat_Notification_Title = 2131099655;
        public static int TextAppearance_Compat_Notification_Title_Media = 2131099656;
        public static int Widget_Compat_NotificationActionContainer = 2131099657;
        public static int Widget_Compat_NotificationActionText = 2131099658;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973};
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 3;
        public static int FontFamily_fontProviderFetchStrategy = 4;
        public static int FontFamily_fontProviderFetchTimeout = 5;
        public static int FontFamily_fontProviderPackage = 1;
        public static int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = {2130771974, 2130771975, 2130771976};
        public static int FontFamilyFont_font = 1;
        public static int FontFamilyFont_fontStyle = 0;
        public static int FontFamilyFont_fontWeight = 2;
        public static final int[] LoadingImageView = {2130771977, 2130771978, 2130771979};
        public static int LoadingImageView_circleCrop = 2;
        public static int LoadingImageView_imageAspectRatio = 1;
        public static int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {2130771980, 2130771981, 2130771982};
        public static int SignInButton_buttonSize = 0;
        public static int SignInButton_colorScheme = 1;
        public static int SignInButton_scopeUris = 2;
    }
}
