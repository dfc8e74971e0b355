package info.sysator.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the pest of the bundled pests.json asset that the "pest-id" extra names.
 */
public class PestActivity extends BottomBarMenu {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_pest);

		loadJSONDatum(getIntent().getStringExtra("pest-id"));
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Only the first pest with a matching id is shown; a missing id or asset shows a toast.
	 */
	private void loadJSONDatum(String pest_id) {
		try {
			JSONArray jsonMainNode = new JSONObject(PestsActivity.loadJSONFromAsset(this, "pests.json")).optJSONArray("pests");
			for (int i = 0; i < jsonMainNode.length(); i++) {
				JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
				if (pest_id.equals(jsonChildNode.optString("pest_id"))) {
					String name = jsonChildNode.optString("name");
					setTitle(name);
					((TextView) findViewById(R.id.pest_id)).setText(pest_id);
					showField(R.id.name, "", name);
					showField(R.id.scientific_name, "SCIENTIFIC NAME: ", jsonChildNode.optString("scientific_name"));
					showField(R.id.crops, "CROPS AFFECTED: ", jsonChildNode.optString("crops"));
					showField(R.id.symptoms, "SYMPTOMS: \n", jsonChildNode.optString("symptoms"));
					showField(R.id.control, "CONTROL: \n", jsonChildNode.optString("control"));
					((ImageView) findViewById(R.id.image)).setImageResource(PestsActivity.drawableFor(this, jsonChildNode.optString("image")));
					break;
				}
			}
		} catch (JSONException | NullPointerException e) {
			Toast.makeText(getApplicationContext(), "Error" + e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * An empty or blank value hides its view instead of showing a bare label.
	 */
	private void showField(int viewId, String label, String value) {
		TextView textView = (TextView) findViewById(viewId);
		textView.setText(label + value);
		if (value.trim().length() <= 0) textView.setVisibility(View.GONE);
	}
}
