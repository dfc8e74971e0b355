/*
 * Holds one garden record as plain fields. The no-argument constructor serves reads, and the full
 * constructor plus toMap serve writes. toMap returns a map whose keys match the field names.
 * Sizes, units and coordinates are all text; only negDateTimeCreated is numeric, so that it sorts
 * as a number. Getters exist only for the fields a garden list shows, and the other fields travel
 * only through toMap.
 */
package info.sysator.app;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase data model for a garden, stored under gardens/<key> and user-gardens/<uid>/<key>.
 * negDateTimeCreated is the creation time negated, so ascending order lists the newest first.
 */
public class Garden {

	/**
	 * Firebase user id of the garden's owner.
	 */
	private String uid;
	private String userName;
	private String userEmail;
	private String userPhotoUrl;
	private String crop;
	/**
	 * Length, width and plant count are kept as entered text, each with its own unit string, so
	 * nothing here parses numbers.
	 */
	private String gardenLength;
	private String gardenWidth;
	private String gardenLengthUnits;
	private String gardenWidthUnits;
	private String gardenPlants;
	private String gardenPlantsUnits;
	private String notes;
	private String country;
	private String lat;
	private String lng;
	private String dateTimeCreated;
	/**
	 * Negated epoch millis: a garden created at 1000 ms stores -1000, which sorts before an older
	 * one at 900 ms stored as -900.
	 */
	private long negDateTimeCreated;

	/**
	 * Firebase needs this no-argument constructor to build instances when reading records.
	 */
	public Garden() {
	}

	/**
	 * Every argument is stored unchanged and none is validated, so a null argument becomes a null
	 * value in toMap.
	 */
	public Garden(String uid, String userName, String userEmail, String userPhotoUrl, String crop,
			String gardenLength, String gardenWidth, String gardenLengthUnits, String gardenWidthUnits,
			String gardenPlants, String gardenPlantsUnits, String notes, String country, String lat,
			String lng, String dateTimeCreated, long negDateTimeCreated) {
		this.uid = uid;
		this.userName = userName;
		this.userEmail = userEmail;
		this.userPhotoUrl = userPhotoUrl;
		this.crop = crop;
		this.gardenLength = gardenLength;
		this.gardenWidth = gardenWidth;
		this.gardenLengthUnits = gardenLengthUnits;
		this.gardenWidthUnits = gardenWidthUnits;
		this.gardenPlants = gardenPlants;
		this.gardenPlantsUnits = gardenPlantsUnits;
		this.notes = notes;
		this.country = country;
		this.lat = lat;
		this.lng = lng;
		this.dateTimeCreated = dateTimeCreated;
		this.negDateTimeCreated = negDateTimeCreated;
	}

	@Exclude
	public Map<String, Object> toMap() {
		// A fresh map is built on each call, so changing it leaves this object untouched.
		HashMap<String, Object> result = new HashMap<>();

		result.put("uid", uid);
		result.put("userName", userName);
		result.put("userEmail", userEmail);
		result.put("userPhotoUrl", userPhotoUrl);
		result.put("crop", crop);
		result.put("gardenLength", gardenLength);
		result.put("gardenWidth", gardenWidth);
		result.put("gardenLengthUnits", gardenLengthUnits);
		result.put("gardenWidthUnits", gardenWidthUnits);
		result.put("gardenPlants", gardenPlants);
		result.put("gardenPlantsUnits", gardenPlantsUnits);
		result.put("notes", notes);
		result.put("country", country);
		result.put("lat", lat);
		result.put("lng", lng);
		result.put("dateTimeCreated", dateTimeCreated);
		// Stored as a boxed Long, so the database keeps a number and orderByChild compares it
		// numerically.
		result.put("negDateTimeCreated", negDateTimeCreated);

		return result;
	}

	/**
	 * Crop, country and notes are what MyGardens shows in each row.
	 */
	public String getCrop() {
		return crop;
	}

	public String getGardenLength() {
		return gardenLength;
	}

	public String getGardenWidth() {
		return gardenWidth;
	}

	public String getGardenLengthUnits() {
		return gardenLengthUnits;
	}

	public String getGardenWidthUnits() {
		return gardenWidthUnits;
	}

	public String getGardenPlants() {
		return gardenPlants;
	}

	public String getGardenPlantsUnits() {
		return gardenPlantsUnits;
	}

	public String getNotes() {
		return notes;
	}

	public String getCountry() {
		return country;
	}
}
