/*
 * Reads a treatment id from the launching intent, scans the bundled treatments.json asset for the
 * record with that id, and fills the detail layout's text views, hiding each one whose value is
 * blank. The matching record's nested "stores" and "pests" arrays become lists of string maps,
 * held in the two list fields. Each list is bound through a SimpleAdapter to its own ListView,
 * whose height is then set to the total of its rows. Tapping a row reads that row's id text view
 * and starts the store-treatment or pest activity with it. setContentView must run before
 * loadJSONDatum, because every findViewById there needs the inflated layout.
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

public class TreatmentActivity extends BottomBarMenu {
	
	// array for sb store list
	private List<Map<String, String>> shadowboxStoresList = new ArrayList<Map<String, String>>();
	// array for pest list
	private List<Map<String, String>> shadowboxPestsList = new ArrayList<Map<String, String>>();
		
	/**
	 * Inflates the layout before loading, so the lookups in loadJSONDatum find their views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView( R.layout.layout_treatment );
        
        // retrieve the values passed by the calling activity
        Intent mIntent = getIntent();
        // If the extra is missing this is null, and the first equals call in loadJSONDatum throws
        // a NullPointerException, which that method catches and shows as a toast.
        String treatment_id = mIntent.getStringExtra( "treatment-id" );
        
        loadJSONDatum( treatment_id );
        
    }
	
	/**
	 * Back closes this screen with finish(), returning to the activity that started it.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * A linear scan in which the first record whose "treatment_id" equals the argument is shown
	 * and the loop stops; with no match the layout stays as inflated and both lists stay empty.
	 */
	private void loadJSONDatum( String treatment_id ) {
		
		try {
			
            // Parse the treatments.json file
            String jsonString = loadJSONFromAsset(  "treatments.json" );
            JSONObject jsonResponse = new JSONObject( jsonString );
            // optJSONArray gives null when "treatments" is absent or not an array; the length()
            // call then throws a NullPointerException, caught below.
            JSONArray jsonMainNode = jsonResponse.optJSONArray( "treatments" );
            
            // iterate over the list of treatments
            for (int i = 0; i < jsonMainNode.length(); i++) {
                // Throws JSONException if an element is not an object, which ends the whole scan.
                JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                
                // when the correct treatment_id has been found, populate the fields 
                if ( treatment_id.equals( jsonChildNode.optString("treatment_id") ) ) {
                	
                	// retrieve the fields
	                String name = jsonChildNode.optString("name");
	                // optString returns an empty string for a missing key, so an absent field
	                // reaches the blank checks below and is hidden rather than failing.
	                String product_category = jsonChildNode.optString("product_category");
	                String status = jsonChildNode.optString("status");
	                String registration_number = jsonChildNode.optString("registration_number");
	                String registrant = jsonChildNode.optString("registrant");
	                String country_of_origin = jsonChildNode.optString("country_of_origin");
	                String package_size = jsonChildNode.optString("package_size");
	                String manufacturer = jsonChildNode.optString("manufacturer");
	                String formulation = jsonChildNode.optString("formulation");
	                String mode_of_application = jsonChildNode.optString("mode_of_application");
	                String toxicity = jsonChildNode.optString("toxicity");
	                String where_to_use = jsonChildNode.optString("where_to_use");
	                String active_ingredients = jsonChildNode.optString("active_ingredients");
	                String symptoms = jsonChildNode.optString("symptoms");
	                String treatments = jsonChildNode.optString("treatments");
	                
					// set the title of the page based on the retrieved name
					setTitle( name );
					
					// Display the values in the fields
					
					TextView idView = (TextView) findViewById( R.id.treatment_id );
					// The id is always shown, with no blank check, since it was the lookup key.
					idView.setText( treatment_id );
					
					TextView nameView = (TextView) findViewById( R.id.name );
					nameView.setText( name );
					// trim() makes a value of only spaces count as empty, so a name of "  " hides
					// the view.
					if ( name.trim().length() <= 0 ) nameView.setVisibility( View.GONE );
					
					TextView categoryView = (TextView) findViewById( R.id.product_category );
					// The label is set even for a blank value, but the view is then removed with
					// GONE, so "CATEGORY: " never appears alone.
					categoryView.setText( "CATEGORY: " + product_category );
					if ( product_category.trim().length() <= 0 ) categoryView.setVisibility( View.GONE );
					
					TextView statusView = (TextView) findViewById( R.id.status );
					statusView.setText( "STATUS: " + status );
					if ( status.trim().length() <= 0 ) statusView.setVisibility( View.GONE );
					
					TextView packageSizeView = (TextView) findViewById( R.id.package_size );
					// Package size is shown bare, without a label prefix.
					packageSizeView.setText( package_size );
					if ( package_size.trim().length() <= 0 ) packageSizeView.setVisibility( View.GONE );
					
					TextView formulationView = (TextView) findViewById( R.id.formulation );
					formulationView.setText( "FORMULATION: " + formulation );
					if ( formulation.trim().length() <= 0 ) formulationView.setVisibility( View.GONE );
					
					TextView modeOfApplicationView = (TextView) findViewById( R.id.mode_of_application );
					modeOfApplicationView.setText( "MODE OF APPLICATION: " + mode_of_application );
					if ( mode_of_application.trim().length() <= 0 ) modeOfApplicationView.setVisibility( View.GONE );
					
					TextView toxicityView = (TextView) findViewById( R.id.toxicity );
					toxicityView.setText( "TOXICITY: " + toxicity );
					if ( toxicity.trim().length() <= 0 ) toxicityView.setVisibility( View.GONE );
					
					TextView whereToUseView = (TextView) findViewById( R.id.where_to_use );
					// The newline puts the value on the line below its label.
					whereToUseView.setText( "WHERE TO USE: \n"+ where_to_use );
					if ( where_to_use.trim().length() <= 0 ) whereToUseView.setVisibility( View.GONE );
					
					TextView activeIngredientsView = (TextView) findViewById( R.id.active_ingredients );
					activeIngredientsView.setText( "ACTIVE INGREDIENTS: "+ active_ingredients );
					if ( active_ingredients.trim().length() <= 0 ) activeIngredientsView.setVisibility( View.GONE );
					
					TextView symptomsView = (TextView) findViewById( R.id.symptoms );
					symptomsView.setText( "SYMPTOMS: \n"+ symptoms );
					if ( symptoms.trim().length() <= 0 ) symptomsView.setVisibility( View.GONE );
					
					TextView treatmentsView = (TextView) findViewById( R.id.treatments );
					treatmentsView.setText( "TREATMENTS: \n" +  treatments );
					if ( treatments.trim().length() <= 0 ) treatmentsView.setVisibility( View.GONE );
					
					// A missing "stores" array gives null here, and the NullPointerException it
					// causes is not caught in setupStoreTreatments. It reaches this method's
					// catch, so setupTreatmentPests is then skipped.
					setupStoreTreatments( jsonChildNode.optJSONArray("stores") );
					setupTreatmentPests( jsonChildNode.optJSONArray("pests") );
					// Stops after the first match, so a later duplicate id is never shown.
					break;
                }
            }
        } catch (JSONException e) {
            // The message is "Error" joined directly to the exception text, with no separator.
            Toast.makeText(getApplicationContext(), "Error" + e.toString(), Toast.LENGTH_SHORT).show();
        } catch (java.lang.NullPointerException e) {
            Toast.makeText(getApplicationContext(), "Error" + e.toString(), Toast.LENGTH_SHORT).show();
        }
		
	}
	
	/**
     * Display all of the stores that carry this product
     */
    private void setupStoreTreatments( JSONArray jsonStoresNode ) {
    	
    	// iterate over the stores carrying this product
		try {
			
			// Builds the whole row list before the adapter is created, so the adapter sees every
			// store at once.
			for (int j = 0; j < jsonStoresNode.length(); j++) {
			    // get the store info for the stores carrying the product
			    JSONObject jsonStore = jsonStoresNode.getJSONObject(j);
			    // get the fields
			    String store_treatment_id = jsonStore.optString("store_treatment_id");
			    String store_name = jsonStore.optString("store_name");
			    // append these stores to the shadowboxStoresList
			    shadowboxStoresList.add( createStoresListItem( store_treatment_id, store_name ) );
			}
			
			// now the store_treatment_id and store_name in the shadowboxStoresList will be bound to the store listview
			ListView listView = (ListView) findViewById( R.id.shadowbox_store_list_view ); 
	        // These keys must equal those written by createStoresListItem. Each key pairs by
	        // position with the view id in the same slot of the int array.
	        String[] from = {"store_treatment_id", "store_name"};
	        
	        // creating an adapter for the stores list in the shadowbox
	        SimpleAdapter simpleAdapter = new SimpleAdapter(
	            this, 
	            shadowboxStoresList, 
	            R.layout.layout_listview_shadowbox_store_treatment, 
	            from, 
	            new int[] {
	            		R.id.store_treatment_id,
	            		R.id.store_name
	            }
	        );
	        
	        // Bind to our new adapter.
	        listView.setAdapter( simpleAdapter );
	        // Runs after setAdapter because the height helper measures rows through the list's
	        // adapter.
	        setListViewHeightBasedOnChildren( listView );
	        
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	// the clicked row (listview) 
	            	ListView lv = (ListView) parent;
	            	// getChildAt takes an index among the child views on screen, not an adapter
	            	// position. So position 5 with first visible position 3 gives child 2.
	            	View child = lv.getChildAt( position - lv.getFirstVisiblePosition() );
	            	// get the store_treatment_id for this row (listview)
	                TextView store_treatment_id_view = (TextView) child.findViewById( R.id.store_treatment_id );
	                // The id comes from the row's store_treatment_id text view, so that view must
	                // stay in the row layout for clicks to work.
	                String store_treatment_id = store_treatment_id_view.getText().toString();
	                // launch the store_treatment activity
	                Intent myIntent = new Intent( view.getContext(), StoreTreatmentActivity.class );
	                // The extra key must match what StoreTreatmentActivity reads.
	                myIntent.putExtra( "store-treatment-id", store_treatment_id );
	                startActivityForResult( myIntent, 0 );
	                // Zero for both animations makes the switch to the next screen instant.
	                overridePendingTransition(0, 0);  
	            }
	        });
			
		} catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Error" + e.toString(), Toast.LENGTH_SHORT).show();
        }
		
    }
	
    /**
     * Produces one row map whose keys are the "from" names used by the store adapter.
     */
    private HashMap<String, String> createStoresListItem( String store_treatment_id, String store_name ) {
        HashMap<String, String> listItem = new HashMap<String, String>();
        listItem.put( "store_treatment_id", store_treatment_id );
        listItem.put( "store_name", store_name );
        return listItem;
    }
	
	/**
     * Display all of the pests treated by this treatment
     */
    private void setupTreatmentPests( JSONArray jsonNode ) {
    	
    	// iterate over the pests treated by this treatment
		try {
			
			for (int j = 0; j < jsonNode.length(); j++) {
			    // get the pest info
			    JSONObject jsonPest = jsonNode.getJSONObject(j);
			    // get the fields
			    String pest_id = jsonPest.optString("pest_id");
			    // The JSON "name" is stored under "pest_name", the key the pest adapter binds.
			    String pest_name = jsonPest.optString("name");
			    String pest_image = jsonPest.optString("image");
			    // append these pests to the shadowboxPestsList
			    shadowboxPestsList.add( createPestsListItem( pest_id, pest_name, pest_image ) );
			}
			
			// now the pest_id, pest_name and pest_image in the shadowboxPestsList will be bound to the pest listview
			ListView listView = (ListView) findViewById( R.id.shadowbox_pest_list_view ); 
	        // These keys must equal those written by createPestsListItem, in the same order as the
	        // view ids below.
	        String[] from = {"pest_id", "pest_name", "pest_image"};
	        
	        // creating an adapter for the pests list in the shadowbox
	        SimpleAdapter simpleAdapter = new SimpleAdapter(
	            this, 
	            shadowboxPestsList, 
	            R.layout.layout_listview_shadowbox_pest, 
	            from, 
	            new int[] {
	            		R.id.pest_id,
	            		R.id.pest_name,
	            		R.id.pest_image
	            }
	        );
	        
	        // Bind to our new adapter.
	        listView.setAdapter( simpleAdapter );
	        // Sizes the pest list to its rows, in the same way as the store list.
	        setListViewHeightBasedOnChildren( listView );
	        
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	// the clicked row (listview) 
	            	ListView lv = (ListView) parent;
	            	// Maps the clicked adapter position to an index among the visible child views.
	            	View child = lv.getChildAt( position - lv.getFirstVisiblePosition() );
	            	// get the pest_id for this row (listview)
	                TextView pest_id_view = (TextView) child.findViewById( R.id.pest_id );
	                String pest_id = pest_id_view.getText().toString();
	                // launch the pest activity
	                Intent myIntent = new Intent( view.getContext(), PestActivity.class );
	                // The extra key must match what PestActivity reads.
	                myIntent.putExtra( "pest-id", pest_id );
	                startActivityForResult( myIntent, 0 );
	                overridePendingTransition(0, 0);  
	            }
	        });
			
		} catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Error" + e.toString(), Toast.LENGTH_SHORT).show();
        }
		
    }
	
    /**
     * Builds one pest row map. The image is stored as a drawable resource id in decimal string
     * form, which SimpleAdapter binds to the ImageView.
     */
    private HashMap<String, String> createPestsListItem( String pest_id, String name, String image ) {
        HashMap<String, String> listItem = new HashMap<String, String>();
        listItem.put( "pest_id", pest_id );
        listItem.put( "pest_name", name );
        // Takes the text before ".jpg" as the drawable name, so "pest1.jpg" gives "pest1".
        String imageID = image.substring(0, image.indexOf(".jpg"));
        // getIdentifier returns 0 when no drawable of that name exists in this package.
        listItem.put( "pest_image", Integer.toString( this.getResources().getIdentifier( imageID, "drawable", this.getPackageName() ) ) );
        return listItem;
    }
	
	// UTILITY METHODS
	
	public String loadJSONFromAsset(String filename) {
	    // Returns the whole asset as a UTF-8 string, or null when opening or reading fails.
	    String json = null;
	    try {
	        InputStream is = this.getAssets().open( filename );
	        // available() on the asset stream is used as the full file size, so the buffer is
	        // sized in one step.
	        int size = is.available();
	        byte[] buffer = new byte[size];
	        // A single read fills the buffer sized just above.
	        is.read( buffer );
	        is.close();
	        json = new String( buffer, "UTF-8" ); 
	    } catch (IOException ex) {
	        ex.printStackTrace();
	        return null;
	    }
	    return json;
	}
	
	/**
	 * Fixes a ListView's height to the summed measured height of all its rows plus the dividers
	 * between them, so it needs no scrolling of its own.
	 */
	public static void setListViewHeightBasedOnChildren( ListView listView ) {
		
	    ListAdapter listAdapter = listView.getAdapter();
	    // Without an adapter there are no rows to measure, so the height is left unchanged.
	    if (listAdapter == null) {
	        return;
	    }
	    // UNSPECIFIED mode lets each row report its natural size.
	    int desiredWidth = View.MeasureSpec.makeMeasureSpec( listView.getWidth(), View.MeasureSpec.UNSPECIFIED );
	    int totalHeight = 0;
	    View view = null;
	    for (int i = 0; i < listAdapter.getCount(); i++) {
	        // Passing the previous view back as the convert view lets the adapter reuse one row
	        // view for every measurement.
	        view = listAdapter.getView( i, view, listView );
	        // Only the first pass sets layout params; the reused view keeps them for later rows.
	        if (i == 0)
	        	view.setLayoutParams( new ViewGroup.LayoutParams( desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT ) );
	 
	        view.measure( desiredWidth, View.MeasureSpec.UNSPECIFIED );
	        // Adds this row's height, so after the loop the sum covers every row.
	        totalHeight += view.getMeasuredHeight();
	    }
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // There is one divider between each pair of rows, so 3 rows of 40px with a 2px divider
	    // give 120 + 2 × 2 = 124.
	    params.height = totalHeight + ( listView.getDividerHeight() * ( listAdapter.getCount() - 1 ) );
	    listView.setLayoutParams( params );
	    
	}
	
}
