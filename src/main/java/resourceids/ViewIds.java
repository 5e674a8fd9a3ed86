package resourceids;

/**
 * Constant ints are inlined into callers at compile time, so changing them means recompiling
 * users.
 */
public final class ViewIds {
	public static final int firstId = 2131362121;
	public static final int secondId = 2131362122;
	public static final int thirdId = 2131362458;

}
