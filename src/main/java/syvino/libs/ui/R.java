package syvino.libs.ui;

/* ===============================================================================
 * R file customized for use with Library based projects
 * =============================================================================== */
public final class R {

	public static final class dimen
	{
		public static final int default_actionscontentview_actions_spacing;
	    public static final int default_actionscontentview_spacing;

	    static {
	    	default_actionscontentview_actions_spacing = 2131230751;
	    	default_actionscontentview_spacing = 2131230750;
	    }
	}

	public static final class drawable
	{
		public static final int btn_fb_login_large;
	    public static final int btn_fb_login_medium;
	    public static final int btn_fb_login_small;
	    public static final int btn_google_login_large;
	    public static final int connect_button;
	    public static final int splash_screen_airtel;

	    static {
	    	btn_fb_login_large = 2130837696;
	    	btn_fb_login_medium = 2130837702;
	    	btn_fb_login_small = 2130837706;
	    	btn_google_login_large = 2130837719;
	    	connect_button = 2130837785;
	    	splash_screen_airtel = 2130837881;
	    }
	}

	public static final class styleable
	{
		public static final int[] SherlockTheme = {
					0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
					0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
					0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
					0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
					0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019,
					0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
					0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021,
					0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025,
					0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029,
					0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d,
					0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031,
					0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035,
					0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039,
					0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d,
					0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041,
					0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045,
					0x7f010046, 0x7f010047, 0x7f010048 };

		public static final int[] SherlockMenuItem = { 
					0x01010002, 0x0101000e, 0x010100d0, 0x01010106,
					0x01010194, 0x010101de, 0x010101df, 0x010101e1,
					0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5,
					0x0101026f, 0x010102d9, 0x010102fb, 0x010102fc,
					0x01010389 };

		public static final int[] SherlockSearchView = { 0x0101011f, 0x01010220,
					0x01010264, 0x7f010060,
					0x7f010061 };
	    
		public static final int[] SherlockMenuView = {
					0x7f010056, 0x7f010057, 0x7f010058,
					0x7f010059, 0x7f01005a, 0x7f01005b,
					0x7f01005c, 0x7f01005d };
	    
		public static final int[] SherlockActionBar = { 0x7f010000,
					0x7f010001, 0x7f010002,
					0x7f010003, 0x7f010004,
					0x7f010005, 0x7f010049,
					0x7f01004a, 0x7f01004b,
					0x7f01004c, 0x7f01004d,
					0x7f01004e, 0x7f01004f,
					0x7f010050, 0x7f010051,
					0x7f010052, 0x7f010053,
					0x7f010054, 0x7f010055 };
	    
		public static final int[] SherlockView = { 0x010100da };
	    
		public static final int[] SherlockActionMode = {
					0x7f010000, 0x7f010001, 0x7f010002,
					0x7f010003, 0x7f010004 };
	    
		public static final int[] SherlockMenuGroup = { 0x0101000e, 0x010100d0,
					0x01010194, 0x010101de,
					0x010101df, 0x010101e0 };
	    
		public static final int[] SherlockActivityChooserView = {
					0x010100d4, 0x7f01005e,
					0x7f01005f  };
	    
		public static final int[] SherlockSpinner = { 0x010100af,
					0x01010175, 0x01010176,
					0x0101017b, 0x01010262,
					0x010102ac, 0x010102ad,
					0x010103ef };
	    
		public static final int[] SherlockActionMenuItemView = { 0x0101013f };
	    
		public static final int[] ActionsContentView = { 0x7f010073,
					0x7f010074, 0x7f010075,
					0x7f010076, 0x7f010077,
					0x7f010078, 0x7f010079 };
	    
		public static final int[] Button = { 0x7f01006f,
					0x7f010070 };
	    
		public static final int[] ToggleButtonGroup = { 0x7f010071,
					0x7f010072 };
	}
	
	public static final class layout
	{
		// Loaded from resources
		public static final int dialog_disconnect_layout;
	    public static final int dialog_login_layout;
	    public static final int dialog_logout_layout;
	    public static final int dialog_marketrateapp_layout;
	    public static final int dialog_updateapp_layout;
	    public static final int mygames_filter_games_layout;
	    public static final int mygames_filter_ratings_layout;
	    public static final int mygames_filter_sort_layout;
	    public static final int rating_buttons_grid;
	    public static final int rating_buttons_linear;
	    public static final int search_filter_category_layout;
	    public static final int search_filter_maturity_layout;
	    public static final int search_filter_price_layout;
	    public static final int search_filter_sort_layout;
	    public static final int splash_screen_basic;

