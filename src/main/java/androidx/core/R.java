package androidx.core;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int notification_action_color_filter = 2131034195;

    public static final int notification_icon_bg_color = 2131034196;

    public static final int ripple_material_light = 2131034208;

    public static final int secondary_text_default_material_light = 2131034210;
  }

  public static final class integer {
    private integer() {}
    public static final int status_bar_notification_info_maxnum = 2131296261;
  }

  public static final class drawable {
    private drawable() {}
    public static final int notification_action_background = 2131165360;

    public static final int notification_bg = 2131165361;
    public static final int notification_bg_low = 2131165362;
    public static final int notification_bg_low_normal = 2131165363;
    public static final int notification_bg_low_pressed = 2131165364;
    public static final int notification_bg_normal = 2131165365;
    public static final int notification_bg_normal_pressed = 2131165366;
    public static final int notification_icon_background = 2131165367;

    public static final int notification_template_icon_bg = 2131165368;
    public static final int notification_template_icon_low_bg = 2131165369;
    public static final int notification_tile_bg = 2131165370;
    public static final int notify_panel_notification_icon_bg = 2131165371;
  }

  public static final class id {
    private id() {}

    public static final int action_container = 2131230737;
    public static final int action_divider = 2131230739;
    public static final int action_image = 2131230740;
    public static final int action_text = 2131230746;
    public static final int actions = 2131230747;
    public static final int async = 2131230765;
    public static final int blocking = 2131230772;
    public static final int chronometer = 2131230793;
    public static final int forever = 2131230847;

    public static final int icon = 2131230862;
    public static final int icon_group = 2131230863;
    public static final int info = 2131230871;
    public static final int italic = 2131230875;
    public static final int line1 = 2131230884;
    public static final int line3 = 2131230885;
    public static final int normal = 2131230909;
    public static final int notification_background = 2131230911;
    public static final int notification_main_column = 2131230912;
    public static final int notification_main_column_container = 2131230913;
    public static final int right_icon = 2131230958;
    public static final int right_side = 2131230959;
    public static final int tag_transition_group = 2131231023;
    public static final int tag_unhandled_key_event_manager = 2131231024;
    public static final int tag_unhandled_key_listeners = 2131231025;
    public static final int text = 2131231027;
    public static final int text2 = 2131231028;
    public static final int time = 2131231032;
    public static final int title = 2131231033;
  }

  public static final class layout {
    private layout() {}
    public static final int notification_action = 2131361857;
    public static final int notification_action_tombstone = 2131361858;

    public static final int notification_template_custom_big = 2131361865;
    public static final int notification_template_icon_group = 2131361866;
    public static final int notification_template_part_chronometer = 2131361870;
    public static final int notification_template_part_time = 2131361871;
  }

  public static final class dimen {
    private dimen() {}

    public static final int compat_button_inset_horizontal_material = 2131099725;
    public static final int compat_button_inset_vertical_material = 2131099726;
    public static final int compat_button_padding_horizontal_material = 2131099727;
    public static final int compat_button_padding_vertical_material = 2131099728;
    public static final int compat_control_corner_material = 2131099729;
    public static final int compat_notification_large_icon_max_height = 2131099730;
    public static final int compat_notification_large_icon_max_width = 2131099731;

    public static final int notification_action_icon_size = 2131099741;
    public static final int notification_action_text_size = 2131099742;
    public static final int notification_big_circle_margin = 2131099743;
    public static final int notification_content_margin_start = 2131099744;
    public static final int notification_large_icon_height = 2131099745;
    public static final int notification_large_icon_width = 2131099746;
    public static final int notification_main_column_padding_top = 2131099747;
    public static final int notification_media_narrow_margin = 2131099748;
    public static final int notification_right_icon_size = 2131099749;
    public static final int notification_right_side_padding_top = 2131099750;
    public static final int notification_small_icon_background_padding = 2131099751;
    public static final int notification_small_icon_size_as_large = 2131099752;
    public static final int notification_subtext_size = 2131099753;
    public static final int notification_top_pad = 2131099754;
    public static final int notification_top_pad_large_text = 2131099755;
  }
  
  public static final class string {
    private string() {}

    public static final int status_bar_notification_info_overflow = 2131558498;
  }
  
  public static final class attr {
    private attr() {}

    public static final int alpha = 2130903079;
    public static final int font = 2130903165;
    public static final int fontProviderAuthority = 2130903167;
    public static final int fontProviderCerts = 2130903168;
    public static final int fontProviderFetchStrategy = 2130903169;
    public static final int fontProviderFetchTimeout = 2130903170;
    public static final int fontProviderPackage = 2130903171;
    public static final int fontProviderQuery = 2130903172;
    public static final int fontStyle = 2130903173;
    public static final int fontVariationSettings = 2130903174;
    public static final int fontWeight = 2130903175;
    public static final int ttcIndex = 2130903363;
  }
  
  public static final class style {
    private style() {}

    public static final int TextAppearance_Compat_Notification = 2131624172;
    public static final int TextAppearance_Compat_Notification_Info = 2131624173;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131624175;
    public static final int TextAppearance_Compat_Notification_Time = 2131624178;
    public static final int TextAppearance_Compat_Notification_Title = 2131624180;
    public static final int Widget_Compat_NotificationActionContainer = 2131624285;
    public static final int Widget_Compat_NotificationActionText = 2131624286;
  }
  
  public static final class styleable {
    private styleable() {}

    public static final int[] ColorStateListItem = new int[]{
        android.R.attr.color, android.R.attr.alpha, R.attr.alpha
    };

    public static final int ColorStateListItem_android_color = 0;

    public static final int ColorStateListItem_android_alpha = 1;

    public static final int ColorStateListItem_alpha = 2;

    public static final int[] FontFamily = new int[]{
        R.attr.fontProviderAuthority,
        R.attr.fontProviderCerts,
        R.attr.fontProviderFetchStrategy,
        R.attr.fontProviderFetchTimeout,
        R.attr.fontProviderPackage,
        R.attr.fontProviderQuery
    };

    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFetchStrategy = 2;

    public static final int FontFamily_fontProviderFetchTimeout = 3;

    public static final int FontFamily_fontProviderPackage = 4;

    public static final int FontFamily_fontProviderQuery = 5;

    public static final int[] FontFamilyFont = new int[]{
        android.R.attr.font,
        android.R.attr.fontWeight,
        android.R.attr.fontStyle,
        android.R.attr.ttcIndex,
        android.R.attr.fontVariationSettings,
        R.attr.font,
        R.attr.fontStyle,
        R.attr.fontVariationSettings,
        R.attr.fontWeight,
        R.attr.ttcIndex
    };

    public static final int FontFamilyFont_android_font = 0;

    public static final int FontFamilyFont_android_fontWeight = 1;

    public static final int FontFamilyFont_android_fontStyle = 2;

    public static final int FontFamilyFont_android_ttcIndex = 3;

    public static final int FontFamilyFont_android_fontVariationSettings = 4;

    public static final int FontFamilyFont_font = 5;

    public static final int FontFamilyFont_fontStyle = 6;

    public static final int FontFamilyFont_fontVariationSettings = 7;

    public static final int FontFamilyFont_fontWeight = 8;

    public static final int FontFamilyFont_ttcIndex = 9;

    public static final int[] GradientColor = new int[]{
        android.R.attr.startColor,
        android.R.attr.endColor,
        android.R.attr.type,
        android.R.attr.centerX,
        android.R.attr.centerY,
        android.R.attr.gradientRadius,
        android.R.attr.tileMode,
        android.R.attr.centerColor,
        android.R.attr.startX,
        android.R.attr.startY,
        android.R.attr.endX,
        android.R.attr.endY
    };

    public static final int GradientColor_android_startColor = 0;

    public static final int GradientColor_android_endColor = 1;

    public static final int GradientColor_android_type = 2;

    public static final int GradientColor_android_centerX = 3;

    public static final int GradientColor_android_centerY = 4;

    public static final int GradientColor_android_gradientRadius = 5;

    public static final int GradientColor_android_tileMode = 6;

    public static final int GradientColor_android_centerColor = 7;

    public static final int GradientColor_android_startX = 8;

    public static final int GradientColor_android_startY = 9;

    public static final int GradientColor_android_endX = 10;

    public static final int GradientColor_android_endY = 11;

    public static final int[] GradientColorItem = new int[]{
        android.R.attr.color, android.R.attr.offset
    };

    public static final int GradientColorItem_android_color = 0;

    public static final int GradientColorItem_android_offset = 1;
  }
}
