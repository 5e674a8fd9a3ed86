/*
 * Holds two lists of package names, one to include and one to exclude, and carries them across
 * process boundaries as a Parcel.
 */
package com.pelvinia.common.utils.AppUtils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppFilter implements Parcelable {
    private List<String> includedPackages = new ArrayList<>();
    private List<String> excludedPackages = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The included list goes first. The Parcel constructor reads in the same order, so both
        // sides must keep this sequence.
        dest.writeStringList(includedPackages);
        dest.writeStringList(excludedPackages);
    }

    public static final Creator<AppFilter> CREATOR = new Creator<AppFilter>() {
        public AppFilter createFromParcel(Parcel in) {
            return new AppFilter(in);
        }

        public AppFilter[] newArray(int size) {
            return new AppFilter[size];
        }
    };

    public AppFilter(Parcel in) {
        // The lists are filled in place, which works because the field initializers have already
        // created them.
        in.readStringList(includedPackages);
        in.readStringList(excludedPackages);
    }

    public AppFilter() {

    }
}
