/*
 * Describes one installed app (package name, label, install time, path and state flags) in a form
 * that can be passed through a Parcel. It can also be built from a string, which sets only the
 * package name.
 */
package com.pelvinia.common.utils.AppUtils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Parcelable app record; category is not written to the Parcel, so it comes back empty after a
 * round trip.
 */
public class AppInfo implements Parcelable {
    protected String packageName = "";
    protected String label = "";
    protected long installTime = 0;
    protected String category = "";
    protected String path = "";
    protected boolean isSystemApp = false;
    protected boolean isEnabled = false;
    protected boolean isSelected = false;
    protected boolean isHidden = false;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode()
    {
        // The hash depends only on the package name, so two records for the same package hash
        // alike whatever their other fields hold.
        return this.packageName.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(label);
        dest.writeLong(installTime);
        dest.writeString(path);
        // Booleans travel as ints, 1 for true and 0 for false. The constructor turns them back
        // with a comparison to 1.
        dest.writeInt(isSystemApp ? 1 : 0);
        dest.writeInt(isEnabled ? 1 : 0);
        dest.writeInt(isSelected ? 1 : 0);
        dest.writeInt(isHidden ? 1 : 0);
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    public AppInfo(Parcel in) {
        // The read order must match writeToParcel field for field, or values land in the wrong
        // fields.
        packageName = in.readString();
        label = in.readString();
        installTime = in.readLong();
        path = in.readString();
        isSystemApp = in.readInt() == 1;
        isEnabled = in.readInt() == 1;
        isSelected = in.readInt() == 1;
        isHidden = in.readInt() == 1;
    }

    public AppInfo() {

    }

    @Keep
    public AppInfo(String info) {
        super();
        // Keeps the text before the first colon, so "com.example.app:extra" gives
        // "com.example.app"; a string with no colon is kept whole. All other fields keep their
        // defaults.
        this.packageName = info.split(":")[0];
    }
}
