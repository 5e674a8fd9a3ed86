/*
 * Callback interface whose one method is handed a new OpenReferrer.
 */
package referrer;

public interface ReferrerChangeListener {
    void onOpenReferrerChange(OpenReferrer referrer);
}
