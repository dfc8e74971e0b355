/*
 * Holds one comment record tied to its incident by incidentKey, with that incident's image
 * location stored beside it. A plain comment from IncidentCommentsAdd passes null for commentType
 * and resourceKey, so toMap holds null for both. toMap returns a map keyed by the field names.
 * Getters cover what a comment item shows, plus the two recommendation fields.
 */
package info.sysator.app;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase data model for a comment or recommendation on an incident, stored under
 * incident-comments/<incident>/<key> and user-comments/<uid>/<key>. commentType and resourceKey are
 * set only for recommendations ("treatments", "stores" or "contacts" and the resource's id).
 */
public class IncidentComment {

	private String uid;
	private String userName;
	private String userEmail;
	private String userPhotoUrl;
	private String incidentKey;
	/**
	 * The incident's image location, copied into each comment record.
	 */
	private String incidentImageUrl;
	private String comment;
	private String commentType;
	/**
	 * The id of the recommended resource; null for a plain comment.
	 */
	private String resourceKey;
	private String lat;
	private String lng;
	private String dateTime;
	private long negDateTime;

	/**
	 * Firebase needs this no-argument constructor to build instances when reading records.
	 */
	public IncidentComment() {
	}

	/**
	 * Every argument is stored unchanged; nothing checks that commentType and resourceKey are both
	 * set or both null.
	 */
	public IncidentComment(String uid, String userName, String userEmail, String userPhotoUrl,
			String incidentKey, String incidentImageUrl, String comment, String commentType,
			String resourceKey, String lat, String lng, String dateTime, long negDateTime) {
		this.uid = uid;
		this.userName = userName;
		this.userEmail = userEmail;
		this.userPhotoUrl = userPhotoUrl;
		this.incidentKey = incidentKey;
		this.incidentImageUrl = incidentImageUrl;
		this.comment = comment;
		this.commentType = commentType;
		this.resourceKey = resourceKey;
		this.lat = lat;
		this.lng = lng;
		this.dateTime = dateTime;
		this.negDateTime = negDateTime;
	}

	/**
	 * Builds a new map on each call, keeping null values for fields that were never set.
	 */
	@Exclude
	public Map<String, Object> toMap() {
		HashMap<String, Object> result = new HashMap<>();

		result.put("uid", uid);
		result.put("userName", userName);
		result.put("userEmail", userEmail);
		result.put("userPhotoUrl", userPhotoUrl);
		result.put("incidentKey", incidentKey);
		result.put("incidentImageUrl", incidentImageUrl);
		result.put("comment", comment);
		result.put("commentType", commentType);
		result.put("resourceKey", resourceKey);
		result.put("lat", lat);
		result.put("lng", lng);
		result.put("dateTime", dateTime);
		result.put("negDateTime", negDateTime);

		return result;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPhotoUrl() {
		return userPhotoUrl;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * Returns null for plain comments.
	 */
	public String getCommentType() {
		return commentType;
	}

	public String getResourceKey() {
		return resourceKey;
	}

	public String getDateTime() {
		return dateTime;
	}
}
