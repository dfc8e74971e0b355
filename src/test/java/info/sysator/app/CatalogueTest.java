/*
 * Robolectric tests that walk the catalogue screens as a user would. Each starts the app through
 * TestSupport, presses bottom-bar buttons, taps list rows and checks the text, pictures,
 * visibility and intent extras of what opens. text and picture read a view's text and its
 * drawable's source resource, row builds a row through the adapter, and tap clicks a laid-out row.
 * Two subclasses of StoresActivity and StoreActivity alter the asset text to check stores whose
 * picture names have no extension.
 */
package info.sysator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The catalogue: crops, pests, treatments, stores and store treatments; the static screens. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's drawable shadow records the resource id the drawable was made from, so
     * pictures compare directly with R.drawable constants.
     */
    private static int picture(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The row at the position, as the list shows it once scrolled there. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so any position can be read
        // whether or not it is laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row at the position, as a user taps the row on screen. */
    private static void tap(ListView list, int position) {
        // Uses the laid-out child view because the app's click listeners read the row's id text
        // from the clicked view; the position also serves as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Signed out, the treatments tab, then the treatment of the given row. */
    private static TreatmentActivity treatment(String name, int position) {
        WelcomeActivityGoogle welcome = TestSupport.launch();
        welcome.findViewById(R.id.treatmentsButton).performClick();
        TreatmentsActivity treatments = TestSupport.follow(welcome, TreatmentsActivity.class);
        ListView list = treatments.findViewById(R.id.treatmentsListView);
        // Checking the row name before tapping and the title after makes a wrong position fail
        // here, not in the caller's field checks.
        assertEquals(name, text(row(list, position), R.id.treatment_name));
        tap(list, position);
        TreatmentActivity treatment = TestSupport.follow(treatments, TreatmentActivity.class);
        assertEquals(name, treatment.getTitle().toString());
        return treatment;
    }

    @Test
    public void cropsTabListsEveryCropWithItsPicture() {
        WelcomeActivityGoogle welcome = TestSupport.launch();
        // Each tab is reached through the bottom bar of the welcome screen that TestSupport.launch
        // starts.
        welcome.findViewById(R.id.cropsButton).performClick();
        CropsActivity crops = TestSupport.follow(welcome, CropsActivity.class);

        ListView list = crops.findViewById(R.id.cropsListView);
        // The row count follows the crops_array resource; row 6, "Other", falls back to the
        // general crops picture.
        assertEquals(crops.getResources().getStringArray(R.array.crops_array).length, list.getCount());
        assertEquals("Maize", text(row(list, 0), R.id.name));
        assertEquals(R.drawable.maize, picture(row(list, 0), R.id.image));
        assertEquals("Sweet Potato", text(row(list, 4), R.id.name));
        assertEquals(R.drawable.sweet_potato, picture(row(list, 4), R.id.image));
        assertEquals("Other", text(row(list, 6), R.id.name));
        assertEquals(R.drawable.crops, picture(row(list, 6), R.id.image));
    }

    @Test
    public void pestsTabOpensAPestWithItsFields() {
        WelcomeActivityGoogle welcome = TestSupport.launch();
        welcome.findViewById(R.id.pestsButton).performClick();
        PestsActivity pests = TestSupport.follow(welcome, PestsActivity.class);

        ListView list = pests.findViewById(R.id.pestsListView);
        assertEquals(3, list.getCount());
        assertEquals("Late Blight", text(row(list, 2), R.id.pest_name));
        assertEquals(R.drawable.late_blight, picture(row(list, 2), R.id.pest_image));
        tap(list, 2);
        // opened gives the Intent rather than the screen, so its extras can be checked before it
        // is started.
        Intent intent = TestSupport.opened(pests, PestActivity.class);
        // The extra is the tapped row's pest_id text, "3" for the third row.
        assertEquals("3", intent.getStringExtra("pest-id"));

        // The captured intent is started directly to check the pest screen it would open.
        PestActivity pest = TestSupport.start(PestActivity.class, intent);
        assertEquals("Late Blight", pest.getTitle().toString());
        assertEquals("CROPS AFFECTED: Tomato", text(pest.getWindow().getDecorView(), R.id.crops));
        // Only the start of the long control text is checked.
        assertTrue(text(pest.getWindow().getDecorView(), R.id.control).startsWith("CONTROL: \nUse clean seed"));
        assertEquals(R.drawable.late_blight, picture(pest.getWindow().getDecorView(), R.id.image));
        // Late Blight has no scientific name: its line is hidden, not a bare label.
        assertEquals(View.GONE, pest.findViewById(R.id.scientific_name).getVisibility());
    }

    @Test
    public void treatmentShowsItsFieldsStoresAndPests() {
        TreatmentActivity treatment = treatment("Neem Oil Spray", 0);
        View screen = treatment.getWindow().getDecorView();
        assertEquals("CATEGORY: Botanical insecticide", text(screen, R.id.product_category));
        assertEquals("ACTIVE INGREDIENTS: Azadirachtin 0.03%", text(screen, R.id.active_ingredients));
        // The package size is shown bare, without the label the other fields carry.
        assertEquals("500 ml, 1 l", text(screen, R.id.package_size));

        ListView stores = treatment.findViewById(R.id.shadowbox_store_list_view);
        assertEquals(2, stores.getCount());
        assertEquals("Farmers Choice Supplies", text(stores.getChildAt(1), R.id.store_name));
        tap(stores, 1);
        // Store rows lead to the store-treatment screen, so the extra checked is
        // "store-treatment-id", not a store id.
        assertEquals("3", TestSupport.opened(treatment, StoreTreatmentActivity.class).getStringExtra("store-treatment-id"));

        ListView pests = treatment.findViewById(R.id.shadowbox_pest_list_view);
        assertEquals(2, pests.getCount());
        assertEquals("Fall Armyworm", text(pests.getChildAt(1), R.id.pest_name));
        assertEquals(R.drawable.fall_armyworm, picture(pests.getChildAt(1), R.id.pest_image));
        tap(pests, 1);
        // A pest row of the treatment opens the pest screen, which here shows the scientific name
        // that Late Blight lacked.
        PestActivity pest = TestSupport.follow(treatment, PestActivity.class);
        assertEquals("Fall Armyworm", pest.getTitle().toString());
        assertEquals("SCIENTIFIC NAME: Spodoptera frugiperda", text(pest.getWindow().getDecorView(), R.id.scientific_name));
    }

    @Test
    public void treatmentHidesWhatItLacks() {
        TreatmentActivity treatment = treatment("Bt Caterpillar Killer", 2);
        // No package size and no store carries it; its pest is still listed.
        assertEquals(View.GONE, treatment.findViewById(R.id.package_size).getVisibility());
        // Toxicity stays visible while the missing package size is hidden.
        assertEquals(View.VISIBLE, treatment.findViewById(R.id.toxicity).getVisibility());
        assertEquals(0, ((ListView) treatment.findViewById(R.id.shadowbox_store_list_view)).getCount());
        ListView pests = treatment.findViewById(R.id.shadowbox_pest_list_view);
        assertEquals(1, pests.getCount());
        assertEquals("Fall Armyworm", text(pests.getChildAt(0), R.id.pest_name));
    }

    @Test
    public void storeTreatmentOptionReopensItWithThatAmountAndPrice() {
        TreatmentActivity treatment = treatment("Neem Oil Spray", 0);
        tap((ListView) treatment.findViewById(R.id.shadowbox_store_list_view), 0);
        StoreTreatmentActivity storeTreatment = TestSupport.follow(treatment, StoreTreatmentActivity.class);
        assertEquals("Neem Oil Spray", text(storeTreatment.getWindow().getDecorView(), R.id.name));
        // Opened from the first store row, so this is Green Valley Agro's entry for the treatment.
        assertEquals("Available at Green Valley Agro", text(storeTreatment.getWindow().getDecorView(), R.id.store_name));

        ListView options = storeTreatment.findViewById(R.id.shadowbox_treatment_options_list_view);
        assertEquals(2, options.getCount());
        assertEquals("1 l", text(options.getChildAt(1), R.id.amount));
        assertEquals("KES 1,200", text(options.getChildAt(1), R.id.price));
        // Tapping an option reopens the same screen, with the chosen amount and price as extras
        // beside the same id.
        tap(options, 1);
        Intent again = TestSupport.opened(storeTreatment, StoreTreatmentActivity.class);
        assertEquals("1", again.getStringExtra("store-treatment-id"));
        assertEquals("1 l", again.getStringExtra("store-treatment-option-amount"));
        assertEquals("KES 1,200", again.getStringExtra("store-treatment-option-price"));
        StoreTreatmentActivity reopened = TestSupport.start(StoreTreatmentActivity.class, again);
        // The reopened screen shows the same store.
        assertEquals("Available at Green Valley Agro", text(reopened.getWindow().getDecorView(), R.id.store_name));
    }

    @Test
    public void storesTabFiltersAndOpensAStoreAndItsTreatment() throws Exception {
        // The stores tab is reached here from a signed-in welcome screen.
        WelcomeActivityGoogle welcome = TestSupport.signIn("catalogue-user", "Catalogue User");
        welcome.findViewById(R.id.storesButton).performClick();
        StoresActivity stores = TestSupport.follow(welcome, StoresActivity.class);
        final ListView list = stores.findViewById(R.id.storesListView);
        assertEquals(2, list.getCount());
        assertEquals("Green Valley Agro", text(row(list, 0), R.id.name));
        assertEquals(R.drawable.green_valley_store, picture(row(list, 0), R.id.image));

        EditText search = stores.findViewById(R.id.searchStores);
        search.setText("tractors");
        // The count is awaited rather than read right after setText, so the filtering is not
        // assumed to finish at once; "tractors" matches no store.
        TestSupport.waitFor(() -> list.getCount() == 0);
        search.setText("choice");
        // Lower-case "choice" still leaves only Farmers Choice Supplies, so the filter ignores
        // case.
        TestSupport.waitFor(() -> list.getCount() == 1);
        // After filtering, row 0 is the one remaining store.
        tap(list, 0);
        StoreActivity store = TestSupport.follow(stores, StoreActivity.class);
        View screen = store.getWindow().getDecorView();
        assertEquals("Farmers Choice Supplies", store.getTitle().toString());
        assertEquals("Mon-Fri 8:00-17:00", text(screen, R.id.hours));
        assertEquals(R.drawable.farmers_choice_logo, picture(screen, R.id.logo));
        // No slogan and no map position: those lines are hidden.
        assertEquals(View.GONE, store.findViewById(R.id.slogan).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.see_map).getVisibility());

        ListView treatments = store.findViewById(R.id.store_treatment_list_view);
        assertEquals(1, treatments.getCount());
        assertEquals("Neem Oil Spray", text(treatments.getChildAt(0), R.id.treatment_name));
        tap(treatments, 0);
        // The store's treatment row opens TreatmentActivity with that treatment's id.
        assertEquals("1", TestSupport.opened(store, TreatmentActivity.class).getStringExtra("treatment-id"));
    }

    /** stores.json as it would read with image and logo names that lack their extension. */
    public static class StoresWithBareImageNames extends StoresActivity {
        @Override
        public String loadJSONFromAsset(String filename) {
            // replaceAll drops every ".jpg" and ".png" in the whole text, not only in image
            // fields; for example "logo.png" becomes "logo".
            return super.loadJSONFromAsset(filename).replaceAll("\\.(jpg|png)", "");
        }
    }

    public static class StoreWithBareImageNames extends StoreActivity {
        @Override
        public String loadJSONFromAsset(String filename) {
            return super.loadJSONFromAsset(filename).replaceAll("\\.(jpg|png)", "");
        }
    }

    @Test
    public void storesWhosePictureNamesLackTheExtensionStillOpen() {
        // Started directly so the subclass, not StoresActivity itself, loads the asset.
        StoresActivity stores = TestSupport.start(StoresWithBareImageNames.class);
        ListView list = stores.findViewById(R.id.storesListView);
        assertEquals(2, list.getCount());
        assertEquals(R.drawable.green_valley_store, picture(row(list, 0), R.id.image));

        // The intent targets the subclass so the store screen also reads the altered text.
        StoreActivity store = TestSupport.start(StoreWithBareImageNames.class, new Intent(stores, StoreWithBareImageNames.class).putExtra("store-id", "1"));
        View screen = store.getWindow().getDecorView();
        assertEquals(R.drawable.green_valley_logo, picture(screen, R.id.logo));
        // Store 1 still lists its two treatments with the altered names.
        assertEquals(2, ((ListView) store.findViewById(R.id.store_treatment_list_view)).getCount());
    }

    @Test
    public void aboutWishlistAndMoreShowTheirBar() {
        WelcomeActivityGoogle welcome = TestSupport.launch();
        welcome.findViewById(R.id.aboutButton).performClick();
        AboutActivity about = TestSupport.follow(welcome, AboutActivity.class);
        // Each static screen is checked for its own bottom bar and for one working button on it.
        assertTrue(about.findViewById(R.id.aboutButton).isShown());
        about.findViewById(R.id.cropsButton).performClick();
        TestSupport.opened(about, CropsActivity.class);

        // The wishlist is on the signed-in action-bar menu, e.g. of the stores tab.
        welcome = TestSupport.signIn("catalogue-wisher", "Catalogue Wisher");
        welcome.findViewById(R.id.storesButton).performClick();
        StoresActivity stores = TestSupport.follow(welcome, StoresActivity.class);
        RoboMenu menu = new RoboMenu(stores);
        // onCreateOptionsMenu fills a Robolectric fake menu so the wishlist item can be checked
        // before the shadow clicks it.
        stores.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_wishlist));
        shadowOf(stores).clickMenuItem(R.id.action_wishlist);
        MyWishlist wishlist = TestSupport.follow(stores, MyWishlist.class);
        assertTrue(wishlist.findViewById(R.id.loginButton).isShown());
        // Like the other static screens, the wishlist's bar still opens other tabs.
        wishlist.findViewById(R.id.pestsButton).performClick();
        TestSupport.opened(wishlist, PestsActivity.class);

        // Nothing in the app opens the "more" screen yet; started as moreButtonClick would.
        OptionsMenu more = TestSupport.start(OptionsMenu.class);
        assertTrue(more.findViewById(R.id.storesButton).isShown());
        more.findViewById(R.id.communityButton).performClick();
        // The community button of that screen opens IncidentFeed.
        TestSupport.opened(more, IncidentFeed.class);
    }
}
