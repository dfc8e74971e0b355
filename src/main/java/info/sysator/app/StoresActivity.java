package info.sysator.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class StoresActivity extends BottomBarMenu {

	List<Map<String, String>> storesList = new ArrayList<Map<String, String>>();
	private EditText editStoreFilter;
	private SimpleAdapter simpleAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView( R.layout.layout_stores );
        setupBottomBarMenu( "stores" );
        
        // init the list
        initListFromJSON();

        // get a ref to the listview
        ListView listView = (ListView) findViewById( R.id.storesListView );

        // search box text watcher/listener for the listview
        editStoreFilter = (EditText) findViewById(R.id.searchStores);
        // The watcher uses simpleAdapter, which is assigned further down; it only fires on text
        // changes after onCreate returns.
        editStoreFilter.addTextChangedListener( new EditTextWatcher() );
        
        // define the elements/views in the list
        String[] from = {"store_id", "name", "image", "country"};

        // Create a simple adapter with a layout for the schema of this list
        simpleAdapter = new SimpleAdapter(
            this, storesList, R.layout.layout_listview_store,
            from, new int[] {
            		R.id.store_id,
            		R.id.name, 
            		R.id.image,
            		R.id.country
            }
        );
        
        // Bind to our new adapter.
        listView.setAdapter( simpleAdapter );
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// the clicked row (listview) 
            	ListView lv = (ListView) parent;
            	// position counts rows of the whole filtered list, but getChildAt only indexes
            	// rows now on screen. With position 7 and first visible 5, the clicked row is
            	// child 2. The id is read from that row, so it matches what the user sees after
            	// filtering.
            	View child = lv.getChildAt( position - lv.getFirstVisiblePosition() );
            	// get the store_id for this row (listview)
                TextView store_id_view = (TextView) child.findViewById(R.id.store_id);
                String store_id = store_id_view.getText().toString();
                // launch the store activity
                Intent myIntent = new Intent( view.getContext(), StoreActivity.class );
                myIntent.putExtra("store-id", store_id);
                startActivityForResult( myIntent, 0 );
                // Zero resource ids turn off the transition animation; this must come right after
                // the start call.
                overridePendingTransition(0, 0);  
            }
        });
    }
	
	/**
	 * Back does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		// disable the back button
	}
	
	/************************ UTILITY METHODS ******************************/
	
	public String loadJSONFromAsset(String filename) {
	    // Stays null, and is returned, when the asset can't be opened or read; callers must cope
	    // with null.
	    String json = null;
	    try {
	        InputStream is = this.getAssets().open( filename );
	        int size = is.available();
	        byte[] buffer = new byte[size];
	        is.read( buffer );
	        is.close();
	        json = new String( buffer, "UTF-8" ); 
	    } catch (IOException ex) {
	        ex.printStackTrace();
	        return null;
	    }
	    return json;
	}
	
	/** this method populates stores array for the corresponding
	 *  adapter from the stores.json file in the assets dir
	 */
	
	private void initListFromJSON() {
		try {
            // Parse the stores.json file
            String jsonString = loadJSONFromAsset("stores.json");
            // A missing asset (null string) or a missing "stores" array surfaces as a
            // NullPointerException, caught below.
            JSONObject jsonResponse = new JSONObject( jsonString );
            JSONArray jsonMainNode = jsonResponse.optJSONArray("stores");
            // populate the List
            for (int i = 0; i < jsonMainNode.length(); i++) {
                JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                String store_id = jsonChildNode.optString("store_id");
                String name = jsonChildNode.optString("name");
                String image = jsonChildNode.optString("image");
                String country = jsonChildNode.optString("country");
                // populate the list (a list of maps)
                storesList.add(createListItem(store_id, name, image, country));
            }
        } catch (JSONException e) {
            // Rows parsed before the error stay in storesList, so the list may show only part of
            // the file.
            Toast.makeText(getApplicationContext(), "Error" + e.toString(), Toast.LENGTH_SHORT).show();
        } catch (java.lang.NullPointerException e) {
            Toast.makeText(getApplicationContext(), "Error" + e.toString(), Toast.LENGTH_SHORT).show();
        }
	}
	
	/** this method helps to populate the map with the items in the stores.json file
	 */
	
    private HashMap<String, String> createListItem(String store_id, String name, String image, String country ) {
        HashMap<String, String> listItem = new HashMap<String, String>();
        listItem.put( "store_id", store_id );
        listItem.put( "name", name );
        listItem.put( "country", country );
        // The drawable name is the text before ".jpg", so "store1.jpg" gives "store1"; a name
        // without it is used whole.
        String imageID = image.indexOf(".jpg") < 0 ? image : image.substring(0, image.indexOf(".jpg"));
        // getIdentifier gives 0 when no drawable has that name. The id is stored as a decimal
        // string because SimpleAdapter binds string values to image views by parsing them as
        // resource ids.
        listItem.put( "image", Integer.toString( this.getResources().getIdentifier(imageID, "drawable", this.getPackageName() ) ) );
        return listItem;
    }
	
    // Perform action when any change occurs to search box
	private class EditTextWatcher implements TextWatcher {
		
		@Override
		public void afterTextChanged(Editable s) { }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// when the text in the search box changes filter the list
			simpleAdapter.getFilter().filter(s);
		}

	}
}
