/*
 * Holds one incident record: the reporter, the kind of incident, the crop and pest, an intensity
 * level with its display colour, notes, location, image and time. Besides the push key, it is
 * stored like the other records. toMap returns a map keyed by the field names, key included. The
 * getters cover the fields an incident item shows.
 */
package info.sysator.app;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase data model for a reported incident, stored under incidents/<key> and user-incidents/<uid>/<key>.
 * It keeps the push key it was created with, so a list item knows its own key.
 */
public class Incident {

	/**
	 * Nothing here checks that this matches the record's real path; the caller passes the push key
	 * it writes under.
	 */
	private String key;
	private String uid;
	private String userName;
	private String userEmail;
	private String incidentSource;
	private String incidentType;
	private String userPhotoUrl;
	private String crop;
	private String pest;
	private String intensityLevel;
	/**
	 * The level and the colour are separate strings, and each is stored as given.
	 */
	private String intensityColor;
	private String notes;
	private String lat;
	private String lng;
	private String imageUrl;
	private String dateTime;
	/**
	 * Negated epoch millis of dateTime; more negative means newer, so ascending order lists the
	 * newest first.
	 */
	private long negDateTime;

	/**
	 * Firebase needs this no-argument constructor to build instances when reading records.
	 */
	public Incident() {
	}

	/**
	 * Every argument is stored unchanged, including a null key.
	 */
	public Incident(String key, String uid, String userName, String userEmail, String incidentSource,
			String incidentType, String userPhotoUrl, String crop, String pest, String intensityLevel,
			String intensityColor, String notes, String lat, String lng, String imageUrl, String dateTime,
			long negDateTime) {
		this.key = key;
		this.uid = uid;
		this.userName = userName;
		this.userEmail = userEmail;
		this.incidentSource = incidentSource;
		this.incidentType = incidentType;
		this.userPhotoUrl = userPhotoUrl;
		this.crop = crop;
		this.pest = pest;
		this.intensityLevel = intensityLevel;
		this.intensityColor = intensityColor;
		this.notes = notes;
		this.lat = lat;
		this.lng = lng;
		this.imageUrl = imageUrl;
		this.dateTime = dateTime;
		this.negDateTime = negDateTime;
	}

	@Exclude
	public Map<String, Object> toMap() {
		HashMap<String, Object> result = new HashMap<>();

		// The key is stored inside the record too, so reading it back through getKey needs no
		// snapshot reference.
		result.put("key", key);
		result.put("uid", uid);
		result.put("userName", userName);
		result.put("userEmail", userEmail);
		result.put("incidentSource", incidentSource);
		result.put("incidentType", incidentType);
		result.put("userPhotoUrl", userPhotoUrl);
		result.put("crop", crop);
		result.put("pest", pest);
		result.put("intensityLevel", intensityLevel);
		result.put("intensityColor", intensityColor);
		result.put("notes", notes);
		result.put("lat", lat);
		result.put("lng", lng);
		result.put("imageUrl", imageUrl);
		result.put("dateTime", dateTime);
		result.put("negDateTime", negDateTime);

		return result;
	}

	/**
	 * Returns the stored key, which is null if the record was written without one.
	 */
	public String getKey() {
		return key;
	}

	public String getUserName() {
		return userName;
	}

	public String getIncidentType() {
		return incidentType;
	}

	public String getUserPhotoUrl() {
		return userPhotoUrl;
	}

	public String getCrop() {
		return crop;
	}

	public String getPest() {
		return pest;
	}

	public String getNotes() {
		return notes;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDateTime() {
		return dateTime;
	}
}
