/*
 * Receives a placement's generated query info, or the failure's error text.
 */
package delegate;

import com.google.android.gms.ads.query.QueryInfo;

public interface QueryInfoCallback {
    public void onQueryInfoReady(String placement, String query, QueryInfo queryInfo);

    public void onFailure(String error);
}
