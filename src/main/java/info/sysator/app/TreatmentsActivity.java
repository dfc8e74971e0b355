/*
 * Builds a tappable list of treatments from the treatments.json asset, read with
 * PestsActivity.loadJSONFromAsset. Each entry of the "treatments" array becomes a row map of id
 * and name bound by a SimpleAdapter, and a tap starts TreatmentActivity with the row's id, as in
 * PestsActivity but with no picture.
 */
package info.sysator.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the treatments of the bundled treatments.json asset; a row opens TreatmentActivity with
 * its "treatment-id".
 */
public class TreatmentsActivity extends BottomBarMenu {

	private List<Map<String, String>> treatmentsList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_treatments);
		setupBottomBarMenu("treatments");

		try {
			// A null asset text or a missing "treatments" array ends in the NullPointerException
			// catch.
			JSONArray jsonMainNode = new JSONObject(PestsActivity.loadJSONFromAsset(this, "treatments.json")).optJSONArray("treatments");
			for (int i = 0; i < jsonMainNode.length(); i++) {
				JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
				HashMap<String, String> listItem = new HashMap<String, String>();
				listItem.put("treatment_id", jsonChildNode.optString("treatment_id"));
				// Stored under "treatment_name", the key the adapter binds, not under the JSON
				// "name".
				listItem.put("treatment_name", jsonChildNode.optString("name"));
				treatmentsList.add(listItem);
			}
		} catch (JSONException | NullPointerException e) {
			Toast.makeText(getApplicationContext(), "Error" + e.toString(), Toast.LENGTH_SHORT).show();
		}

		ListView listView = (ListView) findViewById(R.id.treatmentsListView);
		String[] from = {"treatment_id", "treatment_name"};
		listView.setAdapter(new SimpleAdapter(this, treatmentsList, R.layout.layout_listview_shadowbox_treatment,
				from, new int[]{R.id.treatment_id, R.id.treatment_name}));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id comes from the row's treatment_id view, which the adapter fills from that
				// row's map, so it matches the tapped row.
				TextView treatment_id_view = (TextView) view.findViewById(R.id.treatment_id);
				Intent myIntent = new Intent(view.getContext(), TreatmentActivity.class);
				myIntent.putExtra("treatment-id", treatment_id_view.getText().toString());
				startActivityForResult(myIntent, 0);
				overridePendingTransition(0, 0);
			}
		});
	}
}
