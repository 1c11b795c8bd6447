// Stand-in for the location SDK's fix: one android.location.Location. The address that the
// location service returns with a fix travels in the fix's extras, under the names of its getters.
package com.tencent.map.geolocation;

import android.location.Location;

public class TencentLocation {
    private final Location location;
    private final boolean fake;

    TencentLocation(Location location, boolean fake) {
        this.location = location;
        this.fake = fake;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    public String getProvider() {
        return location.getProvider();
    }

    /** "fake" for a simulated fix that the manager does not allow, else the fix's provider. */
    public String getSourceProvider() {
        return fake ? "fake" : getProvider();
    }

    /** Non-zero for a simulated fix that the manager does not allow. */
    public int getFakeReason() {
        return fake ? 1 : 0;
    }

    public String getNation() {
        return address("nation");
    }

    public String getProvince() {
        return address("province");
    }

    public String getCity() {
        return address("city");
    }

    public String getDistrict() {
        return address("district");
    }

    public String getTown() {
        return address("town");
    }

    public String getStreet() {
        return address("street");
    }

    public String getStreetNo() {
        return address("streetNo");
    }

    public String getName() {
        return address("name");
    }

    public String getAddress() {
        return address("address");
    }

    public String getCityCode() {
        return address("cityCode");
    }

    private String address(String key) {
        return location.getExtras() == null ? null : location.getExtras().getString(key);
    }
}
