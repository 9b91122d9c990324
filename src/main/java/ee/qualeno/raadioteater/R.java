package ee.qualeno.raadioteater;

/**
 * Class containing references to static resources (drawables, strings, etc.).
 */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int black = 0x7f060021;

    public static final int dark_background = 0x7f06003f;

    public static final int ic_launcher_background = 0x7f060077;

    public static final int image_placeholder = 0x7f060078;

    public static final int light_background = 0x7f060079;

    public static final int main_alpha50_text = 0x7f06022d;

    public static final int main_alpha75_text = 0x7f06022e;

    public static final int main_background = 0x7f06022f;

    public static final int main_text = 0x7f060230;

    public static final int main_text_button = 0x7f060231;

    public static final int purple_200 = 0x7f060319;

    public static final int purple_500 = 0x7f06031a;

    public static final int purple_700 = 0x7f06031b;

    public static final int slider_tint = 0x7f060322;

    public static final int slider_track = 0x7f060323;

    public static final int teal_200 = 0x7f06032a;

    public static final int teal_700 = 0x7f06032b;

    public static final int white = 0x7f06032e;
  }

  public static final class dimen {
    private dimen() {}

    public static final int button_default_height = 0x7f070054;

    public static final int content_action_height = 0x7f070060;

    public static final int downloads_item_default_height = 0x7f070094;

    public static final int edittext_default_height = 0x7f070095;

    public static final int edittext_left_padding = 0x7f070096;

    public static final int favorites_item_default_height = 0x7f0700bd;

    public static final int font_size_big = 0x7f0700be;

    public static final int font_size_default = 0x7f0700bf;

    public static final int font_size_heading1 = 0x7f0700c0;

    public static final int font_size_heading3 = 0x7f0700c1;

    public static final int font_size_small = 0x7f0700c2;

    public static final int history_item_default_height = 0x7f0700ca;

    public static final int home_section_space = 0x7f0700cb;

    public static final int imageview_small_corner_radius = 0x7f0700cc;

    public static final int navigation_action_padding = 0x7f07033f;

    public static final int navigation_back_padding = 0x7f070340;

    public static final int navigation_top_padding = 0x7f070341;

    public static final int player_bar_height = 0x7f070351;

    public static final int player_bar_image = 0x7f070352;

    public static final int player_bar_playPause = 0x7f070353;

    public static final int player_button_size = 0x7f070354;

    public static final int player_side_margin = 0x7f070355;

    public static final int player_top_margin = 0x7f070356;

    public static final int primary_horizontal_padding = 0x7f07035e;

    public static final int primary_horizontal_padding_half = 0x7f07035f;

    public static final int primary_vertical_padding = 0x7f070360;

    public static final int primary_vertical_padding_double = 0x7f070361;

    public static final int profile_bottom_padding = 0x7f070362;

    public static final int profile_row_height = 0x7f070363;

    public static final int profile_top_padding = 0x7f070364;

    public static final int search_section_bottom_padding = 0x7f070365;

    public static final int search_section_space = 0x7f070366;

    public static final int search_section_top_padding = 0x7f070367;

    public static final int section_item_default_height = 0x7f070368;
  }

  public static final class drawable {
    private drawable() {}

    public static final int bg_button_circular = 0x7f08007d;

    public static final int bg_edittext = 0x7f08007e;

    public static final int bg_gradient_dark = 0x7f08007f;

    public static final int bg_gradient_light = 0x7f080080;

    public static final int ic_back = 0x7f0800f6;

    public static final int ic_checkmark = 0x7f0800fd;

    public static final int ic_chevron = 0x7f0800fe;

    public static final int ic_close = 0x7f080101;

    public static final int ic_cross = 0x7f080102;

    public static final int ic_download = 0x7f080103;

    public static final int ic_favorite = 0x7f080104;

    public static final int ic_favorite_small = 0x7f080105;

    public static final int ic_home_active = 0x7f080106;

    public static final int ic_home_inactive = 0x7f080107;

    public static final int ic_info = 0x7f080108;

    public static final int ic_info_large = 0x7f080109;

    public static final int ic_notification_next = 0x7f080112;

    public static final int ic_notification_next_disabled = 0x7f080113;

    public static final int ic_notification_pause = 0x7f080114;

    public static final int ic_notification_play = 0x7f080115;

    public static final int ic_notification_previous = 0x7f080116;

    public static final int ic_notification_previous_disabled = 0x7f080117;

    public static final int ic_pause = 0x7f080118;

    public static final int ic_play = 0x7f080119;

    public static final int ic_profile_active = 0x7f08011a;

    public static final int ic_profile_inactive = 0x7f08011b;

    public static final int ic_search_active = 0x7f08011c;

    public static final int ic_search_inactive = 0x7f08011e;

    public static final int ic_skip_backward = 0x7f08011f;

    public static final int ic_skip_forward = 0x7f080120;

    public static final int ic_speed_05 = 0x7f080121;

    public static final int ic_speed_10 = 0x7f080122;

    public static final int ic_speed_15 = 0x7f080123;

    public static final int ic_speed_20 = 0x7f080124;

    public static final int ic_unfavorite = 0x7f080125;

    public static final int ic_unfavorite_small = 0x7f080126;

    public static final int media3_notification_small_icon = 0x7f080187;
  }

  public static final class id {
    private id() {}

    public static final int CategoryFragment = 0x7f0a0004;

    public static final int ContentFragment = 0x7f0a0005;

    public static final int DownloadsFragment = 0x7f0a0006;

    public static final int FavoritesFragment = 0x7f0a0008;

    public static final int HistoryFragment = 0x7f0a0009;

    public static final int HomeFragment = 0x7f0a000a;

    public static final int LoginFailureFragment = 0x7f0a000b;

    public static final int LoginFormFragment = 0x7f0a000c;

    public static final int LoginHomeFragment = 0x7f0a000d;

    public static final int LoginNoConnectionFragment = 0x7f0a000e;

    public static final int LogoutConfirmFragment = 0x7f0a000f;

    public static final int ProfileFragment = 0x7f0a0012;

    public static final int ProgressConfirmFragment = 0x7f0a0013;

    public static final int SearchFragment = 0x7f0a0019;

    public static final int action_category_to_content = 0x7f0a0049;

    public static final int action_category_to_home = 0x7f0a004a;

    public static final int action_confirm_to_content = 0x7f0a004b;

    public static final int action_confirm_to_downloads = 0x7f0a004c;

    public static final int action_confirm_to_history = 0x7f0a004d;

    public static final int action_content_to_confirm = 0x7f0a004f;

    public static final int action_content_to_content = 0x7f0a0050;

    public static final int action_content_to_favorites = 0x7f0a0051;

    public static final int action_content_to_history = 0x7f0a0052;

    public static final int action_content_to_home = 0x7f0a0053;

    public static final int action_content_to_search = 0x7f0a0054;

    public static final int action_downloads_to_confirm = 0x7f0a0057;

    public static final int action_downloads_to_profile = 0x7f0a0058;

    public static final int action_failure_to_form = 0x7f0a0059;

    public static final int action_favorites_to_content = 0x7f0a005a;

    public static final int action_favorites_to_profile = 0x7f0a005b;

    public static final int action_form_to_failure = 0x7f0a005c;

    public static final int action_form_to_home = 0x7f0a005d;

    public static final int action_form_to_no_connection = 0x7f0a005e;

    public static final int action_history_to_content = 0x7f0a005f;

    public static final int action_history_to_profile = 0x7f0a0060;

    public static final int action_home_to_category = 0x7f0a0061;

    public static final int action_home_to_content = 0x7f0a0062;

    public static final int action_home_to_form = 0x7f0a0063;

    public static final int action_logout_to_profile = 0x7f0a0065;

    public static final int action_no_connection_to_form = 0x7f0a006b;

    public static final int action_profile_to_downloads = 0x7f0a006c;

    public static final int action_profile_to_favorites = 0x7f0a006d;

    public static final int action_profile_to_history = 0x7f0a006e;

    public static final int action_profile_to_logout = 0x7f0a006f;

    public static final int action_search_to_content = 0x7f0a0070;

    public static final int button_action = 0x7f0a0099;

    public static final int button_back = 0x7f0a009a;

    public static final int button_dismiss = 0x7f0a009b;

    public static final int button_download = 0x7f0a009c;

    public static final int button_expand = 0x7f0a009d;

    public static final int button_favorite = 0x7f0a009e;

    public static final int button_forgotPassword = 0x7f0a009f;

    public static final int button_info = 0x7f0a00a0;

    public static final int button_login = 0x7f0a00a1;

    public static final int button_newAccount = 0x7f0a00a2;

    public static final int button_next = 0x7f0a00a3;

    public static final int button_playNext = 0x7f0a00a4;

    public static final int button_playPause = 0x7f0a00a5;

    public static final int button_previous = 0x7f0a00a6;

    public static final int button_remove = 0x7f0a00a7;

    public static final int button_retry = 0x7f0a00a8;

    public static final int button_toggleFavorite = 0x7f0a00a9;

    public static final int button_toggleSpeed = 0x7f0a00aa;

    public static final int button_user = 0x7f0a00ab;

    public static final int button_viewAll = 0x7f0a00ac;

    public static final int cardview_image = 0x7f0a00b2;

    public static final int divider = 0x7f0a00eb;

    public static final int edittext_email = 0x7f0a00fc;

    public static final int edittext_password = 0x7f0a00fd;

    public static final int edittext_search = 0x7f0a00fe;

    public static final int fragment_content_main = 0x7f0a014e;

    public static final int fragment_player_bar = 0x7f0a014f;

    public static final int imageview = 0x7f0a0169;

    public static final int info_container = 0x7f0a016e;

    public static final int label = 0x7f0a0176;

    public static final int layout_card = 0x7f0a0179;

    public static final int layout_error = 0x7f0a017a;

    public static final int layout_navigation = 0x7f0a017b;

    public static final int layout_nextBar = 0x7f0a017c;

    public static final int layout_text = 0x7f0a017d;

    public static final int nav_graph = 0x7f0a01c8;

    public static final int privacy_policy_text = 0x7f0a0207;

    public static final int progressbar = 0x7f0a020a;

    public static final int recyclerview = 0x7f0a020f;

    public static final int recyclerview_data = 0x7f0a0210;

    public static final int recyclerview_tags = 0x7f0a0211;

    public static final int separator = 0x7f0a0234;

    public static final int slider_playback = 0x7f0a023f;

    public static final int space_tablayout = 0x7f0a0247;

    public static final int swiper = 0x7f0a0263;

    public static final int tablayout = 0x7f0a0266;

    public static final int textview_description = 0x7f0a0285;

    public static final int textview_detail = 0x7f0a0286;

    public static final int textview_duration = 0x7f0a0287;

    public static final int textview_email = 0x7f0a0288;

    public static final int textview_hint = 0x7f0a0289;

    public static final int textview_info = 0x7f0a028a;

    public static final int textview_name = 0x7f0a028b;

    public static final int textview_nextDescription = 0x7f0a028c;

    public static final int textview_nextTitle = 0x7f0a028d;

    public static final int textview_no_data = 0x7f0a028e;

    public static final int textview_password = 0x7f0a028f;

    public static final int textview_position = 0x7f0a0290;

    public static final int textview_progress = 0x7f0a0291;

    public static final int textview_subtitle = 0x7f0a0292;

    public static final int textview_title = 0x7f0a0293;

    public static final int textview_title1 = 0x7f0a0294;

    public static final int textview_title2 = 0x7f0a0295;

    public static final int textview_user = 0x7f0a0296;

    public static final int toolbar = 0x7f0a029c;

    public static final int viewpager = 0x7f0a02b8;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_main = 0x7f0d001c;

    public static final int activity_side = 0x7f0d001d;

    public static final int fragment_category = 0x7f0d003c;

    public static final int fragment_content = 0x7f0d003d;

    public static final int fragment_downloads = 0x7f0d003e;

    public static final int fragment_favorites = 0x7f0d003f;

    public static final int fragment_history = 0x7f0d0040;

    public static final int fragment_home = 0x7f0d0041;

    public static final int fragment_info = 0x7f0d0042;

    public static final int fragment_login_form = 0x7f0d0043;

    public static final int fragment_login_home = 0x7f0d0044;

    public static final int fragment_page_section = 0x7f0d0045;

    public static final int fragment_player = 0x7f0d0046;

    public static final int fragment_player_bar = 0x7f0d0047;

    public static final int fragment_profile = 0x7f0d0048;

    public static final int fragment_search = 0x7f0d0049;

    public static final int item_category_header = 0x7f0d004d;

    public static final int item_category_item = 0x7f0d004e;

    public static final int item_content_actions = 0x7f0d004f;

    public static final int item_content_header = 0x7f0d0050;

    public static final int item_content_item = 0x7f0d0051;

    public static final int item_content_related = 0x7f0d0052;

    public static final int item_content_seasons = 0x7f0d0053;

    public static final int item_download = 0x7f0d0054;

    public static final int item_favorite = 0x7f0d0055;

    public static final int item_history = 0x7f0d0056;

    public static final int item_home_featured = 0x7f0d0057;

    public static final int item_home_portrait = 0x7f0d0058;

    public static final int item_home_progress = 0x7f0d0059;

    public static final int item_home_section = 0x7f0d005a;

    public static final int item_home_square = 0x7f0d005b;

    public static final int item_profile = 0x7f0d005c;

    public static final int item_search_header = 0x7f0d005d;

    public static final int item_search_item = 0x7f0d005e;

    public static final int item_search_space = 0x7f0d005f;

    public static final int item_tag = 0x7f0d0060;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0f0000;

    public static final int ic_launcher_foreground = 0x7f0f0001;

    public static final int ic_launcher_round = 0x7f0f0002;
  }

  public static final class navigation {
    private navigation() {}

    public static final int graph_home = 0x7f100000;

    public static final int graph_login = 0x7f100001;

    public static final int graph_profile = 0x7f100002;

    public static final int graph_search = 0x7f100003;
  }

  public static final class raw {
    private raw() {}

    public static final int silence = 0x7f120000;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f13001c;

    public static final int content_action_addFavorite = 0x7f130041;

    public static final int content_action_moreInfo = 0x7f130042;

    public static final int content_action_removeFavorite = 0x7f130043;

    public static final int content_action_retry = 0x7f130044;

    public static final int content_confirmResume_action_cancel = 0x7f130045;

    public static final int content_confirmResume_action_progress = 0x7f130046;

    public static final int content_confirmResume_action_start = 0x7f130047;

    public static final int content_confirmResume_message = 0x7f130048;

    public static final int content_confirmResume_title = 0x7f130049;

    public static final int content_format_episode = 0x7f13004a;

    public static final int content_format_resume = 0x7f13004b;

    public static final int content_format_season = 0x7f13004c;

    public static final int content_label_error = 0x7f13004d;

    public static final int content_label_finished = 0x7f13004e;

    public static final int content_label_loading = 0x7f13004f;

    public static final int content_label_next = 0x7f130050;

    public static final int content_label_related = 0x7f130051;

    public static final int content_label_title = 0x7f130052;

    public static final int content_toast_addDownload = 0x7f130053;

    public static final int content_toast_addFavorite = 0x7f130054;

    public static final int content_toast_removeDownload = 0x7f130055;

    public static final int content_toast_removeFavorite = 0x7f130056;

    public static final int downloads_format_episode = 0x7f13005b;

    public static final int downloads_label_empty = 0x7f13005c;

    public static final int downloads_title = 0x7f13005d;

    public static final int error_opening_privacy_link = 0x7f130071;

    public static final int favorites_action_retry = 0x7f1300ad;

    public static final int favorites_label_empty = 0x7f1300ae;

    public static final int favorites_label_error = 0x7f1300af;

    public static final int favorites_label_loading = 0x7f1300b0;

    public static final int favorites_title = 0x7f1300b1;

    public static final int history_action_retry = 0x7f1300b4;

    public static final int history_label_empty = 0x7f1300b5;

    public static final int history_label_error = 0x7f1300b6;

    public static final int history_label_loading = 0x7f1300b7;

    public static final int history_title = 0x7f1300b8;

    public static final int home_action_retry = 0x7f1300b9;

    public static final int home_action_viewAll = 0x7f1300ba;

    public static final int home_label_error = 0x7f1300bb;

    public static final int home_label_loading = 0x7f1300bc;

    public static final int info_title = 0x7f1300be;

    public static final int login_action_forgotPassword = 0x7f1300c0;

    public static final int login_action_login = 0x7f1300c1;

    public static final int login_action_newAccount = 0x7f1300c2;

    public static final int login_failure_action_ok = 0x7f1300c3;

    public static final int login_failure_message = 0x7f1300c4;

    public static final int login_failure_title = 0x7f1300c5;

    public static final int login_label_email = 0x7f1300c6;

    public static final int login_label_hint = 0x7f1300c7;

    public static final int login_label_password = 0x7f1300c8;

    public static final int login_noConnection_action_ok = 0x7f1300c9;

    public static final int login_noConnection_message = 0x7f1300ca;

    public static final int login_noConnection_title = 0x7f1300cb;

    public static final int login_title = 0x7f1300cc;

    public static final int notification_action_next = 0x7f13013d;

    public static final int notification_action_pause = 0x7f13013e;

    public static final int notification_action_play = 0x7f13013f;

    public static final int notification_action_previous = 0x7f130140;

    public static final int notification_channel_id = 0x7f130141;

    public static final int notification_channel_name = 0x7f130142;

    public static final int notification_error_no_content = 0x7f130143;

    public static final int notification_error_open_app = 0x7f130144;

    public static final int notification_loading_artist = 0x7f130145;

    public static final int notification_loading_title = 0x7f130146;

    public static final int player_bar_image_description = 0x7f130157;

    public static final int player_format_episode = 0x7f130158;

    public static final int privacy_link = 0x7f13015a;

    public static final int privacy_message = 0x7f13015b;

    public static final int privacy_neutral = 0x7f13015c;

    public static final int privacy_ok = 0x7f13015d;

    public static final int privacy_policy_link = 0x7f13015e;

    public static final int privacy_title = 0x7f13015f;

    public static final int profile_action_downloads = 0x7f130160;

    public static final int profile_action_favorites = 0x7f130161;

    public static final int profile_action_login = 0x7f130162;

    public static final int profile_action_logout = 0x7f130163;

    public static final int profile_action_resume = 0x7f130164;

    public static final int profile_confirmLogout_action_no = 0x7f130165;

    public static final int profile_confirmLogout_action_yes = 0x7f130166;

    public static final int profile_confirmLogout_message = 0x7f130167;

    public static final int profile_confirmLogout_title = 0x7f130168;

    public static final int profile_format_info = 0x7f130169;

    public static final int profile_title = 0x7f13016a;

    public static final int search_label_categories = 0x7f130172;

    public static final int search_label_recommendations = 0x7f130173;

    public static final int search_label_results = 0x7f130174;

    public static final int search_label_topics = 0x7f130175;

    public static final int search_placeholder_search = 0x7f130177;
  }

  public static final class style {
    private style() {}

    public static final int TextAppearance_Raadioteater_Big = 0x7f14024d;

    public static final int TextAppearance_Raadioteater_Default = 0x7f14024e;

    public static final int TextAppearance_Raadioteater_Heading1 = 0x7f14024f;

    public static final int TextAppearance_Raadioteater_Heading3 = 0x7f140250;

    public static final int ThemeOverlay_Raadioteater_TabLayout = 0x7f140335;

    public static final int Theme_Raadioteater = 0x7f1402be;

    public static final int Theme_Raadioteater_AlertDialog = 0x7f1402bf;

    public static final int Theme_Raadioteater_AppBarOverlay = 0x7f1402c0;

    public static final int Theme_Raadioteater_NoActionBar = 0x7f1402c1;

    public static final int Theme_Raadioteater_PopupOverlay = 0x7f1402c2;

    public static final int Widget_Raadioteater_Button_Default = 0x7f1404b5;

    public static final int Widget_Raadioteater_Button_Outline = 0x7f1404b6;

    public static final int Widget_Raadioteater_Button_Tag = 0x7f1404b7;

    public static final int Widget_Raadioteater_Button_Text = 0x7f1404b8;

    public static final int Widget_Raadioteater_Button_Text_Action = 0x7f1404b9;

    public static final int Widget_Raadioteater_EditText_Default = 0x7f1404ba;

    public static final int Widget_Raadioteater_ProgressBar = 0x7f1404bb;

    public static final int Widget_Raadioteater_Slider = 0x7f1404bc;

    public static final int Widget_Raadioteater_TabLayout = 0x7f1404bd;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 0x7f160000;

    public static final int data_extraction_rules = 0x7f160001;
  }
}
