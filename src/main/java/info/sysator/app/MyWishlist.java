/*
 * Screen that shows the wishlist layout with the bottom bar set to "wishlist".
 */
package info.sysator.app;

import android.os.Bundle;

public class MyWishlist extends BottomBarMenu {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wishlist);

        setupBottomBarMenu("wishlist");
    }

    /**
     * Back presses are ignored here.
     */
    @Override
    public void onBackPressed() {
    }
}
