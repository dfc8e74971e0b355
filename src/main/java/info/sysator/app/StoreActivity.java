/*
 * Shows one store's details, read from the bundled stores.json asset, and lists the treatments it
 * offers. onCreate takes the store id from the launching intent and hands it to loadJSONDatum.
 * That method scans the stores array for the first matching entry, fills the layout's text views
 * and hides the empty ones, resolves the photo and logo drawables by name, and fills
 * shadowboxTreatmentsList for a SimpleAdapter. Tapping a row starts TreatmentActivity with that
 * row's treatment id. loadJSONFromAsset supplies the raw text, and
 * setListViewHeightBasedOnChildren sizes the list once its adapter is set.
 */
package info.sysator.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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

public class StoreActivity extends BottomBarMenu {

	/**
	 * Row data for the treatments list: each map has treatment_id and treatment_name keys, the
	 * same keys the adapter's from array reads, and it is filled only when a store matches.
	 */
	private List<Map<String, String>> shadowboxTreatmentsList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setup view
		setContentView(R.layout.layout_store);

		// get data from intent
		String store_id = getIntent().getStringExtra("store-id");

		// parse json data
		loadJSONDatum(store_id);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * When no entry matches, the loop simply ends, with no toast. A missing store-id extra,
	 * missing asset text or an absent stores array ends in one of the two caught exceptions, as do
	 * JSON parse errors, and each is shown as a toast.
	 */
	private void loadJSONDatum(String store_id) {
		try {
			// get json data
			String jsonString = this.loadJSONFromAsset("stores.json");
			// parse json data
			JSONObject jsonResponse = new JSONObject(jsonString);
			JSONArray jsonMainNode = jsonResponse.optJSONArray("stores");
			// Only the first store whose store_id matches is used; the return at the end of its
			// block stops the scan, so later duplicates are ignored.
			for (int i = 0; i < jsonMainNode.length(); i++) {
				JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
				// store_id must match parsed store_id
				if (store_id.equals(jsonChildNode.optString("store_id"))) {
					// parse other fields
					String name = jsonChildNode.optString("name");
					// optString returns an empty string for a missing key, so each absent field
					// becomes "" and is hidden by the length checks below.
					String logo = jsonChildNode.optString("logo");
					String slogan = jsonChildNode.optString("slogan");
					String address1 = jsonChildNode.optString("address1");
					String address2 = jsonChildNode.optString("address2");
					String state = jsonChildNode.optString("state");
					String country = jsonChildNode.optString("country");
					String lat = jsonChildNode.optString("lat");
					String lng = jsonChildNode.optString("lng");
					String phone1 = jsonChildNode.optString("phone1");
					String phone2 = jsonChildNode.optString("phone2");
					String fax = jsonChildNode.optString("fax");
					String email = jsonChildNode.optString("email");
					String website = jsonChildNode.optString("website");
					String facebook = jsonChildNode.optString("facebook");
					String twitter = jsonChildNode.optString("twitter");
					String hours = jsonChildNode.optString("hours");
					String image = jsonChildNode.optString("image");
					// set title
					setTitle(name);
					// update texts
					TextView storeIdView = (TextView) findViewById(R.id.store_id);
					storeIdView.setText(store_id);
					// Each text view is filled first and then set GONE when its value trims to
					// nothing; for example, "  " trims to length 0 and hides the view.
					if (store_id.trim().length() <= 0) storeIdView.setVisibility(View.GONE);
					TextView nameView = (TextView) findViewById(R.id.name);
					nameView.setText(name);
					if (name.trim().length() <= 0) nameView.setVisibility(View.GONE);
					TextView sloganView = (TextView) findViewById(R.id.slogan);
					sloganView.setText(slogan);
					if (slogan.trim().length() <= 0) sloganView.setVisibility(View.GONE);
					TextView address1View = (TextView) findViewById(R.id.address1);
					address1View.setText(address1);
					if (address1.trim().length() <= 0) address1View.setVisibility(View.GONE);
					TextView address2View = (TextView) findViewById(R.id.address2);
					address2View.setText(address2);
					if (address2.trim().length() <= 0) address2View.setVisibility(View.GONE);
					TextView stateView = (TextView) findViewById(R.id.state);
					stateView.setText(state);
					if (state.trim().length() <= 0) stateView.setVisibility(View.GONE);
					TextView countryView = (TextView) findViewById(R.id.country);
					countryView.setText(country);
					if (country.trim().length() <= 0) countryView.setVisibility(View.GONE);
					TextView seeMapView = (TextView) findViewById(R.id.see_map);
					// The link is a web map query built from lat and lng joined by a comma, so
					// "1.5" and "2.5" give a query of "1.5,2.5". Linkify makes it clickable, and
					// it is hidden below if either coordinate is blank.
					seeMapView.setText("http://maps.google.com/?q=" + lat + "," + lng);
					Linkify.addLinks(seeMapView, Linkify.WEB_URLS);
					seeMapView.setLinkTextColor(Color.parseColor("#179f49"));
					// check valid lat and lng
					if (lat.trim().length() <= 0 || lng.trim().length() <= 0) seeMapView.setVisibility(View.GONE);
					TextView phone1View = (TextView) findViewById(R.id.phone1);
					phone1View.setText(phone1);
					// Phone, email, website and social views get Linkify with the matching pattern
					// and the same link color, while the other views stay plain text.
					Linkify.addLinks(phone1View, Linkify.PHONE_NUMBERS);
					phone1View.setLinkTextColor(Color.parseColor("#179f49"));
					if (phone1.trim().length() <= 0) phone1View.setVisibility(View.GONE);
					TextView phone2View = (TextView) findViewById(R.id.phone2);
					phone2View.setText(phone2);
					Linkify.addLinks(phone2View, Linkify.PHONE_NUMBERS);
					phone2View.setLinkTextColor(Color.parseColor("#179f49"));
					if (phone2.trim().length() <= 0) phone2View.setVisibility(View.GONE);
					TextView faxView = (TextView) findViewById(R.id.fax);
					faxView.setText(fax);
					if (fax.trim().length() <= 0) faxView.setVisibility(View.GONE);
					TextView emailView = (TextView) findViewById(R.id.email);
					emailView.setText(email);
					Linkify.addLinks(emailView, Linkify.EMAIL_ADDRESSES);
					emailView.setLinkTextColor(Color.parseColor("#179f49"));
					if (email.trim().length() <= 0) emailView.setVisibility(View.GONE);
					TextView websiteView = (TextView) findViewById(R.id.website);
					websiteView.setText(website);
					Linkify.addLinks(websiteView, Linkify.WEB_URLS);
					websiteView.setLinkTextColor(Color.parseColor("#179f49"));
					if (website.trim().length() <= 0) websiteView.setVisibility(View.GONE);
					TextView facebookView = (TextView) findViewById(R.id.facebook);
					facebookView.setText(facebook);
					Linkify.addLinks(facebookView, Linkify.WEB_URLS);
					facebookView.setLinkTextColor(Color.parseColor("#179f49"));
					if (facebook.trim().length() <= 0) facebookView.setVisibility(View.GONE);
					TextView twitterView = (TextView) findViewById(R.id.twitter);
					twitterView.setText(twitter);
					Linkify.addLinks(twitterView, Linkify.WEB_URLS);
					twitterView.setLinkTextColor(Color.parseColor("#179f49"));
					if (twitter.trim().length() <= 0) twitterView.setVisibility(View.GONE);
					TextView hoursView = (TextView) findViewById(R.id.hours);
					hoursView.setText(hours);
					if (hours.trim().length() <= 0) hoursView.setVisibility(View.GONE);
					// set treatment list title
					TextView storeTreatmentListTitleView = (TextView) findViewById(R.id.store_treatment_list_title);
					storeTreatmentListTitleView.setText("Treatments Available");
					// check if there exists treatments
					if (jsonChildNode.optJSONArray("treatments").length() <= 0) storeTreatmentListTitleView.setVisibility(View.GONE);
					// load store image
					ImageView imageView = (ImageView) findViewById(R.id.image);
					// The drawable name is the image name before ".jpg", so "front.jpg" becomes
					// "front"; a name without it is used whole.
					String imageID = image.indexOf(".jpg") < 0 ? image : image.substring(0, image.indexOf(".jpg"));
					// getIdentifier returns 0 when no drawable has that name.
					int imageResId = getResources().getIdentifier(imageID , "drawable", getPackageName());
					imageView.setImageResource(imageResId);
					// load store logo
					ImageView logoView = (ImageView) findViewById(R.id.logo);
					// The logo follows the same rule with ".png", so "logo.png" becomes "logo" and
					// a name without ".png" is used whole.
					String logoID = logo.indexOf(".png") < 0 ? logo : logo.substring(0, logo.indexOf(".png"));
					int logoResId = getResources().getIdentifier(logoID , "drawable", getPackageName());
					logoView.setImageResource(logoResId);
					// setup treatment list
					// iterate through treatments
					JSONArray jsonTreatmentsNode = jsonChildNode.optJSONArray("treatments");
					// Rows are appended to the field, so they keep the order of the treatments
					// array.
					for (int j = 0; j < jsonTreatmentsNode.length(); j++) {
						JSONObject jsonTreatment = jsonTreatmentsNode.getJSONObject(j);
						// parse fields
						String treatment_id = jsonTreatment.optString("treatment_id");
						String treatment_name = jsonTreatment.optString("name");
						// add to shadowbox treatments list
						shadowboxTreatmentsList.add(createTreatmentsListItem(treatment_id, treatment_name));
					}
					// setup simple adapter
					ListView listView = (ListView) findViewById(R.id.store_treatment_list_view);
					String[] from = {"treatment_id", "treatment_name"};
					SimpleAdapter simpleAdapter = new SimpleAdapter(
							this,
							shadowboxTreatmentsList,
							R.layout.layout_listview_shadowbox_treatment,
							from,
							new int[]{R.id.treatment_id, R.id.treatment_name});
					listView.setAdapter(simpleAdapter);
					// This must follow setAdapter, because it reads the adapter back from the list
					// and returns early when none is set.
					setListViewHeightBasedOnChildren(listView);
					// enable on item click in listview
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// get treatment id
							ListView lv = (ListView) parent;
							// getChildAt counts only the rows currently laid out, so the adapter
							// position is offset by the first visible position: position 7 with
							// first visible 5 gives child 2. The id is read from the row's
							// displayed text, not from the list data.
							TextView treatment_id_view = (TextView) parent.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(R.id.treatment_id);
							String treatment_id = treatment_id_view.getText().toString();
							// start treatment activity
							Intent myIntent = new Intent(view.getContext(), TreatmentActivity.class);
							myIntent.putExtra("treatment-id", treatment_id);
							// Request code 0 is passed, and overridePendingTransition(0, 0) turns
							// off the screen-change animation.
							startActivityForResult(myIntent, 0);
							overridePendingTransition(0, 0);
						}
					});
					return;
				}
			}
		} catch (JSONException e) {
			// The toast shows "Error" followed directly by the exception text, with no space
			// between them.
			Toast.makeText(getApplicationContext(),
					"Error" + e.toString(), Toast.LENGTH_SHORT).show();
		} catch (NullPointerException e) {
			Toast.makeText(getApplicationContext(),
					"Error" + e.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	private HashMap<String, String> createTreatmentsListItem(String treatment_id, String treatment_name) {
		HashMap<String, String> listItem = new HashMap<String, String>();
		listItem.put("treatment_id", treatment_id);
		listItem.put("treatment_name", treatment_name);
		return listItem;
	}

	/**
	 * Reads the whole asset as UTF-8, with the buffer sized by available() and filled by one read
	 * call. On IOException it prints the stack trace and returns null, which loadJSONDatum then
	 * hands to the JSONObject constructor.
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

	//Method for Setting the Height of the ListView dynamically.
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Sets the list's own height to the summed height of every row plus the dividers between
		// them, so the list is as tall as all its rows together.
		ListAdapter listAdapter = listView.getAdapter(); 
		if (listAdapter == null) {
			return;
		}
		// The width spec uses the list's current width in UNSPECIFIED mode, and rows are measured
		// with UNSPECIFIED height so each reports its natural height.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous row's view is passed back as convertView, so the adapter may reuse one
			// view for every row; layout params are set only on the first, which carries over when
			// it is reused.
			view = listAdapter.getView(i, view, listView);
			if (i == 0) {
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count minus one: three rows of 48 px with a 2 px
		// divider give 144 + 4 = 148. An empty adapter gives 0, and Math.max keeps the divider
		// term from going negative.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

}
