package syvino.services;

public final class R {
	public static final class string {
		public static final int network_error = 2131361809;
	}
}
