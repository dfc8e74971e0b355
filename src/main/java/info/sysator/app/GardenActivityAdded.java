package info.sysator.app;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase data model for an activity done in a garden, stored under garden-activities/<garden>/<key>
 * and user-garden-activities/<uid>/<garden>/<key>. negDateTimeActivity orders the newest first.
 */
public class GardenActivityAdded {

	private String uid;
	private String userName;
	private String userEmail;
	private String userPhotoUrl;
	private String gardenKey;
	private String gardenCrop;
	private String activity;
	private String gardenCountry;
	private String lat;
	private String lng;
	private String dateTimeActivity;
	private long negDateTimeActivity;
	private String dateTimeCreated;
	private long negDateTimeCreated;

	/**
	 * Firebase needs this no-argument constructor to build instances when reading records.
	 */
	public GardenActivityAdded() {
	}

	public GardenActivityAdded(String uid, String userName, String userEmail, String userPhotoUrl,
			String gardenKey, String gardenCrop, String activity, String gardenCountry, String lat,
			String lng, String dateTimeActivity, long negDateTimeActivity, String dateTimeCreated,
			long negDateTimeCreated) {
		this.uid = uid;
		this.userName = userName;
		this.userEmail = userEmail;
		this.userPhotoUrl = userPhotoUrl;
		this.gardenKey = gardenKey;
		this.gardenCrop = gardenCrop;
		this.activity = activity;
		this.gardenCountry = gardenCountry;
		this.lat = lat;
		this.lng = lng;
		this.dateTimeActivity = dateTimeActivity;
		this.negDateTimeActivity = negDateTimeActivity;
		this.dateTimeCreated = dateTimeCreated;
		this.negDateTimeCreated = negDateTimeCreated;
	}

	@Exclude
	public Map<String, Object> toMap() {
		HashMap<String, Object> result = new HashMap<>();

		result.put("uid", uid);
		result.put("userName", userName);
		result.put("userEmail", userEmail);
		result.put("userPhotoUrl", userPhotoUrl);
		result.put("gardenKey", gardenKey);
		result.put("gardenCrop", gardenCrop);
		result.put("activity", activity);
		result.put("gardenCountry", gardenCountry);
		result.put("lat", lat);
		result.put("lng", lng);
		result.put("dateTimeActivity", dateTimeActivity);
		result.put("negDateTimeActivity", negDateTimeActivity);
		result.put("dateTimeCreated", dateTimeCreated);
		result.put("negDateTimeCreated", negDateTimeCreated);

		return result;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserPhotoUrl() {
		return userPhotoUrl;
	}

	public void setUserPhotoUrl(String userPhotoUrl) {
		this.userPhotoUrl = userPhotoUrl;
	}

	public String getGardenKey() {
		return gardenKey;
	}

	public void setGardenKey(String gardenKey) {
		this.gardenKey = gardenKey;
	}

	public String getGardenCrop() {
		return gardenCrop;
	}

	public void setGardenCrop(String gardenCrop) {
		this.gardenCrop = gardenCrop;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getGardenCountry() {
		return gardenCountry;
	}

	public void setGardenCountry(String gardenCountry) {
		this.gardenCountry = gardenCountry;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getDateTimeActivity() {
		return dateTimeActivity;
	}

	public void setDateTimeActivity(String dateTimeActivity) {
		this.dateTimeActivity = dateTimeActivity;
	}

	public long getNegDateTimeActivity() {
		return negDateTimeActivity;
	}

	public void setNegDateTimeActivity(long negDateTimeActivity) {
		this.negDateTimeActivity = negDateTimeActivity;
	}

	public String getDateTimeCreated() {
		return dateTimeCreated;
	}

	public void setDateTimeCreated(String dateTimeCreated) {
		this.dateTimeCreated = dateTimeCreated;
	}

	public long getNegDateTimeCreated() {
		return negDateTimeCreated;
	}

	public void setNegDateTimeCreated(long negDateTimeCreated) {
		this.negDateTimeCreated = negDateTimeCreated;
	}
}
