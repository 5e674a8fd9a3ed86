/*
 * Forwards GMA query-info generation results to a QueryInfoCallback and attaches the placement
 * given at construction, so the receiver knows which request the query belongs to.
 */
package queryinfo;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import delegate.QueryInfoCallback;

public class QueryInfoCallbackAdapter extends QueryInfoGenerationCallback {
    private String placement;
    private QueryInfoCallback callback;

    public QueryInfoCallbackAdapter(String placement, QueryInfoCallback callback) {
        this.placement = placement;
        this.callback = callback;
    }

    @Override
    public void onFailure(String error) {
        callback.onFailure(error);
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        // Passes on both the query string and the full QueryInfo object.
        callback.onQueryInfoReady(placement, queryInfo.getQuery(), queryInfo);
    }
}
