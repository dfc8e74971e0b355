/*
 * Robolectric tests that drive the app's community screens the way a user would: reporting an
 * incident with a photo, browsing and liking incidents in the feed, reading an incident on its
 * screens, and adding comments and recommendations. Each test checks both what the screens show
 * and what lands in the Firebase database and storage. The static helpers write data straight to
 * the database (seedIncident, seedComment, set) and read it back (read). Another group of helpers
 * makes gestures and finds views (touch, longPress, itemOf, waitForPhoto). The gestures share the
 * gesture time base kept in a field, and one test briefly repoints the firebase.storage.dir system
 * property and then restores it.
 */
package info.sysator.app;

import static info.sysator.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * NATIVE graphics mode makes Robolectric decode and draw bitmaps for real, so the photo checks
 * below can see a loaded image rather than an empty placeholder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest {

    /** The device plays the app's sounds (Robolectric's media player needs to be told it can). */
    @Before
    public void soundsPlay() {
        // Every data source gets an empty MediaInfo, so any sound the app plays is accepted by
        // ShadowMediaPlayer instead of failing for lack of registered media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * A report is refused until it has both a crop name and a photo. Once stored, it is linked
     * from the user's list, its photo bytes exist in storage, and that photo loads on all four
     * screens that show the incident.
     */
    @Test
    public void reportNeedsCropAndPhotoThenStoresItAndOpensTheFeed() throws Exception {
        WelcomeActivityGoogle welcome = signIn("c-reporter", "Rita Reporter");
        // A device location is set before reporting, so this test covers the case with a location.
        // The no-location case is covered separately.
        locate(-1.28, 36.82);
        welcome.findViewById(R.id.incidentButton).performClick();
        IncidentUploader uploader = follow(welcome, IncidentUploader.class);

        uploader.findViewById(R.id.sendIncidentButton).performClick();
        // With nothing filled in, both errors show at once: the crop field gets its own error and
        // the missing photo is reported in the errors view. The third assert shows that nothing
        // was written under the user's incident list.
        assertEquals("Crop is required", ((EditText) uploader.findViewById(R.id.crop_name)).getError().toString());
        assertEquals("Upload an Incident Photo above", text(uploader, R.id.errors));
        assertNull(read("user-incidents/" + uid()).getValue());

        pickGalleryPhoto(uploader);
        ((EditText) uploader.findViewById(R.id.crop_name)).setText("Cassava");
        uploader.findViewById(R.id.sendIncidentButton).performClick();
        idle();
        // A successful send moves on to the feed, and the returned Intent is reused at the start
        // call so the feed opens exactly as the uploader asked.
        Intent feed = opened(uploader, IncidentFeed.class);
        DataSnapshot mine = read("user-incidents/" + uid());
        assertEquals(1, mine.getChildrenCount());
        // The only child key under user-incidents/<uid> is the same key used under incidents/,
        // which is how the test gets from the user's list to the full record.
        String key = mine.getChildren().iterator().next().getKey();
        Incident incident = read("incidents/" + key).getValue(Incident.class);
        assertEquals("Cassava", incident.getCrop());
        // getBytes caps the download at 1 << 20 = 1,048,576 bytes, far above the small test PNG.
        // Success proves that the stored imageUrl points at bytes that were actually uploaded.
        assertTrue(FirebaseStorage.getInstance().getReferenceFromUrl(incident.getImageUrl()).getBytes(1 << 20).isSuccessful());
        // The photo is read from the bucket it was stored in, on every screen of the incident.
        RecyclerView list = (RecyclerView) start(IncidentFeed.class, feed).findViewById(R.id.incidentRecyclerView);
        // Four screens are checked with the same key: the feed row, IncidentComments,
        // IncidentRecommendationsAdd (reached through the recommend button) and
        // IncidentComments_COPY.
        waitForPhoto(itemOf(list, "Rita Reporter").findViewById(R.id.ivIncident));
        IncidentComments shown = incident(key);
        waitForPhoto(shown.findViewById(R.id.ivIncident));
        shown.findViewById(R.id.recommendButton).performClick();
        waitForPhoto(follow(shown, IncidentRecommendationsAdd.class).findViewById(R.id.ivIncident));
        waitForPhoto(copy(key).findViewById(R.id.ivIncident));
    }

    /**
     * The camera path differs from the gallery path. The app picks the file name itself, the
     * camera returns no data, and the stored image is expected under that same name with
     * incidentSource set to camera.
     */
    @Test
    public void aCameraPhotoIsReportedUnderTheCameraFileName() throws Exception {
        // Registers TestSupport.MediaScanner as the MediaStore provider, so the path the app sets
        // up for the camera is recorded in MediaScanner.scanned for the test to use.
        Robolectric.setupContentProvider(TestSupport.MediaScanner.class, MediaStore.AUTHORITY);
        WelcomeActivityGoogle welcome = signIn("c-camera", "Carl Camera");
        locate(-1.28, 36.82);
        welcome.findViewById(R.id.incidentButton).performClick();
        IncidentUploader uploader = follow(welcome, IncidentUploader.class);

        uploader.findViewById(R.id.imagePreview).performClick();
        idle();
        DialogFragment chooser = (DialogFragment) uploader.getFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) chooser.getDialog()).getListView().performItemClick(null, 0, 0); // camera
        Intent camera = shadowOf(uploader).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test plays the camera's part. It puts a real PNG at the recorded path before
        // answering, because the app reads the picture from that file.
        File shot = new File(TestSupport.MediaScanner.scanned); // where the camera saves the picture
        assertTrue(shot.getName().startsWith("cg_incident_camera_"));
        assertTrue(photo().renameTo(shot));
        // The result carries a null data Intent, as a camera writing to a given file does. The app
        // must therefore use the path it chose.
        shadowOf(uploader).receiveResult(camera, Activity.RESULT_OK, null);
        waitForPhoto(uploader.findViewById(R.id.imagePreview));
        ((EditText) uploader.findViewById(R.id.crop_name)).setText("Beans");
        uploader.findViewById(R.id.sendIncidentButton).performClick();
        idle();

        opened(uploader, IncidentFeed.class);
        DataSnapshot stored = read("user-incidents/" + uid()).getChildren().iterator().next();
        Incident incident = stored.getValue(Incident.class);
        // incidentSource is read from the raw map, since only the map view of the snapshot is used
        // for this field here.
        assertEquals("camera", ((Map<?, ?>) stored.getValue()).get("incidentSource"));
        assertTrue(incident.getImageUrl().endsWith("incidents/images/" + shot.getName()));
        assertTrue(FirebaseStorage.getInstance().getReferenceFromUrl(incident.getImageUrl()).getBytes(1 << 20).isSuccessful());
    }

    @Test
    public void withoutLocationPermissionAReportAndALikeAreStoredAllTheSame() throws Exception {
        // No locate call is made, so the report runs with no device location. The chain signs in,
        // reports, takes the Intent that opens the feed and starts the feed from it.
        IncidentFeed feed = start(IncidentFeed.class, opened(report(signIn("c-nolocation", "Nat Noloc"), "Sorghum"), IncidentFeed.class));
        DataSnapshot stored = read("user-incidents/" + uid()).getChildren().iterator().next();
        assertEquals("Sorghum", stored.getValue(Incident.class).getCrop());
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.incidentRecyclerView);
        // A long press on the row is the feed's like gesture, and exactly one like must be stored
        // for the incident.
        longPress(list, itemOf(list, "Nat Noloc"));
        assertEquals(1, read("incident-likes/" + stored.getKey()).getChildrenCount());

        // The incident screens store a like without a location too.
        String other = seedIncident("google_c-owner", "Olga Owner", "Beans", "", "");
        incident(other).findViewById(R.id.likeButton).performClick();
        idle();
        assertEquals(1, read("incident-likes/" + other).getChildrenCount());
        String third = seedIncident("google_c-owner", "Olga Owner", "Maize", "", "");
        copy(third).findViewById(R.id.likeButton).performClick();
        idle();
        assertEquals(1, read("incident-likes/" + third).getChildrenCount());
    }

    /**
     * When the photo cannot be stored, no incident is written, the screen stays put and a toast
     * asks to send again. A second send after storage recovers stores exactly one incident.
     */
    @Test
    public void aPhotoThatCannotBeStoredStoresNoIncidentAndSaysSo() throws Exception {
        WelcomeActivityGoogle welcome = signIn("c-offline", "Oli Offline");
        locate(-1.28, 36.82);
        // Keeps the current storage folder, or the default under java.io.tmpdir, so it can be put
        // back afterwards.
        String dir = System.getProperty("firebase.storage.dir", System.getProperty("java.io.tmpdir") + "/firebase-storage");
        // photo() returns a new temporary file. Pointing the storage folder at a plain file makes
        // every write under it fail.
        System.setProperty("firebase.storage.dir", photo().getPath()); // a file, not a folder: no photo is stored
        IncidentUploader uploader;
        try {
            uploader = report(welcome, "Millet");
        } finally {
            // The restore sits in finally so a failed report cannot leave storage broken for later
            // tests or for the retry below.
            System.setProperty("firebase.storage.dir", dir);
        }
        // report() cleared earlier started activities, so a null here means the failed send opened
        // nothing.
        assertNull(shadowOf(uploader).getNextStartedActivity());
        assertNull(read("user-incidents/" + uid()).getValue());
        assertEquals("Photo upload failed, please send again", ShadowToast.getTextOfLatestToast());
        // The same uploader, with its photo and crop still filled in, is sent again after the
        // property is restored. This time exactly one incident appears.
        uploader.findViewById(R.id.sendIncidentButton).performClick();
        idle();
        opened(uploader, IncidentFeed.class);
        assertEquals(1, read("user-incidents/" + uid()).getChildrenCount());
    }

    /**
     * An account whose photoUrl extra is blank can still report and be liked through the feed.
     */
    @Test
    public void aUserWithoutAProfilePhotoReportsAndLikesAnIncident() throws Exception {
        WelcomeActivityGoogle welcome = launch();
        answerSignIn(welcome, account("c-nophoto", "Pat Nophoto").putExtra("photoUrl", ""));
        locate(-1.28, 36.82);
        IncidentFeed feed = start(IncidentFeed.class, opened(report(welcome, "Yam"), IncidentFeed.class));
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.incidentRecyclerView);
        longPress(list, itemOf(list, "Pat Nophoto"));
        String key = read("user-incidents/" + uid()).getChildren().iterator().next().getKey();
        assertEquals(1, read("incident-likes/" + key).getChildrenCount());
    }

    /**
     * The feed row shows pest, crop, notes and likes. A single tap opens the incident with its
     * key, while a long press followed by a double tap stores only one like and opens nothing.
     */
    @Test
    public void feedShowsAnIncidentOpensItOnTapAndLikesItOnce() throws Exception {
        String key = seedIncident("google_c-farmer", "Fred Farmer", "Maize", "Stalk borer", "Holes in leaves");
        WelcomeActivityGoogle welcome = signIn("c-liker", "Lia Liker");
        locate(-1.28, 36.82);
        welcome.findViewById(R.id.communityButton).performClick();
        IncidentFeed feed = follow(welcome, IncidentFeed.class);
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.incidentRecyclerView);
        View item = itemOf(list, "Fred Farmer");
        assertEquals("Stalk borer", text(item, R.id.tvPest));
        assertEquals("Maize", text(item, R.id.tvCrop));
        assertTrue(item.findViewById(R.id.llPestCrop).isShown());
        assertEquals("Holes in leaves", text(item, R.id.tvNotes));
        assertEquals("0 likes", text(item, R.id.tvLikes));

        // A 50 ms down/up pair is a tap. The one-second idle lets any double-tap wait run out, so
        // the single tap is acted on.
        touch(list, item, MotionEvent.ACTION_DOWN, 0); // a tap
        touch(list, item, MotionEvent.ACTION_UP, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no second tap came
        assertEquals(key, opened(feed, IncidentComments.class).getStringExtra("incident-key"));
        // Clears the opened IncidentComments so the assertNull below only sees activities started
        // by the later gestures.
        shadowOf(feed).clearNextStartedActivities();

        // Down at 0, one second of looper time, then up at 1000 is a long press. The four events
        // after it are two taps, with the second down at 150 ms, which makes a double tap.
        touch(list, item, MotionEvent.ACTION_DOWN, 0); // a long press, then a double tap: one like
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(list, item, MotionEvent.ACTION_UP, 1000);
        idle();
        touch(list, item, MotionEvent.ACTION_DOWN, 0);
        touch(list, item, MotionEvent.ACTION_UP, 50);
        touch(list, item, MotionEvent.ACTION_DOWN, 150);
        touch(list, item, MotionEvent.ACTION_UP, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Nothing was started, so the double tap did not also count as a single tap that opens the
        // incident.
        assertNull(shadowOf(feed).getNextStartedActivity()); // a double tap only likes
        // Two like gestures still leave one entry under incident-likes and one under
        // user-likes/<uid>/<key>. A repeated like does not add a second record.
        assertEquals(1, read("incident-likes/" + key).getChildrenCount());
        assertEquals(1, read("user-likes/" + uid() + "/" + key).getChildrenCount());
        // The feed's count text for one like ends with a space, unlike the incident screen's "1
        // like" at the later asserts.
        assertEquals("1 like ", text(item, R.id.tvLikes));
    }

    /**
     * Incidents are seeded with type Pest but without a crop, or without both crop and pest. The
     * wording of the pest line changes, and the crop, notes and affecting views are hidden.
     */
    @Test
    public void theFeedWordsAnIncidentWithoutCropOrPestFromItsType() {
        seedIncident("google_c-pests", "Pia Pests", "", "Locusts", "");
        seedIncident("google_c-none", "Ned None", "", "", "");
        WelcomeActivityGoogle welcome = signIn("c-viewer", "Val Viewer");
        welcome.findViewById(R.id.communityButton).performClick();
        RecyclerView list = (RecyclerView) follow(welcome, IncidentFeed.class).findViewById(R.id.incidentRecyclerView);
        View pestOnly = itemOf(list, "Pia Pests");
        assertEquals("Pest problem with Locusts", text(pestOnly, R.id.tvPest));
        assertFalse(pestOnly.findViewById(R.id.tvCrop).isShown());
        assertFalse(pestOnly.findViewById(R.id.tvNotes).isShown());
        View neither = itemOf(list, "Ned None");
        assertEquals("Pest incident reported", text(neither, R.id.tvPest));
        assertFalse(neither.findViewById(R.id.tvAffecting).isShown());
    }

    /**
     * Sixteen incidents alternate between having a pest (even i) and not (odd i). Scrolling makes
     * rows be reused between the two kinds.
     */
    @Test
    public void reusedFeedRowsStillSayWhichCropAPestAffects() {
        for (int i = 0; i < 16; i++) {
            seedIncident("google_c-many", "Many " + i, "Crop" + i, i % 2 == 0 ? "Pest" + i : "", "");
        }
        WelcomeActivityGoogle welcome = signIn("c-scroller", "Sam Scroller");
        welcome.findViewById(R.id.communityButton).performClick();
        RecyclerView list = (RecyclerView) follow(welcome, IncidentFeed.class).findViewById(R.id.incidentRecyclerView);
        // Only the even rows with a pest are checked, i = 14, 12, ..., 0. Each must show the
        // affecting and crop views even when its row view last showed an incident without a pest.
        for (int i = 14; i >= 0; i -= 2) { // newest to oldest
            View row = itemOf(list, "Many " + i);
            assertTrue(row.findViewById(R.id.tvAffecting).isShown());
            assertTrue(row.findViewById(R.id.tvCrop).isShown());
            assertEquals("Crop" + i, text(row, R.id.tvCrop));
        }
    }

    /**
     * A like made in the feed and removed on the incident screen must stay removed. The feed,
     * still open, must not write it back.
     */
    @Test
    public void aLikeUndoneOnTheIncidentIsNotRedoneByTheFeed() {
        String key = seedIncident("google_c-farmer", "Una Undone", "Maize", "Rust", "");
        WelcomeActivityGoogle welcome = signIn("c-undoer", "Ugo Undoer");
        locate(-1.28, 36.82);
        welcome.findViewById(R.id.communityButton).performClick();
        RecyclerView list = (RecyclerView) follow(welcome, IncidentFeed.class).findViewById(R.id.incidentRecyclerView);
        longPress(list, itemOf(list, "Una Undone"));
        assertEquals(1, read("user-likes/" + uid() + "/" + key).getChildrenCount());
        incident(key).findViewById(R.id.likeButton).performClick(); // unlike
        idle();
        // After the unlike the whole user-likes/<uid>/<key> entry is gone, not just emptied.
        assertNull(read("user-likes/" + uid() + "/" + key).getValue());
    }

    /**
     * Likes written for some incidents after rows were reused must not show up on rows bound to
     * other incidents.
     */
    @Test
    public void reusedFeedRowsCountOnlyTheLikesOfTheirOwnIncident() {
        String[] keys = new String[16];
        for (int i = 0; i < 16; i++) {
            keys[i] = seedIncident("google_c-rows", "Row " + i, "Crop", "Pest", "");
        }
        WelcomeActivityGoogle welcome = signIn("c-counter", "Cal Counter");
        welcome.findViewById(R.id.communityButton).performClick();
        RecyclerView list = (RecyclerView) follow(welcome, IncidentFeed.class).findViewById(R.id.incidentRecyclerView);
        // Scrolling to every row from 15 down to 0 binds each one, so the row views attached at
        // the end have been reused.
        for (int i = 15; i >= 0; i--) {
            itemOf(list, "Row " + i); // from the newest to the oldest: the rows are bound again
        }
        // Raw likes are written only for keys 8 to 15, as a child named like under each
        // incident-likes entry.
        for (int i = 8; i < 16; i++) {
            set("incident-likes/" + keys[i] + "/like", true);
        }
        idle();
        // Every row still attached after scrolling to Row 0 must say 0 likes, so a row's count
        // follows its current incident only.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals("0 likes", text(list.getChildAt(i), R.id.tvLikes));
        }
    }

    @Test
    public void anIncidentWithAnUnreadableDateShowsWithoutItsTime() {
        String key = seedIncident("google_c-old", "Otto Old", "Rice", "Blast", "");
        set("incidents/" + key + "/dateTime", "4 May 2017");
        WelcomeActivityGoogle welcome = signIn("c-dates", "Dee Dates");
        welcome.findViewById(R.id.communityButton).performClick();
        View item = itemOf((RecyclerView) follow(welcome, IncidentFeed.class).findViewById(R.id.incidentRecyclerView), "Otto Old");
        assertEquals("Rice", text(item, R.id.tvCrop));
        assertEquals("", text(item, R.id.tvDateTime));
        IncidentComments shown = incident(key);
        shown.findViewById(R.id.recommendButton).performClick();
        // The incident screen, the copy screen and the recommendation screen reached from the
        // first all read the incident's dateTime and must each show nothing for it.
        for (Activity screen : new Activity[] {shown, copy(key), follow(shown, IncidentRecommendationsAdd.class)}) {
            assertEquals("", text(screen, R.id.tvDateTime));
        }
    }

    /**
     * The incident screen shows the type wording, like and comment counts, and only the newest of
     * two comments. Likes are counted per user, and one user's unlike removes only that user's
     * like.
     */
    @Test
    public void incidentShowsCountsAndLastCommentAndAnUnlikeKeepsOtherUsersLikes() throws Exception {
        String key = seedIncident("google_c-owner", "Olga Owner", "Beans", "", "");
        seedComment(key, "Older advice", null, null);
        seedComment(key, "Newest advice", null, null);
        signIn("c-fan1", "Fay Fan");
        locate(-1.28, 36.82);
        IncidentComments first = incident(key);
        assertEquals("Beans affected by a Pest problem", text(first, R.id.tvPest));
        assertEquals("0 likes", text(first, R.id.tvLikes));
        assertEquals("2 comments", text(first, R.id.tvComments));
        assertEquals("View all 2 comments", text(first, R.id.tvViewAllComments));
        RecyclerView comments = (RecyclerView) first.findViewById(R.id.rvComments);
        // Two comments are stored, but the list holds one row, the newest.
        assertEquals(1, comments.getChildCount());
        assertEquals("Newest advice", text(comments.getChildAt(0), R.id.tvComment));
        first.findViewById(R.id.likeButton).performClick();
        idle();
        assertEquals("1 like", text(first, R.id.tvLikes));

        // A second user signs in. From here uid() returns this user's id, which the user-likes
        // check at the end relies on.
        signIn("c-fan2", "Gus Fan");
        IncidentComments second = incident(key);
        second.findViewById(R.id.likeButton).performClick();
        idle();
        assertEquals("2 likes", text(second, R.id.tvLikes));
        second.findViewById(R.id.likeButton).performClick();
        idle();
        assertEquals("1 like", text(second, R.id.tvLikes));
        DataSnapshot likes = read("incident-likes/" + key);
        assertEquals(1, likes.getChildrenCount());
        // The remaining like belongs to the first user. Its uid is the signIn id with the google_
        // prefix, as in the seeded ids.
        assertEquals("google_c-fan1", ((Map<?, ?>) likes.getChildren().iterator().next().getValue()).get("uid"));
        assertNull(read("user-likes/" + uid() + "/" + key).getValue());
    }

    @Test
    public void unreadableCommentDatesShowNoTimeAndNoonShowsAsNoon() throws Exception {
        String key = seedIncident("google_c-owner", "Olga Owner", "Peas", "", "");
        seedComment(key, "Undated advice", null, null);
        String comment = "incident-comments/" + key + "/" + read("incident-comments/" + key).getChildren().iterator().next().getKey();
        set(comment + "/dateTime", "yesterday");
        signIn("c-dater", "Dan Dater");
        for (Activity screen : new Activity[] {incident(key), copy(key)}) {
            assertEquals("", text(((RecyclerView) screen.findViewById(R.id.rvComments)).getChildAt(0), R.id.tvDateTime));
        }

        // 12:00:00 is the hour where a 12-hour reading and the 24-hour HH reading used below would
        // disagree, so it checks that the screens read the hour as noon.
        String noon = new SimpleDateFormat("yyyy-MM-dd 12:00:00", Locale.getDefault()).format(new Date());
        set("incidents/" + key + "/dateTime", noon);
        set(comment + "/dateTime", noon);
        // The expected text is built the same way the screens are expected to build it: a relative
        // span from the parsed time to now, in seconds, with abbreviated wording.
        String expected = DateUtils.getRelativeTimeSpanString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(noon).getTime(),
                System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        IncidentComments shown = incident(key);
        assertEquals(expected, text(shown, R.id.tvDateTime));
        assertEquals(expected, text(((RecyclerView) shown.findViewById(R.id.rvComments)).getChildAt(0), R.id.tvDateTime));
        shown.findViewById(R.id.recommendButton).performClick();
        assertEquals(expected, text(follow(shown, IncidentRecommendationsAdd.class), R.id.tvDateTime));
    }

    /**
     * Removing the incident before any screen opens must make all three incident screens finish
     * themselves.
     */
    @Test
    public void aDeletedIncidentClosesItsScreens() {
        String key = seedIncident("google_c-owner", "Olga Owner", "Yam", "", "");
        set("incidents/" + key, null);
        signIn("c-late", "Lou Late");
        assertTrue(incident(key).isFinishing());
        assertTrue(copy(key).isFinishing());
        assertTrue(start(IncidentRecommendationsAdd.class, new Intent(RuntimeEnvironment.getApplication(), IncidentRecommendationsAdd.class)
                .putExtra("incident-key", key)).isFinishing());
    }

    /**
     * After an incident screen is destroyed, a new comment must not change its comment count or
     * its list. Both screen classes are checked in turn.
     */
    @Test
    public void aClosedIncidentScreenNoLongerFollowsTheIncident() {
        String key = seedIncident("google_c-owner", "Olga Owner", "Rice", "", "");
        signIn("c-leaver", "Lee Leaver");
        for (Class<? extends Activity> screen : Arrays.asList(IncidentComments.class, IncidentComments_COPY.class)) {
            ActivityController<? extends Activity> open = Robolectric.buildActivity(screen,
                    new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("incident-key", key)).setup();
            idle();
            String counted = text(open.get(), R.id.tvComments);
            // The adapter is held before destroy, so its item count can still be read after the
            // activity is gone.
            RecyclerView.Adapter<?> list = ((RecyclerView) open.get().findViewById(R.id.rvComments)).getAdapter();
            int listed = list.getItemCount();
            open.destroy();
            // The comment is added only after destroy, so any change seen below would come from a
            // listener still attached.
            seedComment(key, "Advice after leaving", null, null);
            assertEquals(counted, text(open.get(), R.id.tvComments));
            assertEquals(listed, list.getItemCount());
        }
    }

    /**
     * A comment needs text. Once sent, it is stored under the incident and under the user's
     * comments with the same key, carries the author's uid and no type, and shows as the latest
     * row without a resource badge.
     */
    @Test
    public void aCommentMustHaveTextThenIsStoredAndShownAsTheLastComment() {
        String key = seedIncident("google_c-owner", "Olga Owner", "Kale", "Aphids", "");
        signIn("c-commenter", "Cid Commenter");
        IncidentComments incident = incident(key);
        incident.findViewById(R.id.commentButton).performClick();
        IncidentCommentsAdd add = follow(incident, IncidentCommentsAdd.class);
        add.findViewById(R.id.sendCommentButton).performClick();
        assertEquals("Write a comment first", ((EditText) add.findViewById(R.id.comment)).getError().toString());
        assertNull(read("incident-comments/" + key).getValue());

        ((EditText) add.findViewById(R.id.comment)).setText("Spray soapy water");
        add.findViewById(R.id.sendCommentButton).performClick();
        IncidentComments shown = follow(add, IncidentComments.class);
        DataSnapshot stored = read("incident-comments/" + key).getChildren().iterator().next();
        IncidentComment comment = stored.getValue(IncidentComment.class);
        assertEquals("Spray soapy water", comment.getComment());
        // The uid is read from the raw map rather than from IncidentComment.
        assertEquals(uid(), ((Map<?, ?>) stored.getValue()).get("uid"));
        assertNull(comment.getCommentType());
        assertEquals("Spray soapy water", read("user-comments/" + uid() + "/" + stored.getKey()).getValue(IncidentComment.class).getComment());
        View row = ((RecyclerView) shown.findViewById(R.id.rvComments)).getChildAt(0);
        assertEquals("Spray soapy water", text(row, R.id.tvComment));
        assertEquals("Cid Commenter", text(row, R.id.tvUserName));
        // A plain comment has no resource, so its badge view is GONE.
        assertEquals(View.GONE, row.findViewById(R.id.ivResource).getVisibility());
        assertEquals("1 comment", text(shown, R.id.tvComments));
    }

    /**
     * A recommendation cannot be sent without a type. Choosing Treatment reveals the treatment
     * picker, and the stored comment gets generated text, the type treatments and the chosen
     * resource key.
     */
    @Test
    public void aRecommendationNeedsATypeThenStoresATreatmentShownWithItsBadge() {
        String key = seedIncident("google_c-owner", "Olga Owner", "Tomato", "Blight", "");
        signIn("c-advisor2", "Abe Advisor");
        locate(-1.28, 36.82);
        IncidentComments incident = incident(key);
        incident.findViewById(R.id.recommendButton).performClick();
        IncidentRecommendationsAdd recommend = follow(incident, IncidentRecommendationsAdd.class);
        recommend.findViewById(R.id.sendRecommendationButton).performClick();
        assertTrue(recommend.findViewById(R.id.errors).isShown());
        assertEquals("Select a type of recommendation above", text(recommend, R.id.errors));
        assertNull(read("incident-comments/" + key).getValue());

        ((Spinner) recommend.findViewById(R.id.recommendationType)).setSelection(1);
        idle();
        assertTrue(recommend.findViewById(R.id.llTreatment).isShown());
        ((Spinner) recommend.findViewById(R.id.recommendationTreatment)).setSelection(1);
        idle();
        recommend.findViewById(R.id.sendRecommendationButton).performClick();
        IncidentComments shown = follow(recommend, IncidentComments.class);
        IncidentComment comment = read("incident-comments/" + key).getChildren().iterator().next().getValue(IncidentComment.class);
        assertEquals("Check out Copper Fungicide", comment.getComment());
        assertEquals("treatments", comment.getCommentType());
        // Treatment spinner position 1 is stored as resource key 2.
        assertEquals("2", comment.getResourceKey());
        View row = ((RecyclerView) shown.findViewById(R.id.rvComments)).getChildAt(0);
        assertEquals("Check out Copper Fungicide", text(row, R.id.tvComment));
        assertTrue(row.findViewById(R.id.ivResource).isShown());
    }

    /**
     * The resource key stored is the one for the type chosen last, and no location is needed.
     */
    @Test
    public void aRecommendationKeepsTheChosenTypesResourceAndNeedsNoLocation() {
        String key = seedIncident("google_c-owner", "Olga Owner", "Onion", "Thrips", "");
        signIn("c-advisor3", "Ida Advisor"); // the device gives no location
        IncidentComments incident = incident(key);
        incident.findViewById(R.id.recommendButton).performClick();
        // contacts is emptied so the Contact type has nothing to choose. The finally block
        // restores it even if an assertion fails.
        Object contacts = read("resources/contacts").getValue();
        set("resources/contacts", null);
        IncidentRecommendationsAdd recommend;
        try {
            recommend = follow(incident, IncidentRecommendationsAdd.class);
            pick(recommend, R.id.recommendationType, 3); // Contact, none to choose
            recommend.findViewById(R.id.sendRecommendationButton).performClick();
            // With no contact to choose, sending stores nothing.
            assertNull(read("incident-comments/" + key).getValue());
        } finally {
            set("resources/contacts", contacts);
        }
        // Goes Store, Treatment with a pick, then back to Store. The stored comment must be
        // Store's first entry (key 1, type stores), not the treatment picked before.
        pick(recommend, R.id.recommendationType, 2); // Store
        pick(recommend, R.id.recommendationType, 1); // Treatment
        pick(recommend, R.id.recommendationTreatment, 1);
        pick(recommend, R.id.recommendationType, 2); // Store again, its first one
        recommend.findViewById(R.id.sendRecommendationButton).performClick();
        opened(recommend, IncidentComments.class);
        IncidentComment comment = read("incident-comments/" + key).getChildren().iterator().next().getValue(IncidentComment.class);
        assertEquals("Try Green Valley Agro", comment.getComment());
        assertEquals("stores", comment.getCommentType());
        assertEquals("1", comment.getResourceKey());
    }

    /**
     * Sets a spinner position and runs the main looper, so the screen has reacted to the selection
     * before the test's next step.
     */
    static void pick(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        idle();
    }

    @Test
    public void theCopyScreenOpensTheRecommendedTreatmentStoreOrContact() {
        String key = seedIncident("google_c-owner", "Olga Owner", "Coffee", "Rust", "");
        signIn("c-reader", "Rae Reader");
        seedComment(key, "Check out Copper Fungicide", "treatments", "2");
        assertEquals("2", tapLastComment(key, TreatmentActivity.class).getStringExtra("treatment-id"));
        seedComment(key, "Try Green Valley Agro", "stores", "1");
        assertEquals("1", tapLastComment(key, StoreActivity.class).getStringExtra("store-id"));
        seedComment(key, "Contact Peter Otieno", "contacts", "2");
        Intent opened = tapLastComment(key, ContactActivity.class);
        assertEquals("2", opened.getStringExtra("contact-id"));
        // The contact screen started from the Intent shows the fields of contact key 2 from the
        // database.
        ContactActivity contact = start(ContactActivity.class, opened);
        assertEquals("Peter Otieno", text(contact, R.id.name));
        assertEquals("Plant Clinic Kisumu", text(contact, R.id.organisation));
        assertEquals("+254 700 000 002", text(contact, R.id.phone));
        assertEquals("peter.otieno@plantclinic.example", text(contact, R.id.email));
    }

    /**
     * Opens a new copy screen for the incident, taps its first comment row with a 50 ms tap, and
     * returns the Intent of the expected activity.
     */
    Intent tapLastComment(String key, Class<? extends Activity> expected) {
        IncidentComments_COPY screen = copy(key);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvComments);
        touch(list, list.getChildAt(0), MotionEvent.ACTION_DOWN, 0);
        touch(list, list.getChildAt(0), MotionEvent.ACTION_UP, 50);
        idle();
        return opened(screen, expected);
    }

    /** From the welcome screen, reports a gallery photo of the crop and taps send. */
    /** Taps the preview, chooses the gallery and answers with a photo, as a user would. */
    static void pickGalleryPhoto(IncidentUploader uploader) throws Exception {
        uploader.findViewById(R.id.imagePreview).performClick();
        idle();
        // The chooser is found through the fragment tag it was shown with. Looking it up by tag
        // fails if the preview click has not shown it yet, which is why idle runs first.
        DialogFragment chooser = (DialogFragment) uploader.getFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) chooser.getDialog()).getListView().performItemClick(null, 1, 1); // gallery
        // Answers the pending pick request with a file Uri to a fresh PNG, the way a gallery app
        // returns a chosen image.
        shadowOf(uploader).receiveResult(shadowOf(uploader).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo())));
        waitForPhoto(uploader.findViewById(R.id.imagePreview));
    }

    /**
     * Goes through the report flow with a gallery photo and the given crop, and returns the
     * uploader whether or not the send succeeded.
     */
    static IncidentUploader report(WelcomeActivityGoogle welcome, String crop) throws Exception {
        welcome.findViewById(R.id.incidentButton).performClick();
        IncidentUploader uploader = follow(welcome, IncidentUploader.class);
        pickGalleryPhoto(uploader);
        ((EditText) uploader.findViewById(R.id.crop_name)).setText(crop);
        // Clears what was started while picking the photo, so callers only see what the send
        // button starts.
        shadowOf(uploader).clearNextStartedActivities();
        uploader.findViewById(R.id.sendIncidentButton).performClick();
        idle();
        return uploader;
    }

    /**
     * Holds the press for one second of main-looper time before lifting, which the feed treats as
     * a like.
     */
    void longPress(RecyclerView list, View item) {
        touch(list, item, MotionEvent.ACTION_DOWN, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(list, item, MotionEvent.ACTION_UP, 1000);
        idle();
    }

    /**
     * The time base shared by one gesture. A DOWN at offset 0 resets it, and each later event in
     * the gesture is stamped as this value plus its offset.
     */
    private long gesture;

    /**
     * Builds one touch event at the centre of the row and sends it to the list itself, so the
     * list's own touch handling sees it the way a finger would. For example, a DOWN at 0 sets the
     * base to T, and an UP at 50 is stamped T + 50.
     */
    void touch(RecyclerView list, View item, int action, long at) {
        // Only a DOWN with offset 0 starts a new gesture. The second DOWN of a double tap, at 150,
        // keeps the same base so both taps fall on one timeline.
        if (action == MotionEvent.ACTION_DOWN && at == 0) gesture = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(gesture, gesture + at, action,
                item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f, 0);
        list.dispatchTouchEvent(event);
        // The event is returned to MotionEvent's pool once dispatched.
        event.recycle();
    }

    /**
     * Stores an incident directly under incidents/<pushed key> with type Pest and gallery source,
     * and returns the key. The final value is the negated current time, so a later seed gets a
     * smaller number.
     */
    static String seedIncident(String uid, String name, String crop, String pest, String notes) {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        // push() only makes a new unique key here; the record itself is written by the
        // updateChildren below.
        String key = db.child("incidents").push().getKey();
        db.updateChildren(Collections.<String, Object>singletonMap("incidents/" + key, new Incident(key, uid, name,
                uid + "@mail.example", "gallery", "Pest", null, crop, pest, null, null, notes, "", "", "", now(),
                -System.currentTimeMillis()).toMap()));
        idle();
        return key;
    }

    /**
     * Writes one value at any path through a multi-path update, and a null value deletes that
     * path. The looper then runs before returning.
     */
    static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().updateChildren(Collections.singletonMap(path, value));
        idle();
    }

    /**
     * Opens IncidentComments for an incident key, the extra all three incident screens read.
     */
    static IncidentComments incident(String key) {
        return start(IncidentComments.class, new Intent(RuntimeEnvironment.getApplication(), IncidentComments.class)
                .putExtra("incident-key", key));
    }

    /**
     * Opens IncidentComments_COPY for the key, the same way incident() opens the main screen.
     */
    static IncidentComments_COPY copy(String key) {
        return start(IncidentComments_COPY.class, new Intent(RuntimeEnvironment.getApplication(), IncidentComments_COPY.class)
                .putExtra("incident-key", key));
    }

    /**
     * Adds a comment by a fixed advisor account. Null type and resource make a plain comment,
     * while a type and key make a recommendation that links to a resource.
     */
    static void seedComment(String incident, String comment, String type, String resource) {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        String key = db.child("incident-comments/" + incident).push().getKey();
        db.updateChildren(Collections.<String, Object>singletonMap("incident-comments/" + incident + "/" + key,
                new IncidentComment("google_c-advisor", "Ada Advisor", null, null, incident, "", comment, type, resource,
                        "", "", now(), -System.currentTimeMillis()).toMap()));
        idle();
    }

    /**
     * The same yyyy-MM-dd HH:mm:ss form that the noon test parses back, in the default locale.
     */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /** Scrolls the feed to the newest incident of the user and returns its row. */
    static View itemOf(RecyclerView list, String userName) {
        // Goes from the last adapter position down, so if a user has several incidents, the one
        // with the highest position is returned.
        FirebaseRecyclerAdapter<?, ?> feed = (FirebaseRecyclerAdapter<?, ?>) list.getAdapter();
        for (int i = feed.getItemCount() - 1; i >= 0; i--) {
            if (userName.equals(((Incident) feed.getItem(i)).getUserName())) {
                // The row is scrolled into view and laid out first, because
                // findViewHolderForAdapterPosition only finds holders that are attached.
                list.scrollToPosition(i);
                idle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // A user with no incident in the feed fails the test with this message instead of a null
        // view.
        throw new AssertionError("no incident of " + userName + " in the feed");
    }

    /** Waits until Glide has put a loaded photo in the view. */
    static void waitForPhoto(View view) throws Exception {
        waitFor(() -> {
            // Glide may show the image inside a cross-fade. Layer 1 of the TransitionDrawable is
            // the incoming image, so it is what gets tested.
            Drawable shown = ((ImageView) view).getDrawable();
            if (shown instanceof TransitionDrawable) shown = ((TransitionDrawable) shown).getDrawable(1);
            return shown instanceof GlideBitmapDrawable;
        });
    }

    /**
     * Reads the signed-in user's id, so it changes whenever a test signs in as another user.
     */
    static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Searches the whole window, so any view in the screen is found.
     */
    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Makes a new 16 by 16 RGB PNG temp file on each call with one pixel set. Each photo is a
     * separate file, which the camera test relies on when it moves one away with renameTo.
     */
    static File photo() throws Exception {
        File file = File.createTempFile("photo", ".png");
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0x00ff00);
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * Reads a path once and returns its snapshot, or null if the listener has not fired by the
     * time the looper goes idle. The one-element array lets the anonymous listener hand back the
     * snapshot.
     */
    static DataSnapshot read(String path) {
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return result[0];
    }
}
