/*
 * Fixed Android view identifiers held as compile-time int constants.
 */
package resourceids;

public final class ViewIds {
	public static final int mainButton = 2131362121;
	public static final int secondButton = 2131362122;
	public static final int webView = 2131362458;

}
