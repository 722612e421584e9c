package syvino.external.services;

public final class R {
	
	public static final class id {
        public static final int account = 2131034391;
		public static final int googleAuth_Accounts = 2131034394;
		public static final int googleAuth_Progress = 2131034395;
	}
	
	public static final class layout {
        public static final int google_account_list = 2130903097;
		public static final int google_auth_layout = 2130903098;
		public static final int title_default = 2130903170;
	}
}
