package gardetix.com.windmap.views.presenter;

import android.view.View;
import android.view.ViewGroup;

/**
 * A control strip shown by ControlsLayPresenter in its parent; it hears the map page's status
 * through its OnStatusUpdate.
 */
public abstract class SupCtrlPresenter {
    final ViewGroup parent;
    OnStatusUpdate onStatusUpdate;

    public SupCtrlPresenter(ControlsLayPresenter controlsLayPresenter, ViewGroup parent) {
        this.parent = parent;
        controlsLayPresenter.add(this);
    }

    public abstract View getView();

    public void setOnStatusUpdate(OnStatusUpdate onStatusUpdate) {
        this.onStatusUpdate = onStatusUpdate;
    }

    public interface OnStatusUpdate {
        void onUpdate(String title);
    }
}
