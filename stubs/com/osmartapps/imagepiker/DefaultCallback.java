// Stands in for the image picker library's DefaultCallback (not served): the results of
// EasyImage.handleActivityResult.
package com.osmartapps.imagepiker;

import java.io.File;
import java.util.List;

public abstract class DefaultCallback {
    public abstract void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type);

    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
