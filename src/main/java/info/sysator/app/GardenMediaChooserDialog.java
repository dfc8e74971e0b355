package info.sysator.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks where a garden photo comes from: camera (0) or gallery (1). The hosting activity gets the
 * choice through OnGardenMediaChoiceSubmitListener.
 */
public class GardenMediaChooserDialog extends DialogFragment {

    public interface OnGardenMediaChoiceSubmitListener {
        void onGardenMediaChoiceSubmit(int choice);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The item index is the choice: 0 camera, 1 gallery.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Add a photo from")
                .setItems(new String[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit(which);
                    }
                })
                .create();
    }

    protected void submit(int choice) {
        ((OnGardenMediaChoiceSubmitListener) getActivity()).onGardenMediaChoiceSubmit(choice);
    }
}
