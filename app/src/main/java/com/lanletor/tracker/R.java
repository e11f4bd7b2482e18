package com.lanletor.tracker;

public final class R {
  private R() {}

  public static final class color {
    public static int md_theme_light_background = 2131034127;

    public static int md_theme_light_error = 2131034128;

    public static int md_theme_light_errorContainer = 2131034129;

    public static int md_theme_light_onBackground = 2131034130;

    public static int md_theme_light_onError = 2131034131;

    public static int md_theme_light_onErrorContainer = 2131034132;

    public static int md_theme_light_onPrimary = 2131034133;

    public static int md_theme_light_onPrimaryContainer = 2131034134;

    public static int md_theme_light_onSecondary = 2131034135;

    public static int md_theme_light_onSecondaryContainer = 2131034136;

    public static int md_theme_light_onSurface = 2131034137;

    public static int md_theme_light_onSurfaceVariant = 2131034138;

    public static int md_theme_light_onTertiary = 2131034139;

    public static int md_theme_light_onTertiaryContainer = 2131034140;

    public static int md_theme_light_outline = 2131034141;

    public static int md_theme_light_primary = 2131034142;

    public static int md_theme_light_primaryContainer = 2131034143;

    public static int md_theme_light_secondary = 2131034144;

    public static int md_theme_light_secondaryContainer = 2131034145;

    public static int md_theme_light_surface = 2131034146;

    public static int md_theme_light_surfaceVariant = 2131034147;

    public static int md_theme_light_tertiary = 2131034148;

    public static int md_theme_light_tertiaryContainer = 2131034149;

    public static int status_away = 2131034152;

    public static int status_in_position = 2131034153;

    public static int status_offline = 2131034154;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 2131165211;

    public static int ic_launcher_foreground = 2131165212;

    public static int ic_zian_logo = 2131165213;

    public static int zian_logo = 2131165227;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131427328;

    public static int ic_launcher_round = 2131427329;

    private mipmap() {}
  }

  public static final class string {
    public static int absence_alert_text = 2131492864;

    public static int absence_alert_title = 2131492865;

    public static int app_name = 2131492867;

    public static int away_from_position = 2131492868;

    public static int background_location_permission_required = 2131492869;

    public static int battery_optimization_title = 2131492870;

    public static int error_account_locked = 2131492938;

    public static int error_authentication_failed = 2131492939;

    public static int error_gps_unavailable = 2131492940;

    public static int error_location_timeout = 2131492941;

    public static int error_network_unavailable = 2131492942;

    public static int grant_permission = 2131492944;

    public static int in_position = 2131492945;

    public static int last_sync = 2131492948;

    public static int location_permission_required = 2131492949;

    public static int location_tracking_notification_text = 2131492950;

    public static int location_tracking_notification_title = 2131492951;

    public static int login_button = 2131492952;

    public static int login_title = 2131492953;

    public static int logout_button = 2131492954;

    public static int low_battery_warning = 2131492955;

    public static int offline_mode = 2131492960;

    public static int online_mode = 2131492962;

    public static int password_hint = 2131492963;

    public static int sync_pending = 2131492972;

    public static int tracking_active = 2131492989;

    public static int tracking_inactive = 2131492990;

    public static int username_hint = 2131492991;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_SecurityGuardTracker = 2131558400;

    public static int Theme_SecurityGuardTracker = 2131558409;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2131689472;

    public static int data_extraction_rules = 2131689473;

    public static int file_paths = 2131689474;

    public static int network_security_config = 2131689475;

    private xml() {}
  }
}
