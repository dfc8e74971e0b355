package info.sysator.app;

/**
 * Asks where an incident photo comes from: camera (0) or gallery (1). The hosting activity gets
 * the choice through OnIncidentMediaChoiceSubmitListener.
 */
public class IncidentMediaChooserDialog extends GardenMediaChooserDialog {

    public interface OnIncidentMediaChoiceSubmitListener {
        void onIncidentMediaChoiceSubmit(int choice);
    }

    @Override
    protected void submit(int choice) {
        ((OnIncidentMediaChoiceSubmitListener) getActivity()).onIncidentMediaChoiceSubmit(choice);
    }
}
