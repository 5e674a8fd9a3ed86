/*
 * Receives errors of type T; the ad classes pass ScarExceptions here.
 */
package com.unity3d.scar.adapter.common;

public interface ErrorHandler<T> {
    public void handleError(T error);
}
