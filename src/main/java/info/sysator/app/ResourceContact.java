package info.sysator.app;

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

	public String getContact_id() {
		return contact_id;
	}

	public String getName() {
		return name;
	}

	public String getOrganisation() {
		return organisation;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}
}
