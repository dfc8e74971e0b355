/*
 * Holds one photo record: who took it, which garden it belongs to (key and crop), notes, location,
 * image location and time. toMap returns a map keyed by the field names for writing. imageUrl is
 * the only field with a getter.
 */
package info.sysator.app;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase data model for a garden photo, stored under garden-photos/<key> and
 * user-garden-photos/<uid>/<key>. imageUrl is the gs:// location of the uploaded image.
 */
public class GardenPhoto {

	private String uid;
	private String userName;
	private String userEmail;
	private String userPhotoUrl;
	/**
	 * Stored exactly as the caller passes it.
	 */
	private String photoSource;
	private String gardenKey;
	private String gardenCrop;
	private String notes;
	private String lat;
	private String lng;
	private String imageUrl;
	private String dateTime;
	/**
	 * Negated epoch millis of dateTime: 1000 ms is stored as -1000, so in ascending order newer
	 * photos come first.
	 */
	private long negDateTime;

	/**
	 * Firebase needs this no-argument constructor to build instances when reading records.
	 */
	public GardenPhoto() {
	}

	/**
	 * Every argument is stored unchanged, with no checks.
	 */
	public GardenPhoto(String uid, String userName, String userEmail, String userPhotoUrl,
			String photoSource, String gardenKey, String gardenCrop, String notes, String lat, String lng,
			String imageUrl, String dateTime, long negDateTime) {
		this.uid = uid;
		this.userName = userName;
		this.userEmail = userEmail;
		this.userPhotoUrl = userPhotoUrl;
		this.photoSource = photoSource;
		this.gardenKey = gardenKey;
		this.gardenCrop = gardenCrop;
		this.notes = notes;
		this.lat = lat;
		this.lng = lng;
		this.imageUrl = imageUrl;
		this.dateTime = dateTime;
		this.negDateTime = negDateTime;
	}

	/**
	 * Builds a new map on each call; both long and String fields go in as given.
	 */
	@Exclude
	public Map<String, Object> toMap() {
		HashMap<String, Object> result = new HashMap<>();

		result.put("uid", uid);
		result.put("userName", userName);
		result.put("userEmail", userEmail);
		result.put("userPhotoUrl", userPhotoUrl);
		result.put("photoSource", photoSource);
		result.put("gardenKey", gardenKey);
		result.put("gardenCrop", gardenCrop);
		result.put("notes", notes);
		result.put("lat", lat);
		result.put("lng", lng);
		result.put("imageUrl", imageUrl);
		result.put("dateTime", dateTime);
		result.put("negDateTime", negDateTime);

		return result;
	}

	/**
	 * Gives the stored image location, for loading the image.
	 */
	public String getImageUrl() {
		return imageUrl;
	}
}
