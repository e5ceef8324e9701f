/*
 * Builds a dialog listing storm names with an OK button; show displays it.
 */
package gardetix.com.windmap.views.dialogs;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import gardetix.com.windmap.Api.response.Storm;
import gardetix.com.windmap.MainActivity;
import gardetix.com.windmap.R;

/**
 * Lists the current storms by name.
 */
public class StormsDialog {
    private final AlertDialog.Builder builder;

    public StormsDialog(MainActivity activity, ArrayList<Storm> storms) {
        // The names keep the list's order.
        String[] names = new String[storms.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = storms.get(i).getName();
        }
        // With no item listener, tapping a name just closes the dialog.
        builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.main_storms)
                .setItems(names, null)
                .setPositiveButton(R.string.ok, null);
    }

    public void show() {
        builder.show();
    }
}
