/*
 * Robolectric tests that drive the garden screens from sign-in to stored data: each test signs a
 * user in through TestSupport, clicks through MyGardens, GardenAdd, GardenActivitiesActivity,
 * GardenActivityAdd, GardenPhotos or GardenUploader, and then checks both the on-screen rows and
 * what was written to the Firebase database and storage. Seed helpers write gardens and activities
 * straight into the database with one multi-path update, and read fetches a value back with a
 * single-value listener. Screen rows and stored values are both flattened to "|"-joined strings,
 * so each expectation fits in one literal. Photo tests use an 8x8 green PNG as the picked or
 * captured image.
 */
package info.sysator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GardensTest {

    /**
     * Storage folder prefix: seeded photo entries point into it, and uploaded image URLs must
     * start with it.
     */
    private static final String BUCKET = "gs://garden-storage.example/garden-photos/images/";

    @Test
    public void gardenTabAddsAGardenStoredAndListed() throws Exception {
        // The latitude given here shows up later as the stored garden's "lat" value (-1.5).
        TestSupport.locate(-1.5, 36.5);
        WelcomeActivityGoogle welcome = TestSupport.signIn("g9add", "Ann Grower");
        welcome.findViewById(R.id.gardenMenuButton).performClick();
        MyGardens gardens = TestSupport.follow(welcome, MyGardens.class);
        gardens.findViewById(R.id.btnNewGarden).performClick();
        GardenAdd add = TestSupport.follow(gardens, GardenAdd.class);

        ((Spinner) add.findViewById(R.id.crop)).setSelection(6); // Other
        ((EditText) add.findViewById(R.id.crop_other)).setText("Teff");
        ((EditText) add.findViewById(R.id.gardenLength)).setText("12");
        ((CheckBox) add.findViewById(R.id.checkbox_solar)).setChecked(true);
        ((CheckBox) add.findViewById(R.id.checkbox_drips)).setChecked(true);
        // With the spinner on Other, the typed text "Teff" becomes the crop, and the two checked
        // boxes are joined into the notes as "Solar, Drips".
        add.findViewById(R.id.btnAddGarden).performClick();
        TestSupport.idle();

        MyGardens listed = TestSupport.follow(add, MyGardens.class);
        // A user's gardens are keyed "google_" plus the signed-in account id, so this user's list
        // lives under user-gardens/google_g9add.
        Map<?, ?> mine = (Map<?, ?>) read("user-gardens/google_g9add");
        // Exactly one click was made, so exactly one garden may be stored.
        assertEquals(1, mine.size());
        String key = (String) mine.keySet().iterator().next();
        Map<?, ?> garden = (Map<?, ?>) read("gardens/" + key);
        // The garden is written twice, once under gardens/ and once under the user's list, and
        // both copies must be equal.
        assertEquals(mine.get(key), garden);
        assertEquals("Teff|Solar, Drips|12|-1.5|Ann Grower", fields(garden, "crop", "notes", "gardenLength", "lat", "userName"));
        // A list row reads crop, country and notes in that order.
        assertEquals("[Teff|Kenya|Solar, Drips]", rows(listed.findViewById(R.id.lvMyGardens)).toString());
    }

    @Test
    public void gardenAddCropAndNotesRules() throws Exception {
        TestSupport.locate(0, 0);
        TestSupport.signIn("g9rules", "Ben Rules");
        GardenAdd add = TestSupport.start(GardenAdd.class);
        Spinner crop = add.findViewById(R.id.crop);
        EditText other = add.findViewById(R.id.crop_other);

        crop.setSelection(1); // Beans: typed text is ignored, no box checked gives no notes
        other.setText("Teff");
        // The first save happens here with Beans selected, before the spinner is moved.
        add.findViewById(R.id.btnAddGarden).performClick();
        crop.setSelection(6); // Other with nothing typed stays "Other"
        other.setText("");
        ((CheckBox) add.findViewById(R.id.checkbox_horticulture)).setChecked(true);
        add.findViewById(R.id.btnAddGarden).performClick();
        TestSupport.idle();

        // The expected order assumes the map lists the first saved garden first.
        List<String> stored = new ArrayList<>();
        for (Object garden : ((Map<?, ?>) read("user-gardens/google_g9rules")).values()) {
            stored.add(fields((Map<?, ?>) garden, "crop", "notes"));
        }
        assertEquals("[Beans|, Other|Horticulture]", stored.toString());
    }

    @Test
    public void aUserWithoutAPhotoOrLocationPermissionAddsAGardenAndAnActivity() throws Exception {
        // No locate call and an empty photoUrl extra: this user has neither a location nor a
        // photo.
        TestSupport.answerSignIn(TestSupport.launch(), TestSupport.account("g9plain", "Pat Plain").putExtra("photoUrl", ""));
        GardenAdd add = TestSupport.start(GardenAdd.class);
        // Every field is left at its default, so the default crop and no notes are stored.
        add.findViewById(R.id.btnAddGarden).performClick();
        TestSupport.idle();
        Map<?, ?> mine = (Map<?, ?>) read("user-gardens/google_g9plain");
        String key = (String) mine.keySet().iterator().next();
        // The empty photo URL is stored as absent, so it reads back null, and with no location
        // "lat" is an empty string.
        assertEquals("Pat Plain|null|", fields(mine.get(key), "userName", "userPhotoUrl", "lat"));

        // The new garden's key is handed over as the "garden-key" extra, which ties the activity
        // to it.
        GardenActivityAdd activityAdd = TestSupport.start(GardenActivityAdd.class, new Intent().putExtra("garden-key", key));
        ((ListView) activityAdd.findViewById(R.id.lvActivities)).performItemClick(null, 5, 5); // Planting
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker is confirmed without changing its date, so the activity is dated today,
        // day(0).
        TestSupport.idle();
        Map<?, ?> stored = (Map<?, ?>) ((Map<?, ?>) read("garden-activities/" + key)).values().iterator().next();
        // The activity inherits the same null photo and empty latitude as the garden.
        assertEquals("Planting|" + day(0) + "|null|", fields(stored, "activity", "dateTimeActivity", "userPhotoUrl", "lat"));
    }

    @Test
    public void aGardenThatIsGoneOpensEmptyAndClosedScreensStopListening() throws Exception {
        TestSupport.signIn("g9gone", "Gil Gone");
        // No garden is stored under this key, so both screens load nothing.
        Intent gone = new Intent().putExtra("garden-key", "g9-deleted");
        ActivityController<GardenActivitiesActivity> activities = Robolectric.buildActivity(GardenActivitiesActivity.class, gone).setup();
        ActivityController<GardenPhotos> photos = Robolectric.buildActivity(GardenPhotos.class, gone).setup();
        TestSupport.idle();
        // Both crop labels must be empty, so their concatenation is "".
        assertEquals("", text(activities.get(), R.id.tvCrop) + text(photos.get(), R.id.tvCrop));

        // The adapters are kept before the screens are destroyed so they can still be inspected
        // afterwards.
        RecyclerView.Adapter<?> activityList = ((RecyclerView) activities.get().findViewById(R.id.rvGardenActivities)).getAdapter();
        ListAdapter photoGrid = ((GridView) photos.get().findViewById(R.id.gvMyGardenPhotos)).getAdapter();
        activities.pause().stop().destroy();
        photos.pause().stop().destroy();
        // These writes happen after destroy; if either screen were still listening, its adapter
        // would gain an item.
        seedActivity("g9-deleted", "Weeding", day(-1));
        write("user-garden-photos/google_g9gone/p1", new GardenPhoto("google_g9gone", "Gil Gone", "g@mail.example",
                null, "gallery", "g9-deleted", "Maize", "", "", "", BUCKET + "g9gone.png", "2024-01-01 10:00:00", -5L).toMap());
        TestSupport.idle();
        // The sum is 0 only if both the activity list and the photo grid stayed empty.
        assertEquals(0, activityList.getItemCount() + photoGrid.getCount());
    }

    @Test
    public void gardenOpensWithItsDetailsAndActivities() throws Exception {
        WelcomeActivityGoogle welcome = TestSupport.signIn("g9open", "Cy Opener");
        // negCreated sorts the list ascending, so -2000 comes before -1000 and the second seeded
        // garden (Maize) is listed first.
        seedGarden("google_g9open", "Tomato", "Field", -1000L);
        String newer = seedGarden("google_g9open", "Maize", "", -2000L);
        seedActivity(newer, "Planting", day(-3));
        seedActivity(newer, "Weeding", day(-1));
        welcome.findViewById(R.id.gardenMenuButton).performClick();
        MyGardens gardens = TestSupport.follow(welcome, MyGardens.class);

        ListView list = gardens.findViewById(R.id.lvMyGardens);
        // Maize was seeded with empty notes, which gives the trailing empty field in its row.
        assertEquals("[Maize|Kenya|, Tomato|Kenya|Field]", rows(list).toString());
        // Row 0 is Maize, the newer garden, whose key must travel in the opened intent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = TestSupport.opened(gardens, GardenActivitiesActivity.class);
        assertEquals(newer + "|Maize|Kenya", fields(opened.getExtras(), "garden-key", "garden-crop", "garden-country"));

        GardenActivitiesActivity garden = TestSupport.start(GardenActivitiesActivity.class, opened);
        assertEquals("Maize", text(garden, R.id.tvCrop));
        // "10" and "m" are the length and unit that seedGarden always stores.
        assertEquals("10 m", text(garden, R.id.tvGardenLength) + text(garden, R.id.tvGardenLengthUnits));
        // Empty notes hide the notes view instead of showing a blank line.
        assertEquals(View.GONE, garden.findViewById(R.id.tvNotes).getVisibility());
        // Activities are listed newest first: the one from yesterday comes before the one from
        // three days ago.
        assertEquals("[Weeding|1 day ago on " + day(-1) + ", Planting|3 days ago on " + day(-3) + "]",
                rows(garden.findViewById(R.id.rvGardenActivities)).toString());

        // The menu button on the garden screen leads back to the garden list.
        garden.findViewById(R.id.gardenMenuButton).performClick();
        TestSupport.opened(garden, MyGardens.class);
    }

    @Test
    public void addingAnActivityWithADateListsItNewestFirst() throws Exception {
        TestSupport.locate(-1.25, 36.75);
        TestSupport.signIn("g9act", "Di Doer");
        // The garden is stored with the crop Beans, and the crop also reaches the screen as the
        // "garden-crop" extra.
        String key = seedGarden("google_g9act", "Beans", "Organic", -1000L);
        // An older activity is seeded so the test can check that the new one sorts above it.
        seedActivity(key, "Weeding", day(-10));
        GardenActivitiesActivity garden = TestSupport.start(GardenActivitiesActivity.class,
                new Intent().putExtra("garden-key", key).putExtra("garden-crop", "Beans"));
        garden.findViewById(R.id.btnAddActivity).performClick();
        GardenActivityAdd add = TestSupport.follow(garden, GardenActivityAdd.class);

        ListView activities = add.findViewById(R.id.lvActivities);
        // Position 5 of the activity list is Planting; the click opens a date picker.
        activities.performItemClick(activities.getChildAt(5), 5, 5); // Planting
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        // The picker is moved two days back, so the stored date must be day(-2).
        picker.updateDate(twoDaysAgo.get(Calendar.YEAR), twoDaysAgo.get(Calendar.MONTH), twoDaysAgo.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        GardenActivitiesActivity listed = TestSupport.follow(add, GardenActivitiesActivity.class);
        assertEquals("[Planting|2 days ago on " + day(-2) + ", Weeding|10 days ago on " + day(-10) + "]",
                rows(listed.findViewById(R.id.rvGardenActivities)).toString());
        assertEquals("Beans", text(listed, R.id.tvCrop));
        // An activity is also stored under user-garden-activities/<user>/<garden>, with the same
        // push key as its copy under garden-activities/<garden>.
        Map<?, ?> mine = (Map<?, ?>) read("user-garden-activities/google_g9act/" + key);
        Map<?, ?> stored = (Map<?, ?>) mine.values().iterator().next();
        assertEquals(stored, read("garden-activities/" + key + "/" + mine.keySet().iterator().next()));
        // The crop comes from the extra, and the latitude -1.25 from the locate call above.
        assertEquals("Planting|Beans|" + day(-2) + "|-1.25", fields(stored, "activity", "gardenCrop", "dateTimeActivity", "lat"));
    }

    @Test
    public void activityTimesReadAsTimeAgo() throws Exception {
        TestSupport.signIn("g9ago", "Ed Ago");
        String key = seedGarden("google_g9ago", "Other", "", -1000L);
        // A date three days ahead is expected to read "in 2 days", as the assertion below spells
        // out.
        seedActivity(key, "Harvesting", day(3));
        seedActivity(key, "Watering", day(-1));
        // 61 days back reads "2 months ago", and 400 days back reads "1 year ago".
        seedActivity(key, "Pruning", day(-61));
        seedActivity(key, "Mowing", day(-400));
        // A date that does not start with "2" is seeded with negTime 99, above every negative
        // time, so it sorts last and is shown as "On someday".
        seedActivity(key, "Selling", "someday"); // not a date

        GardenActivitiesActivity garden = TestSupport.start(GardenActivitiesActivity.class, new Intent().putExtra("garden-key", key));
        assertEquals("[Harvesting|in 2 days on " + day(3)
                        + ", Watering|1 day ago on " + day(-1)
                        + ", Pruning|2 months ago on " + day(-61)
                        + ", Mowing|1 year ago on " + day(-400) + ", Selling|On someday]",
                rows(garden.findViewById(R.id.rvGardenActivities)).toString());
    }

    @Test
    public void photosScreenShowsTheGardenAndItsPhotoGrid() throws Exception {
        TestSupport.signIn("g9photos", "Flo Photos");
        String key = seedGarden("google_g9photos", "Coffee", "Shade", -1000L);
        // The image file is put in storage first, so the seeded photo entry below points at bytes
        // that exist.
        FirebaseStorage.getInstance().getReferenceFromUrl(BUCKET).child("g9photos.png").putBytes(png());
        // The photo entry refers to the seeded garden through its key, and that link is how the
        // grid finds it.
        write("user-garden-photos/google_g9photos/p1", new GardenPhoto("google_g9photos", "Flo Photos", "f@mail.example",
                "https://p.example/f.png", "gallery", key, "Coffee", "", "", "", BUCKET + "g9photos.png", "2024-01-01 10:00:00", -5L).toMap());
        GardenActivitiesActivity garden = TestSupport.start(GardenActivitiesActivity.class, new Intent().putExtra("garden-key", key));

        garden.findViewById(R.id.btnViewGardenPhotos).performClick();
        GardenPhotos photos = TestSupport.follow(garden, GardenPhotos.class);
        assertEquals(key + "|Coffee", fields(photos.getIntent().getExtras(), "garden-key", "garden-crop"));
        // The crop and the notes ("Coffee" and "Shade") are taken from the seeded garden record.
        assertEquals("Coffee Shade", text(photos, R.id.tvCrop) + " " + text(photos, R.id.tvNotes));
        final GridView grid = photos.findViewById(R.id.gvMyGardenPhotos);
        TestSupport.waitFor(() -> { // the stored photo, loaded by Glide
            // Each poll lays the grid out again, because children only exist after layout and the
            // image arrives later.
            layout(grid);
            return grid.getChildCount() == 1 && ((ImageView) grid.getChildAt(0)).getDrawable() != null;
        });
    }

    @Test
    public void uploadingAGalleryPhotoStoresItThenShowsThePhotos() throws Exception {
        TestSupport.locate(-2.5, 37.5);
        TestSupport.signIn("g9upload", "Gus Uploader");
        String key = seedGarden("google_g9upload", "Cassava", "", -1000L);
        GardenActivitiesActivity garden = TestSupport.start(GardenActivitiesActivity.class, new Intent().putExtra("garden-key", key));

        garden.findViewById(R.id.btnUploadGardenPhoto).performClick();
        choose(garden, 1); // Gallery
        Intent opened = TestSupport.opened(garden, GardenUploader.class);
        assertEquals("1|" + key + "|Cassava", fields(opened.getExtras(), "GardenMediaSource", "garden-key", "garden-crop"));
        // The helper answers the gallery pick with the green PNG and waits until the preview has
        // loaded.
        GardenUploader uploader = pickFromGallery(opened);
        ((EditText) uploader.findViewById(R.id.notes)).setText("First leaves");
        uploader.findViewById(R.id.sendGardenPhotoButton).performClick();
        // The upload finishes and then moves on to the photos screen, which is followed next.
        TestSupport.idle();

        GardenPhotos photos = TestSupport.follow(uploader, GardenPhotos.class);
        assertEquals(key, photos.getIntent().getStringExtra("garden-key"));
        assertEquals(1, ((GridView) photos.findViewById(R.id.gvMyGardenPhotos)).getCount());
        Map<?, ?> mine = (Map<?, ?>) read("user-garden-photos/google_g9upload");
        Map<?, ?> stored = (Map<?, ?>) mine.values().iterator().next();
        // The photo is stored under the same push key in the user's list and in garden-photos.
        assertEquals(stored, read("garden-photos/" + mine.keySet().iterator().next()));
        assertEquals("gallery|" + key + "|Cassava|First leaves|-2.5", fields(stored, "photoSource", "gardenKey", "gardenCrop", "notes", "lat"));
        String url = (String) stored.get("imageUrl");
        // Gallery uploads get a generated name that starts with "cg_garden_gallery_" inside the
        // bucket folder.
        assertTrue(url, url.startsWith(BUCKET + "cg_garden_gallery_"));
        // The uploaded bytes are downloaded again to check that the picked image itself was sent.
        byte[] bytes = Tasks.await(FirebaseStorage.getInstance().getReferenceFromUrl(url).getBytes(Long.MAX_VALUE));
        Bitmap sent = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int middle = sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2); // the picked green photo
        // The source color has red 0x2e (46) and green 0x7d (125); the bounds leave room for
        // re-encoding while still telling green from other colors.
        assertTrue(Integer.toHexString(middle), Color.green(middle) > 100 && Color.red(middle) < 90);
    }

    @Test
    public void aCameraPhotoFromThePhotosScreenIsUploadedUnderTheCameraFileName() throws Exception {
        // The camera flow asks MediaStore for a file, so this test provider is registered under
        // the MediaStore authority and records the path it hands out.
        Robolectric.setupContentProvider(TestSupport.MediaScanner.class, MediaStore.AUTHORITY);
        TestSupport.locate(-2.5, 37.5);
        TestSupport.signIn("g9camera", "Cleo Camera");
        String key = seedGarden("google_g9camera", "Beans", "", -1000L);
        GardenPhotos photos = TestSupport.start(GardenPhotos.class, new Intent().putExtra("garden-key", key));
        TestSupport.idle();

        photos.findViewById(R.id.btnUploadGardenPhoto).performClick();
        // Item 0 of the media chooser is the camera, passed on as GardenMediaSource "0".
        choose(photos, 0); // Camera
        Intent opened = TestSupport.opened(photos, GardenUploader.class);
        assertEquals("0|" + key + "|Beans", fields(opened.getExtras(), "GardenMediaSource", "garden-key", "garden-crop"));
        final GardenUploader uploader = TestSupport.start(GardenUploader.class, opened);
        // Starting the uploader in camera mode immediately asks for an image capture.
        Intent camera = shadowOf(uploader).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(TestSupport.MediaScanner.scanned); // where the camera saves the picture
        // The camera's work is done by hand: the PNG is written to the path the provider handed
        // out.
        Files.write(shot.toPath(), png());
        // A camera result carries no data intent; the uploader has to read the file it asked for.
        shadowOf(uploader).receiveResult(camera, Activity.RESULT_OK, null);
        final ImageView preview = uploader.findViewById(R.id.imagePreview);
        TestSupport.waitFor(() -> {
            layout(preview);
            // The wait ends once the preview holds a drawable that is not a plain BitmapDrawable.
            return preview.getDrawable() != null && !(preview.getDrawable() instanceof BitmapDrawable);
        });
        uploader.findViewById(R.id.sendGardenPhotoButton).performClick();
        TestSupport.idle();

        TestSupport.opened(uploader, GardenPhotos.class);
        Map<?, ?> stored = (Map<?, ?>) ((Map<?, ?>) read("user-garden-photos/google_g9camera")).values().iterator().next();
        assertEquals("camera", stored.get("photoSource"));
        // Camera uploads keep the captured file's name rather than a generated one.
        assertEquals(BUCKET + shot.getName(), stored.get("imageUrl"));
        // The upload really reached storage: reading the file back succeeds.
        assertTrue(FirebaseStorage.getInstance().getReferenceFromUrl(BUCKET + shot.getName()).getBytes(1 << 20).isSuccessful());
    }

    @Test
    public void aFailedUploadStoresNothingAndSaysSoThenAUserWithoutAPhotoSendsIt() throws Exception {
        TestSupport.locate(-2.5, 37.5);
        // The empty photoUrl makes this user photo-less; the last assertion checks that this
        // survives a retry.
        TestSupport.answerSignIn(TestSupport.launch(), TestSupport.account("g9fail", "Fay Fail").putExtra("photoUrl", ""));
        String key = seedGarden("google_g9fail", "Cassava", "", -1000L);
        // The gallery mode ("1") is passed directly in the intent here, without going through the
        // chooser.
        GardenUploader uploader = pickFromGallery(new Intent().putExtra("GardenMediaSource", "1").putExtra("garden-key", key));
        File notAFolder = File.createTempFile("g9storage", ""); // storage that cannot be written
        notAFolder.deleteOnExit();
        // Storage is pointed at a plain file so the upload fails; the finally block clears the
        // property so the retry below and later tests use normal storage.
        System.setProperty("firebase.storage.dir", notAFolder.getPath());
        try {
            uploader.findViewById(R.id.sendGardenPhotoButton).performClick();
            TestSupport.idle();
        } finally {
            System.clearProperty("firebase.storage.dir");
        }
        // A failed upload must leave no database entry behind.
        assertNull(read("user-garden-photos/google_g9fail"));
        assertEquals("Garden photo upload failed", ShadowToast.getTextOfLatestToast());

        // The same uploader still holds its picked image, so a second click retries with it.
        uploader.findViewById(R.id.sendGardenPhotoButton).performClick();
        TestSupport.idle();
        assertEquals("Garden photo uploaded successfully", ShadowToast.getTextOfLatestToast());
        Map<?, ?> stored = (Map<?, ?>) ((Map<?, ?>) read("user-garden-photos/google_g9fail")).values().iterator().next();
        // The stored photo entry records the user's missing photo as null.
        assertEquals("Fay Fail|null", fields(stored, "userName", "userPhotoUrl"));
    }

    // --- helpers ---

    /** Starts the uploader for the gallery and answers the picker with a green photo; waits for its preview. */
    private static GardenUploader pickFromGallery(Intent opened) throws Exception {
        GardenUploader uploader = TestSupport.start(GardenUploader.class, opened);
        ShadowActivity.IntentForResult gallery = shadowOf(uploader).getNextStartedActivityForResult();
        // The uploader must start by asking for a pick; otherwise the reply below would answer the
        // wrong request.
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File image = File.createTempFile("g9pick", ".png");
        image.deleteOnExit();
        Files.write(image.toPath(), png());
        // The pick is answered with a file URI to a temporary PNG, which the uploader loads as its
        // preview.
        shadowOf(uploader).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        final ImageView preview = uploader.findViewById(R.id.imagePreview);
        TestSupport.waitFor(() -> {
            layout(preview);
            return preview.getDrawable() != null && !(preview.getDrawable() instanceof BitmapDrawable);
        });
        return uploader;
    }

    /** Picks an item of the media chooser that the last click showed. */
    private static void choose(Activity host, int item) {
        // The chooser is a DialogFragment added under the tag "dialog"; pending transactions are
        // run first so the tag lookup finds it.
        host.getFragmentManager().executePendingTransactions();
        ListView items = ((AlertDialog) ((DialogFragment) host.getFragmentManager().findFragmentByTag("dialog")).getDialog()).getListView();
        // The child view, position and id all use the item index, so index 0 is the first row.
        items.performItemClick(items.getChildAt(item), item, item);
        TestSupport.idle();
    }

    /** The values of a stored map or of an intent's extras, joined by "|". */
    private static String fields(Object values, String... keys) {
        List<String> found = new ArrayList<>();
        for (String key : keys) {
            // A missing key shows up as "null" through String.valueOf; any value that is not a Map
            // is cast to Bundle.
            found.add(String.valueOf(values instanceof Map ? ((Map<?, ?>) values).get(key) : ((Bundle) values).get(key)));
        }
        return String.join("|", found);
    }

    private static String text(Activity activity, int id) {
        // Reads the current text of the TextView with the given id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each row's texts joined by "|", after laying the screen out. */
    private static List<String> rows(ViewGroup list) {
        layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // texts starts every piece with "|", and substring(1) drops the first one; a row
            // without any TextView gives "", on which substring(1) throws.
            rows.add(texts(list.getChildAt(i)).substring(1));
        }
        return rows;
    }

    private static String texts(View view) {
        // Pre-order walk: a TextView adds "|" plus its text, then each child is added in order;
        // for example a row with "Maize" and "Kenya" gives "|Maize|Kenya".
        String texts = view instanceof TextView ? "|" + ((TextView) view).getText() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    private static void layout(View view) {
        // The whole window is measured at a fixed 480x1600, so lists create their rows; only rows
        // that fit are children and only those are counted.
        TestSupport.idle();
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    private static String day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        // Formats the day fromToday days from now as yyyy-MM-dd; for example -1 gives yesterday's
        // date, the same form the app stores and shows.
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    private static String seedGarden(String uid, String crop, String notes, long negCreated) {
        // A fresh push key from gardens/ is reused for both copies, so the garden list and the
        // user list agree.
        String key = FirebaseDatabase.getInstance().getReference("gardens").push().getKey();
        Map<String, Object> garden = new Garden(uid, "Seeded", uid + "@mail.example", "https://p.example/" + uid + ".png",
                crop, "10", "5", "m", "m", "40", "plants", notes, "Kenya", "", "", "2024-01-01 10:00:00", negCreated).toMap();
        // Both paths go into one updateChildren call, so both copies are written together.
        write("gardens/" + key, garden, "user-gardens/" + uid + "/" + key, garden);
        return key;
    }

    /** An activity on the given date ("yyyy-MM-dd"; anything else sorts last). */
    private static void seedActivity(String gardenKey, String activity, String date) throws Exception {
        // Dates starting with "2" are parsed, and their millis negated, so later dates give
        // smaller numbers and sort first; anything else gets 99, above every negative value, and
        // sorts last.
        long negTime = date.startsWith("2") ? -new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() : 99L;
        write("garden-activities/" + gardenKey + "/" + FirebaseDatabase.getInstance().getReference().push().getKey(),
                new GardenActivityAdded("u", "Seeded", "s@mail.example", "https://p.example/s.png", gardenKey, "Maize",
                        activity, "Kenya", "", "", date, negTime, "2024-01-01 10:00:00", -1L).toMap());
    }

    private static void write(Object... pathsAndValues) {
        Map<String, Object> update = new HashMap<>();
        // Arguments come in path/value pairs; an odd count fails on the missing value at
        // pathsAndValues[i + 1].
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            update.put((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
    }

    /** The stored value at the path, read back from the database. */
    private static Object read(String path) {
        // Starts as a sentinel, so if the listener never fires during idle the caller gets "never
        // told" instead of null; null means the path holds nothing.
        final Object[] value = {"never told"};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }
            @Override public void onCancelled(DatabaseError error) {
            }
        });
        // The read's callback is expected to run during this idle call, before the value is
        // returned.
        TestSupport.idle();
        return value[0];
    }

    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A single solid color, so a pixel taken from the middle of the image can be checked after
        // upload.
        bitmap.eraseColor(0xff2e7d32); // green
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
