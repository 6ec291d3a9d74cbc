package app.util;

/**
 * One app of the promo listing, as PromoListAdapter reads it.
 */
public class PromoItem {
	/**
	 * Plain public fields with no constructor; each stays null until the reader sets it.
	 */
	public String title;
	public String packageName;
	public String message;
	public String iconName;
}
