/*
 * Builds a tappable list of pests from the pests.json asset. onCreate reads the asset text through
 * loadJSONFromAsset and turns each entry of its "pests" array into a row map with createListItem,
 * which resolves the image file name through drawableFor. The rows are bound to the list with a
 * SimpleAdapter, and a tap reads the id back from the row's view and starts PestActivity.
 * loadJSONFromAsset is also used by TreatmentsActivity.
 */
package info.sysator.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the pests of the bundled pests.json asset; a row opens PestActivity with its "pest-id".
 */
public class PestsActivity extends BottomBarMenu {

	private List<Map<String, String>> pestsList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pests);
		setupBottomBarMenu("pests");

		try {
			// A missing "pests" key makes optJSONArray return null, so the length() call below
			// throws NullPointerException; a null asset text also ends in that catch.
			JSONArray jsonMainNode = new JSONObject(loadJSONFromAsset(this, "pests.json")).optJSONArray("pests");
			for (int i = 0; i < jsonMainNode.length(); i++) {
				JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
				// optString yields "" for an absent key, so each row map holds all three keys; the
				// JSON "name" is stored under "pest_name" to match the adapter keys.
				pestsList.add(createListItem(jsonChildNode.optString("pest_id"), jsonChildNode.optString("name"), jsonChildNode.optString("image")));
			}
		} catch (JSONException | NullPointerException e) {
			// Rows added before a failing entry stay, and the list below is still built.
			Toast.makeText(getApplicationContext(), "Error" + e.toString(), Toast.LENGTH_SHORT).show();
		}

		ListView listView = (ListView) findViewById(R.id.pestsListView);
		// Keys and view ids pair by index; SimpleAdapter takes the numeric pest_image text as an
		// image resource id.
		String[] from = {"pest_id", "pest_name", "pest_image"};
		listView.setAdapter(new SimpleAdapter(this, pestsList, R.layout.layout_listview_shadowbox_pest,
				from, new int[]{R.id.pest_id, R.id.pest_name, R.id.pest_image}));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is read from the clicked row, as the stores list does.
				TextView pest_id_view = (TextView) view.findViewById(R.id.pest_id);
				Intent myIntent = new Intent(view.getContext(), PestActivity.class);
				myIntent.putExtra("pest-id", pest_id_view.getText().toString());
				startActivityForResult(myIntent, 0);
				// Zero for both animations switches off the transition.
				overridePendingTransition(0, 0);
			}
		});
	}

	private HashMap<String, String> createListItem(String pest_id, String name, String image) {
		HashMap<String, String> listItem = new HashMap<String, String>();
		listItem.put("pest_id", pest_id);
		listItem.put("pest_name", name);
		listItem.put("pest_image", Integer.toString(drawableFor(this, image)));
		return listItem;
	}

	/**
	 * The drawable named by an image file name of the bundled data: "aphids.jpg" gives the drawable
	 * "aphids"; 0 when there is none.
	 */
	static int drawableFor(Context context, String image) {
		int dot = image.lastIndexOf('.');
		// lastIndexOf cuts only the last extension, so "a.b.jpg" gives "a.b"; a name without a dot
		// is used whole.
		String imageID = dot < 0 ? image : image.substring(0, dot);
		return context.getResources().getIdentifier(imageID, "drawable", context.getPackageName());
	}

	/**
	 * The whole text of an asset, or null when it can't be read.
	 */
	static String loadJSONFromAsset(Context context, String filename) {
		try {
			InputStream inputStream = context.getAssets().open(filename);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Bytes are gathered first and decoded once at the end, so a UTF-8 character split
			// across two 4096-byte reads still decodes intact.
			for (int n; (n = inputStream.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			inputStream.close();
			return bytes.toString("UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			// Callers meet this null as the NullPointerException they catch.
			return null;
		}
	}
}
