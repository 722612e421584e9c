package syvino.entities.products;

/**
 * Product class.
 */
public class Product
{
	// Constants.
	public static final int TORO_PRODUCT_ID = 8;
	/**
	 * Product IDs are not contiguous: 9 to 11 are not defined here, so don't treat them as a
	 * range.
	 */
	public static final int MISO_PRODUCT_ID = 12;
	public static final int NEGITORO_PRODUCT_ID = 13;
	public static final int SAKE_PRODUCT_ID = 14;

	// Properties.
	private int productId;

	/**
	 * Get Product ID.
	 * 
	 * @return Product ID.
	 */
	public int getProductId()
	{
		return productId;
	}
}