	    static {
	    	dialog_disconnect_layout = 2130903074;
	    	dialog_login_layout = 2130903077;
	    	dialog_logout_layout = 2130903078;
	    	dialog_marketrateapp_layout = 2130903079;
	    	dialog_updateapp_layout = 2130903087;
	    	mygames_filter_games_layout = 2130903122;
	    	mygames_filter_ratings_layout = 2130903124;
	    	mygames_filter_sort_layout = 2130903125;
	    	rating_buttons_grid = 2130903133;
	    	rating_buttons_linear = 2130903134;
	    	search_filter_category_layout = 2130903149;
	    	search_filter_maturity_layout = 2130903150;
	    	search_filter_price_layout = 2130903151;
	    	search_filter_sort_layout = 2130903152;
	    	splash_screen_basic = 2130903168;
	    }
	}

	public static final class style
	{
		// Loaded from resources
	    public static final int Dialogs_Custom;
	    public static final int Dialogs_Custom_Transparent;

	    static {
	    	Dialogs_Custom = 2131427445;
	    	Dialogs_Custom_Transparent = 2131427446;
	    }
	}

	public static final class string
	{
		// Loaded from resources
	    public static final int general_error;
	    public static final int message_reconnect_failure_prompt;
	    public static final int no_network_found;

	    static {
	    	general_error = 2131361868;
	    	message_reconnect_failure_prompt = 2131361886;
	    	no_network_found = 2131361894;
	    }
	}

	public static final class color
	{
		// Loaded from resources
		public static final int Games_Background;
	    public static final int Games_Button_Selected;

	    static {
	    	Games_Background = 2131165195;
	    	Games_Button_Selected = 2131165197;
	    }
	}

	public static final class id
	{
		// Loaded from resources
		public static final int disconnectDlg_message;
	    public static final int disconnectDlg_reconnectButton;
	    public static final int loginDlg_CancelButton;
	    public static final int loginDlg_FacebookButton;
	    public static final int loginDlg_GoogleButton;
	    public static final int loginDlg_loginProgressMessage;
	    public static final int loginDlg_progressBar;
	    public static final int loginDlg_subheader;
	    public static final int logoutDlg_progressBar;
	    public static final int logout_Dlg_cancel_button;
	    public static final int logout_Dlg_logout_button;
	    public static final int logout_divider_logout_cancel;
	    public static final int marketAppDlg_NoButton;
	    public static final int marketAppDlg_RateButton;
	    public static final int marketAppDlg_RemindButton;
	    public static final int rating_buttons_grid_double_negative;
	    public static final int rating_buttons_grid_double_positive;
	    public static final int rating_buttons_grid_negative;
	    public static final int rating_buttons_grid_positive;
	    public static final int rating_buttons_linear_double_negative;
	    public static final int rating_buttons_linear_double_positive;
	    public static final int rating_buttons_linear_negative;
	    public static final int rating_buttons_linear_positive;
	    public static final int splash_adView;
	    public static final int splash_nonAdViews;
	    public static final int splash_videoHolder;
	    public static final int startup_header_loading;
	    public static final int updateAppDlg_NoButton;
	    public static final int updateAppDlg_UpdateButton;
	    public static final int partnerSplash;

	    static {
	    	disconnectDlg_message = 2131034214;
	    	disconnectDlg_reconnectButton = 2131034215;
	    	loginDlg_CancelButton = 2131034225;
	    	loginDlg_FacebookButton = 2131034228;
	    	loginDlg_GoogleButton = 2131034229;
	    	loginDlg_loginProgressMessage = 2131034230;
	    	loginDlg_progressBar = 2131034231;
	    	loginDlg_subheader = 2131034226;
	    	logoutDlg_progressBar = 2131034236;
	    	logout_Dlg_cancel_button = 2131034239;
	    	logout_Dlg_logout_button = 2131034237;
	    	logout_divider_logout_cancel = 2131034238;
	    	marketAppDlg_NoButton = 2131034246;
	    	marketAppDlg_RateButton = 2131034244;
	    	marketAppDlg_RemindButton = 2131034245;
	    	rating_buttons_grid_double_negative = 2131034521;
	    	rating_buttons_grid_double_positive = 2131034518;
	    	rating_buttons_grid_negative = 2131034520;
	    	rating_buttons_grid_positive = 2131034517;
	    	rating_buttons_linear_double_negative = 2131034522;
	    	rating_buttons_linear_double_positive = 2131034525;
	    	rating_buttons_linear_negative = 2131034523;
	    	rating_buttons_linear_positive = 2131034524;
	    	splash_adView = 2131034658;
	    	splash_nonAdViews = 2131034651;
	    	splash_videoHolder = 2131034659;
	    	startup_header_loading = 2131034657;
	    	updateAppDlg_NoButton = 2131034289;
	    	updateAppDlg_UpdateButton = 2131034288;
	    	partnerSplash = 2131034656;
	    }
	}
}
