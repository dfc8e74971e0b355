/*
 * Shows one store's offer of a treatment, read from the bundled store_treatments.json asset, with
 * a list of amount and price options. onCreate sets the layout and the bottom bar with "stores",
 * then passes the store-treatment-id intent extra to loadJSONDatum. That method finds the first
 * matching entry, sets the title and texts, records the id in STORE_TREATMENT_ID and fills
 * shadowboxTreatmentOptionsList for a SimpleAdapter. Tapping an option starts another
 * StoreTreatmentActivity for the same id, carrying the chosen amount and price as extras.
 */
package info.sysator.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreTreatmentActivity extends BottomBarMenu {
	
	/**
	 * Option rows keyed amount and price, matching the adapter's from array, appended in the order
	 * of the options array.
	 */
	private List<Map<String, String>> shadowboxTreatmentOptionsList = new ArrayList<Map<String, String>>();
	
	/**
	 * This is set only when an entry matches, and the row click listener reads it later to pass
	 * the same id on; if nothing matched, it stays null and no listener is installed.
	 */
	public String STORE_TREATMENT_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setup view
		setContentView(R.layout.layout_store_treatment);
		setupBottomBarMenu("stores");
		
		// get data from intent
		String store_treatment_id = getIntent().getStringExtra("store-treatment-id");
		
		// parse json data
		loadJSONDatum(store_treatment_id);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Unlike the store screen, no view is hidden here for empty values. A missing extra, missing
	 * asset text or an absent store_treatments or options array ends in one of the two caught
	 * exceptions and a toast, while no match leaves the views unfilled.
	 */
	private void loadJSONDatum(String store_treatment_id) {
		try {
			// get json data
			String jsonString = this.loadJSONFromAsset("store_treatments.json");
			// parse json data
			JSONObject jsonResponse = new JSONObject(jsonString);
			JSONArray jsonMainNode = jsonResponse.optJSONArray("store_treatments");
			for (int i = 0; i < jsonMainNode.length(); i++) {
				JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
				// store_treatment_id must match parsed store_treatment_id
				if (store_treatment_id.equals(jsonChildNode.optString("store_treatment_id"))) {
					// parse other fields
					String name = jsonChildNode.optString("name");
					String store_name = jsonChildNode.optString("store_name");
					// setup parsed fields
					STORE_TREATMENT_ID = store_treatment_id;
					// set title
					setTitle(name);
					// update the texts
					TextView storeTreatmentIdView = (TextView) findViewById(R.id.store_treatment_id);
					storeTreatmentIdView.setText(store_treatment_id);
					TextView nameView = (TextView) findViewById(R.id.name);
					nameView.setText(name);
					TextView storeNameView = (TextView) findViewById(R.id.store_name);
					// The store name is prefixed with "Available at ", so an absent store_name
					// shows the prefix alone, since optString returns an empty string.
					storeNameView.setText("Available at " + store_name);
					// setup options list
					// iterate through options
					JSONArray jsonOptionsNode = jsonChildNode.optJSONArray("options");
					for (int j = 0; j < jsonOptionsNode.length(); j++) {
						JSONObject jsonOption = jsonOptionsNode.getJSONObject(j);
						// parse fields
						String amount = jsonOption.optString("amount");
						String price = jsonOption.optString("price");
						// add to shadowbox treatment options list
						shadowboxTreatmentOptionsList.add(createTreatmentOptionsListItem(amount, price));
					}
					// setup simple adapter
					ListView listView = (ListView) findViewById(R.id.shadowbox_treatment_options_list_view);
					String[] from = {"amount", "price"};
					SimpleAdapter simpleAdapter = new SimpleAdapter(
							this,
							shadowboxTreatmentOptionsList,
							R.layout.layout_listview_shadowbox_store_treatment_options,
							from,
							new int[]{R.id.amount, R.id.price});
					listView.setAdapter(simpleAdapter);
					setListViewHeightBasedOnChildren(listView);
					// enable on item click in listview
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// get options information
							ListView lv = (ListView) parent;
							// The amount and price views are both found with the same
							// visible-position offset; for example, position 4 with first visible
							// 1 reads child 3.
							TextView option_amount_view = (TextView) parent.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(R.id.amount);
							String option_amount = option_amount_view.getText().toString();
							TextView option_price_view = (TextView) parent.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(R.id.price);
							String option_price = option_price_view.getText().toString();
							// start store treatment activity
							Intent myIntent = new Intent(view.getContext(), StoreTreatmentActivity.class);
							// The new screen gets the same id plus the tapped row's amount and
							// price, taken as the text shown in that row.
							myIntent.putExtra("store-treatment-id", STORE_TREATMENT_ID);
							myIntent.putExtra("store-treatment-option-amount", option_amount);
							myIntent.putExtra("store-treatment-option-price", option_price);
							startActivityForResult(myIntent, 0);
							overridePendingTransition(0, 0);
						}
					});
					return;
				}
			}
		} catch (JSONException e) {
			Toast.makeText(getApplicationContext(),
					"Error" + e.toString(), Toast.LENGTH_SHORT).show();
		} catch (NullPointerException e) {
			Toast.makeText(getApplicationContext(),
					"Error" + e.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	private HashMap<String, String> createTreatmentOptionsListItem(String amount, String price) {
		HashMap<String, String> listItem = new HashMap<String, String>();
		listItem.put("amount", amount);
		listItem.put("price", price);
		return listItem;
	}
	
	/**
	 * Works the same as the store screen's reader: one read into a buffer sized by available(),
	 * decoded as UTF-8, or null after a printed IOException.
	 */
	public String loadJSONFromAsset(String filename) {
		String json = null;
		try {
			InputStream inputStream = getAssets().open(filename);
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}
	
	// Method for Setting the Height of the ListView dynamically.
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Sizes the list to its rows' summed heights plus count minus one dividers, reusing one
		// row view as convertView; two rows of 60 px with a 1 px divider give 121.
		ListAdapter listAdapter = listView.getAdapter(); 
		if (listAdapter == null) {
			return;
		}
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			view = listAdapter.getView(i, view, listView);
			if (i == 0) {
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

}
