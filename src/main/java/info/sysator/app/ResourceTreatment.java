/*
 * Holds one treatment record as string fields plus one long, for use with the Firebase Realtime
 * Database, whose Exclude annotation appears on toMap. Data goes in either through the no-argument
 * constructor followed by the setters, or all at once through the full constructor. It comes out
 * through the getters or as a single map from toMap. The is_ fields are strings, not booleans, so
 * callers compare their text.
 */
package info.sysator.app;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class ResourceTreatment {

	private String active_ingredient;
	private String comments;
	private String crop_ids;
	private String crops_string;
	private String dth;
	private String is_approved;
	private String is_banned;
	private String is_organic;
	private String name;
	private String pest_ids;
	private String pests_string;
	private String store_ids;
	private String stores_string;
	private String treatment_id;
	private String dateTimeCreated;
	/**
	 * This is the only non-string field, so it defaults to 0 rather than null, and toMap boxes it
	 * into a Long that is never null.
	 */
	private long negDateTime;

	/**
	 * Firebase needs a public no-argument constructor to build instances when reading data; all
	 * string fields then stay null until the setters run.
	 */
	public ResourceTreatment() {
	}

	/**
	 * Assigns its sixteen arguments to the same-named fields in declaration order; dateTimeCreated
	 * and negDateTime are stored as given, not computed here.
	 */
	public ResourceTreatment(String active_ingredient, String comments, String crop_ids, String crops_string, 
			String dth, String is_approved, String is_banned, String is_organic, String name, String pest_ids, 
			String pests_string, String store_ids, String stores_string, String treatment_id, String dateTimeCreated, long negDateTime) {
		this.active_ingredient = active_ingredient;
		this.comments = comments;
		this.crop_ids = crop_ids;
		this.crops_string = crops_string;
		this.dth = dth;
		this.is_approved = is_approved;
		this.is_banned = is_banned;
		this.is_organic = is_organic;
		this.name = name;
		this.pest_ids = pest_ids;
		this.pests_string = pests_string;
		this.store_ids = store_ids;
		this.stores_string = stores_string;
		this.treatment_id = treatment_id;
		this.dateTimeCreated = dateTimeCreated;
		this.negDateTime = negDateTime;
	}

	/**
	 * Exclude marks this method as not being one of the object's stored properties.
	 */
	@Exclude
	public Map<String, Object> toMap() {
		// A new map is built on each call with one entry per field; a field still null is stored
		// as a null value, which HashMap permits.
		HashMap<String, Object> result = new HashMap<>();

		// Keys are spelled exactly as the fields, so renaming a field means changing its key here
		// too to keep the two in step.
		result.put("active_ingredient", active_ingredient);
		result.put("comments", comments);
		result.put("crop_ids", crop_ids);
		result.put("crops_string", crops_string);
		result.put("dth", dth);
		result.put("is_approved", is_approved);
		result.put("is_banned", is_banned);
		result.put("is_organic", is_organic);
		result.put("name", name);
		result.put("pest_ids", pest_ids);
		result.put("pests_string", pests_string);
		result.put("store_ids", store_ids);
		result.put("stores_string", stores_string);
		result.put("treatment_id", treatment_id);
		result.put("dateTimeCreated", dateTimeCreated);
		result.put("negDateTime", negDateTime);

		return result;
	}

	/**
	 * Getter and setter names keep the underscore spelling, such as getActive_ingredient, so the
	 * bean property derived from them matches the field name and the toMap key.
	 */
	public String getActive_ingredient() {
		return active_ingredient;
	}

	public void setActive_ingredient(String active_ingredient) {
		this.active_ingredient = active_ingredient;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getCrop_ids() {
		return crop_ids;
	}

	public void setCrop_ids(String crop_ids) {
		this.crop_ids = crop_ids;
	}

	public String getCrops_string() {
		return crops_string;
	}

	public void setCrops_string(String crops_string) {
		this.crops_string = crops_string;
	}

	public String getDth() {
		return dth;
	}

	public void setDth(String dth) {
		this.dth = dth;
	}

	public String getIs_approved() {
		return is_approved;
	}

	public void setIs_approved(String is_approved) {
		this.is_approved = is_approved;
	}

	public String getIs_banned() {
		return is_banned;
	}

	public void setIs_banned(String is_banned) {
		this.is_banned = is_banned;
	}

	public String getIs_organic() {
		return is_organic;
	}

	public void setIs_organic(String is_organic) {
		this.is_organic = is_organic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPest_ids() {
		return pest_ids;
	}

	public void setPest_ids(String pest_ids) {
		this.pest_ids = pest_ids;
	}

	public String getPests_string() {
		return pests_string;
	}

	public void setPests_string(String pests_string) {
		this.pests_string = pests_string;
	}

	public String getStore_ids() {
		return store_ids;
	}

	public void setStore_ids(String store_ids) {
		this.store_ids = store_ids;
	}

	public String getStores_string() {
		return stores_string;
	}

	public void setStores_string(String stores_string) {
		this.stores_string = stores_string;
	}

	public String getTreatment_id() {
		return treatment_id;
	}

	public void setTreatment_id(String treatment_id) {
		this.treatment_id = treatment_id;
	}

	public String getDateTimeCreated() {
		return dateTimeCreated;
	}

	public void setDateTimeCreated(String dateTimeCreated) {
		this.dateTimeCreated = dateTimeCreated;
	}

	public long getNegDateTime() {
		return negDateTime;
	}

	public void setNegDateTime(long negDateTime) {
		this.negDateTime = negDateTime;
	}
}
