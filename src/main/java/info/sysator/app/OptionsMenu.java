/*
 * Screen that shows the options layout with the bottom bar set to its "more" entry.
 */
package info.sysator.app;

import android.os.Bundle;

public class OptionsMenu extends BottomBarMenu {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options_menu);

        setupBottomBarMenu("more");
    }
}
