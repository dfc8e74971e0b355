package info.sysator.app;

import android.os.Bundle;

public class AboutActivity extends BottomBarMenu {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first, because setupBottomBarMenu finds the bar's buttons by
        // id.
        setContentView(R.layout.activity_about);

        // Set the bottom bar menu layout
        setupBottomBarMenu("about");
    }

    @Override
    public void onBackPressed() {
        // to avoid the user going to the back page
        // we don't do anything here. once they go back to main page
        // its no more our responsibility.
    }
}
