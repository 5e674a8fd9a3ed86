/*
 * Covers small helpers: store-package checks against the package manager, parcel round trips of
 * AppInfo and AppFilter, nested string lookup in maps, and the text form of ErrorResult. install()
 * adds packages to Robolectric's package manager before the checks that depend on them.
 */
package com.pelvinia.common.utils.AppUtils;

import static org.junit.Assert.*;
import static app.core.MapUtils.getNestedString;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Parcel;

import app.core.ErrorResult;
import packagecheck.PackageChecks;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublicUtilitiesTest {

    /**
     * Registers a package with a given label, because the store check below depends on the label
     * as well as the package name.
     */
    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void packageChecksParcelsMapsAndErrors() {
        assertFalse(PackageChecks.isPackageInstalled("com.amazon.venezia"));
        assertFalse(PackageChecks.isGooglePlayInstalled());
        install("com.amazon.venezia", "Appstore");
        assertTrue(PackageChecks.isPackageInstalled("com.amazon.venezia"));
        install("com.android.vending", "Market");
        // Installed under the store's package name but labelled Market, the check still fails;
        // installing again with the expected label makes it pass.
        assertFalse(PackageChecks.isGooglePlayInstalled());
        install("com.android.vending", "Google Play Store");
        assertTrue(PackageChecks.isGooglePlayInstalled());

        // The :x suffix is dropped, as the read-back package name com.a.b shows.
        AppInfo app = new AppInfo("com.a.b:x");
        app.label = "L";
        app.installTime = 42;
        app.category = "games";
        app.path = "/p";
        app.isEnabled = app.isHidden = true;
        Parcel parcel = Parcel.obtain();
        app.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AppInfo back = AppInfo.CREATOR.createFromParcel(parcel);
        // Label, install time, path, enabled and hidden survive the round trip; category, set to
        // games, comes back empty, and isSystemApp and isSelected were never set and read false.
        assertEquals(Arrays.asList("com.a.b", "L", 42L, "/p", false, true, false, true, ""), Arrays.asList(back.packageName,
                back.label, back.installTime, back.path, back.isSystemApp, back.isEnabled, back.isSelected, back.isHidden, back.category));

        parcel = Parcel.obtain();
        parcel.writeStringList(Arrays.asList("a", "b"));
        parcel.writeStringList(Arrays.asList("c"));
        parcel.setDataPosition(0);
        // AppFilter reads two string lists in order, and writeToParcel writes them back in the
        // same order.
        AppFilter filter = AppFilter.CREATOR.createFromParcel(parcel);
        parcel = Parcel.obtain();
        filter.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(Arrays.asList("a", "b"), parcel.createStringArrayList());
        assertEquals(Arrays.asList("c"), parcel.createStringArrayList());

        Map<String, Object> map = Map.of("a", Map.of("b", Map.of("s", "x", "i", 5, "d", 1.5, "l", 7L)), "n", 3);
        // A String comes back as it is and an Integer or Double as text, but a Long gives null,
        // and so does a path that runs through a non-map value (n is 3).
        assertEquals(Arrays.asList("x", "5", "1.5", null, null), Arrays.asList(getNestedString(map, "a", "b", "s"),
                getNestedString(map, "a", "b", "i"), getNestedString(map, "a", "b", "d"),
                getNestedString(map, "a", "b", "l"), getNestedString(map, "n", "b")));

        assertEquals("ErrorCode:[3] ErrorMessage:[boom]", new ErrorResult(3, "boom").toString());
    }
}
