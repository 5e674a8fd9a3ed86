/*
 * Holds a fixed Android resource identifier as a compile-time constant.
 */
package resourceids;

public final class ResourceIds {
	public static final int activityGdprConsentRead = 2131558549;

}
