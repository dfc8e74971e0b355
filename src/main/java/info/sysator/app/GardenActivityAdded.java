/*
 * Holds one activity record tied to its garden by gardenKey, with the garden's crop and country
 * stored beside the key. It keeps two times, when the activity happened and when the record was
 * made, each as readable text plus a negated long for ordering. toMap returns a map keyed by the
 * field names. Only the activity text and its time have getters.
 */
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
	/**
	 * Push key of the garden this activity belongs to, the same key as the <garden> path segment.
	 */
	private String gardenKey;
	private String gardenCrop;
	private String activity;
	private String gardenCountry;
	private String lat;
	private String lng;
	private String dateTimeActivity;
	/**
	 * Negated epoch millis of the activity time, which can differ from the creation time below.
	 */
	private long negDateTimeActivity;
	private String dateTimeCreated;
	/**
	 * Negated epoch millis of when the record was made.
	 */
	private long negDateTimeCreated;

	/**
	 * Firebase needs this no-argument constructor to build instances when reading records.
	 */
	public GardenActivityAdded() {
	}

	/**
	 * Arguments are stored as given, and the caller must make each negated long match its text
	 * time.
	 */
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

	/**
	 * Returns a new map keyed by field name; null fields stay as null values.
	 */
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

	/**
	 * Getters for the activity text and its time.
	 */
	public String getActivity() {
		return activity;
	}

	public String getDateTimeActivity() {
		return dateTimeActivity;
	}
}
