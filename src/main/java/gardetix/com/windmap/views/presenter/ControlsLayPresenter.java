package gardetix.com.windmap.views.presenter;

import java.util.ArrayList;

/**
 * Holds the control strips: shows them in their parents and passes the map page's status on.
 */
public class ControlsLayPresenter {
    private final ArrayList<SupCtrlPresenter> presenters = new ArrayList<>();

    void add(SupCtrlPresenter presenter) {
        presenters.add(presenter);
    }

    public void show() {
        for (SupCtrlPresenter p : presenters) {
            p.parent.addView(p.getView());
        }
    }

    public void updateStatus(String title) {
        for (SupCtrlPresenter p : presenters) {
            if (p.onStatusUpdate != null) {
                p.onStatusUpdate.onUpdate(title);
            }
        }
    }
}
