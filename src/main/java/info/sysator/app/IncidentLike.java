package info.sysator.app;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase data model for one like of an incident, stored under incident-likes/<incident>/<key> and
 * user-likes/<uid>/<incident>/<key>. The liker's user id is kept under "uid", so a query can select
 * one user's likes.
 */
public class IncidentLike {

	private String uid;
	private String userName;
	private String userEmail;
	private String userPhotoUrl;
	private String key;
	private String incidentKey;
	private String lat;
	private String lng;
	private String dateTime;
	private long negDateTime;

	/**
	 * Firebase needs this no-argument constructor to build instances when reading records.
	 */
	public IncidentLike() {
	}

	public IncidentLike(String uid, String userName, String userEmail, String userPhotoUrl,
			String key, String incidentKey, String lat, String lng, String dateTime, long negDateTime) {
		this.uid = uid;
		this.userName = userName;
		this.userEmail = userEmail;
		this.userPhotoUrl = userPhotoUrl;
		this.key = key;
		this.incidentKey = incidentKey;
		this.lat = lat;
		this.lng = lng;
		this.dateTime = dateTime;
		this.negDateTime = negDateTime;
	}

	@Exclude
	public Map<String, Object> toMap() {
		HashMap<String, Object> result = new HashMap<>();

		result.put("uid", uid);
		result.put("userName", userName);
		result.put("userEmail", userEmail);
		result.put("userPhotoUrl", userPhotoUrl);
		result.put("key", key);
		result.put("incidentKey", incidentKey);
		result.put("lat", lat);
		result.put("lng", lng);
		result.put("dateTime", dateTime);
		result.put("negDateTime", negDateTime);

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

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getIncidentKey() {
		return incidentKey;
	}

	public void setIncidentKey(String incidentKey) {
		this.incidentKey = incidentKey;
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

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public long getNegDateTime() {
		return negDateTime;
	}

	public void setNegDateTime(long negDateTime) {
		this.negDateTime = negDateTime;
	}
}
