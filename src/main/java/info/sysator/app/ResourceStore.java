package info.sysator.app;

/**
 * Firebase data model for a store that can be recommended, read from resources/stores. store_id
 * is the id of the store in the bundled stores.json.
 */
public class ResourceStore {

	private String name;
	private String store_id;

	/**
	 * Firebase needs this no-argument constructor to build instances when reading records.
	 */
	public ResourceStore() {
	}

	public String getName() {
		return name;
	}

	public String getStore_id() {
		return store_id;
	}
}
