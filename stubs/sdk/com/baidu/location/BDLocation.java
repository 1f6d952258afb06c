// Stand-in for Baidu's location result (no registry serves the SDK): one fix, or a result code
// that says there is none. The type codes are the SDK's documented values.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeCacheLocation = 65;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final int locType;
	private final double longitude, latitude;
	private final String province, city, district;

	BDLocation(int locType, double longitude, double latitude, String province, String city,
			String district) {
		this.locType = locType;
		this.longitude = longitude;
		this.latitude = latitude;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public int getLocType() {
		return locType;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	/** The device reports no heading. */
	public float getDirection() {
		// Fixed at 0 in this stub, whereas the Baidu SDK reports the heading of the fix.
		return 0f;
	}

	/** Baidu's own city numbering is not known here. */
	public String getCityCode() {
		// Always empty in this stub, whereas the Baidu SDK returns its own city code.
		return "";
	}
}
