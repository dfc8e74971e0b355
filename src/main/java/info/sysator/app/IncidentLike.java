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
}
