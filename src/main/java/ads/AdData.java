package ads;

/**
 * What loading one ad needs, built by the caller from a won bid.
 */
public class AdData {
    /**
     * Fields are set once in the constructor and never changed.
     */
    private String placement;
    private String queryInfo;
    /**
     * Passed to GMA as the ad unit id when the ad view or ad loads.
     */
    private String adUnitId;
    private String adString;

    /**
     * @param queryInfo the id of the query info the bid was made with
     * @param adString  the ad string that the bid returned
     */
    public AdData(String placement, String queryInfo, String adUnitId, String adString) {
        this.placement = placement;
        this.queryInfo = queryInfo;
        this.adUnitId = adUnitId;
        this.adString = adString;
    }

    public String getPlacement() {
        return placement;
    }

    public String getQueryInfo() {
        return queryInfo;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdString() {
        return adString;
    }
}
