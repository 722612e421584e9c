package syvino.entities.partners;

/**
 * A "struct"-style class for holding static String attributes relevant to partner applications.
 */
public class PartnerAttributes {
	/**
	 * These strings are attribute keys, so each must match its key text exactly.
	 */
	public static final String ATTRIBUTE_MENU_PARTNER_IMAGE_URL = "Mobile.Toro.Menu.PartnerImageUrl";
	public static final String ATTRIBUTE_MENU_PARTNER_TEXT = "Mobile.Toro.Menu.PartnerText";
	public static final String ATTRIBUTE_MENU_PARTNER_URL = "Mobile.Toro.Menu.PartnerUrl";
}
