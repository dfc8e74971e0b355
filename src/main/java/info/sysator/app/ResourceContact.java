package info.sysator.app;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase data model for a contact that can be recommended, read from resources/contacts and
 * shown by ContactActivity.
 */
public class ResourceContact {

	private String contact_id;
	private String name;
	private String organisation;
	private String phone;
	private String email;

	/**
	 * Firebase needs this no-argument constructor to build instances when reading records.
	 */
	public ResourceContact() {
	}

	public ResourceContact(String contact_id, String name, String organisation, String phone,
			String email) {
		this.contact_id = contact_id;
		this.name = name;
		this.organisation = organisation;
		this.phone = phone;
		this.email = email;
	}

	@Exclude
	public Map<String, Object> toMap() {
		HashMap<String, Object> result = new HashMap<>();

		result.put("contact_id", contact_id);
		result.put("name", name);
		result.put("organisation", organisation);
		result.put("phone", phone);
		result.put("email", email);

		return result;
	}

	public String getContact_id() {
		return contact_id;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrganisation() {
		return organisation;
	}

	public void setOrganisation(String organisation) {
		this.organisation = organisation;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
