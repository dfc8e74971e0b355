package info.sysator.app;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the crops of crops_array, each with the drawable named after it ("Sweet Potato" gives
 * "sweet_potato"); "Other" shows the generic crops drawable, as the garden screens do.
 */
public class CropsActivity extends BottomBarMenu {

	private List<Map<String, String>> cropsList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_crops);
		setupBottomBarMenu("crops");

		for (String crop : getResources().getStringArray(R.array.crops_array)) {
			int drawableID = "Other".equals(crop) ? R.drawable.crops
					: getResources().getIdentifier(crop.toLowerCase().replace(" ", "_"), "drawable", getPackageName());
			HashMap<String, String> listItem = new HashMap<String, String>();
			listItem.put("name", crop);
			listItem.put("image", Integer.toString(drawableID));
			cropsList.add(listItem);
		}

		ListView listView = (ListView) findViewById(R.id.cropsListView);
		listView.setAdapter(new SimpleAdapter(this, cropsList, R.layout.layout_listview_crop,
				new String[]{"name", "image"}, new int[]{R.id.name, R.id.image}));
	}
}
