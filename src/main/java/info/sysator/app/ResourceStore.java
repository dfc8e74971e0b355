package info.sysator.app;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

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

	public ResourceStore(String name, String store_id) {
		this.name = name;
		this.store_id = store_id;
	}

	@Exclude
	public Map<String, Object> toMap() {
		HashMap<String, Object> result = new HashMap<>();

		result.put("name", name);
		result.put("store_id", store_id);

		return result;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}
}
