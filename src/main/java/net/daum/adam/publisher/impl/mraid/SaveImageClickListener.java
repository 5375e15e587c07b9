/*
 * Saves the loaded bitmap to the device's image store and shows the completion toast only when
 * insertImage returns a location. It cancels the dialog either way, which also triggers
 * DialogCancelListener.
 */
package net.daum.adam.publisher.impl.mraid;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

final class SaveImageClickListener implements View.OnClickListener {

    final Bitmap bitmap;
    final SaveImageDialogHandler owner;

    SaveImageClickListener(SaveImageDialogHandler owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    public final void onClick(View view) {
        if(MediaStore.Images.Media.insertImage(owner.context.getContentResolver(), bitmap, null, null) != null)
            Toast.makeText(owner.context, owner.completeMessage, Toast.LENGTH_SHORT).show();
        owner.dialog.cancel();
    }
}
