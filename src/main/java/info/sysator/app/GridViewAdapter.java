package info.sysator.app;

/**
 * The type of GardenPhotos' grid adapter field, which it declares and never uses: the photo grid
 * is filled by a FirebaseListAdapter.
 */
public class GridViewAdapter {
}
