/*
 * Error type with the "GMA" domain, built through static factories that pair a ScarErrorCode with
 * a message and a list of format arguments. Most factories pass the placement, the query info and
 * the message as arguments, in that order, so handlers can read them the same way.
 */
package com.unity3d.scar.adapter.common;

import ads.AdData;

public class ScarError extends ScarException {
    public ScarError(ScarErrorCode errorCode, Object... args) {
        // Leaves the message null, so only the code and the arguments describe the error.
        super(errorCode, null, args);
    }

    public ScarError(ScarErrorCode errorCode, String message, Object... args) {
        super(errorCode, message, args);
    }

    /**
     * adData must be non-null, since its placement is read to build the message.
     */
    public static ScarError adNotLoadedError(AdData adData) {
        String message =String.format("Cannot show ad that is not loaded for placement %s", adData.getPlacement());
        return new ScarError(ScarErrorCode.AD_NOT_LOADED_ERROR, message, adData.getPlacement(), adData.getQueryInfo(), message);
    }

    public static ScarError scarUnsupportedError(String message) {
        return new ScarError(ScarErrorCode.SCAR_UNSUPPORTED, message);
    }

    public static ScarError internalLoadError(AdData adData, String message) {
        return new ScarError(ScarErrorCode.INTERNAL_LOAD_ERROR, message, adData.getPlacement(), adData.getQueryInfo(), message);
    }

    public static ScarError internalShowError(AdData adData, String message) {
        return new ScarError(ScarErrorCode.INTERNAL_SHOW_ERROR, message, adData.getPlacement(), adData.getQueryInfo(), message);
    }

    public static ScarError internalSignalsError(String message) {
        // Signal errors carry no placement or query info, only the message as their single
        // argument.
        return new ScarError(ScarErrorCode.INTERNAL_SIGNALS_ERROR, message, message);
    }

    public static ScarError noAdError(String placement, String queryInfo, String message) {
        return new ScarError(ScarErrorCode.NO_AD_ERROR, message, placement, queryInfo, message);
    }

    public static ScarError queryNotFoundError(AdData adData) {
        String message = String.format("Missing queryInfoMetadata for ad %s", adData.getPlacement());
        return new ScarError(ScarErrorCode.QUERY_NOT_FOUND_ERROR, message, adData.getPlacement(), adData.getQueryInfo(), message);
    }

    @Override
    public String getDomain() {
        return "GMA";
    }
}
