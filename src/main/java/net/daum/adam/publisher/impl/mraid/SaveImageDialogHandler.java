/*
 * Shows a dialog that previews an image being downloaded and lets the user save it, and receives
 * the download's results as Handler messages. The constructor shows the dialog in its progress
 * state with the positive button disabled. A message with what 1 reports a failure, and one with
 * what 2 carries the Bitmap. handleMessage turns each into a state for updateDialogState() and
 * hooks the matching click listener on the positive button. The listener classes read and update
 * the package-visible fields, and the controller is held weakly.
 */
package net.daum.adam.publisher.impl.mraid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class SaveImageDialogHandler extends Handler {

    String completeMessage;
    /**
     * Retries clicked so far, raised by RetryClickListener. A failure offers another retry only
     * while this is below 5, so once the first fetch and five retries have failed, the dialog
     * gives up.
     */
    int retryCount;

    final AlertDialog dialog;
    /**
     * Weak, so this handler does not keep the controller alive; each reader must handle a cleared
     * reference.
     */
    final WeakReference controllerRef;
    final  Context context;
    /**
     * Frame the dialog places around imageView; it can only be found after show().
     */
    private FrameLayout imageContainer;
    private final ImageView imageView;
    private final Button positiveButton;
    private String failureMessage;
    private String progressMessage;
    private String cancelMessage;
    private String dialogTitle;
    private String saveButtonLabel;
    private String cancelButtonLabel;
    private String retryButtonLabel;

    /**
     * Throws NullPointerException for a null controller or for a controller without a Context.
     */
    public SaveImageDialogHandler(MraidController mraidController, Bundle bundle) {
        // Built-in texts. Any non-null Bundle string stored under the field's own name replaces
        // the matching text, as below.
        completeMessage = "\uC800\uC7A5\uC774 \uC644\uB8CC\uB418\uC5C8\uC2B5\uB2C8\uB2E4.";
        failureMessage = "\uC774\uBBF8\uC9C0 \uB85C\uB4DC\uC5D0 \uC2E4\uD328\uD588\uC2B5\uB2C8\uB2E4.\n\uB2E4\uC2DC \uC2DC\uB3C4\uD558\uC2DC\uACA0\uC2B5\uB2C8\uAE4C?";
        progressMessage = "\uC774\uBBF8\uC9C0\uB97C \uB0B4\uB824\uBC1B\uB294 \uC911\uC785\uB2C8\uB2E4.\n\uC7A0\uC2DC\uB9CC \uAE30\uB2E4\uB824\uC8FC\uC138\uC694.";
        cancelMessage = "\uC774\uBBF8\uC9C0\uB97C \uB0B4\uB824\uBC1B\uC744 \uC218 \uC5C6\uC2B5\uB2C8\uB2E4.";
        dialogTitle = "\uC774\uBBF8\uC9C0 \uC800\uC7A5\uD558\uAE30";
        saveButtonLabel = "\uC800\uC7A5\uD558\uAE30";
        cancelButtonLabel = "\uCDE8\uC18C";
        retryButtonLabel = "\uB2E4\uC2DC\uBC1B\uAE30";
        retryCount = 0;
        if(mraidController == null)
            throw new NullPointerException("MraidViewController cannot be null");
        controllerRef = new WeakReference(mraidController);
        // The parameter still holds the controller, so the reference cannot be cleared yet.
        context = ((MraidController) controllerRef.get()).getContext();
        if(context == null)
            throw new NullPointerException("Context cannot be null");
        if(bundle != null) {
            if(bundle.getString("completeMessage") != null)
                completeMessage = bundle.getString("completeMessage");
            if(bundle.getString("failureMessage") != null)
                failureMessage = bundle.getString("failureMessage");
            if(bundle.getString("progressMessage") != null)
                progressMessage = bundle.getString("progressMessage");
            if(bundle.getString("cancelMessage") != null)
                cancelMessage = bundle.getString("cancelMessage");
            if(bundle.getString("dialogTitle") != null)
                dialogTitle = bundle.getString("dialogTitle");
            if(bundle.getString("saveButtonLabel") != null)
                saveButtonLabel = bundle.getString("saveButtonLabel");
            if(bundle.getString("cancelButtonLabel") != null)
                cancelButtonLabel = bundle.getString("cancelButtonLabel");
            if(bundle.getString("retryButtonLabel") != null)
                retryButtonLabel = bundle.getString("retryButtonLabel");
        }
        imageView = new ImageView(context);
        // show() creates the dialog, so getButton() below can only return the positive button
        // after this call. The positive button gets no listener here; one is set on the button
        // itself once a result arrives.
        dialog = (new android.app.AlertDialog.Builder(context))
                .setIcon(android.R.drawable.stat_sys_download).setTitle(dialogTitle).setMessage(progressMessage).setView(imageView).setCancelable(true).
                        setOnCancelListener(new DialogCancelListener(this)).setPositiveButton(saveButtonLabel, null)
                .setNegativeButton(cancelButtonLabel, new DialogNegativeListener(this)).show();
        imageContainer = (FrameLayout) imageView.getParent();
        positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Stays disabled until a bitmap arrives or a failure offers a retry.
        positiveButton.setEnabled(false);
    }

    /**
     * States: 0 is progress, -1 is failed with a retry offered, -2 is gave up, and 1 is image
     * loaded and ready to save. The positive button is disabled first, so only -1 and 1 enable it;
     * any other value leaves the icon and message unchanged with the button disabled. Does nothing
     * once the dialog is no longer showing.
     */
    final void updateDialogState(int state) {
        if(dialog == null || !dialog.isShowing())
            return;
        positiveButton.setEnabled(false);
        switch(state) {
        default:
            break;

        case 0:
            dialog.setIcon(android.R.drawable.stat_sys_download);
            dialog.setMessage(progressMessage);
            positiveButton.setText(saveButtonLabel);
            break;

        case -1:
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setMessage(failureMessage);
            positiveButton.setEnabled(true);
            positiveButton.setText(retryButtonLabel);
            break;

        case -2:
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setMessage(cancelMessage);
            break;

        case 1:
            dialog.setIcon(android.R.drawable.ic_menu_gallery);
            // Clearing the message leaves the image as the dialog's content.
            dialog.setMessage(null);
            positiveButton.setEnabled(true);
            break;
        }
    }

    /**
     * Drops the message if it has no data, if the controller has been collected, or if the dialog
     * is already closed. The uri from the data is kept for a retry.
     */
    public final void handleMessage(Message msg) {
        MraidController controller = (MraidController) controllerRef.get();
        if(msg.getData() == null || controller == null || context == null)
            return;
        String uri = msg.getData().getString("uri");
        if (!dialog.isShowing()) {
            return;
        }
        switch (msg.what) {
        case 1:
            if (dialog.isShowing())
                if (retryCount < 5) {
                    updateDialogState(-1);
                    // The new listener replaces the previous one and retries this uri.
                    positiveButton.setOnClickListener(new RetryClickListener(this, uri));
                } else {
                    updateDialogState(-2);
                }
            break;

        case 2:
            // A what 2 message without a Bitmap is ignored.
            if (msg.obj instanceof Bitmap) {
                updateDialogState(1);
                Bitmap bitmap = (Bitmap) msg.obj;
                imageView.setImageBitmap(bitmap);
                // Lets the ImageView resize to keep the bitmap's aspect ratio.
                imageView.setAdjustViewBounds(true);
                try {
                    // Climbs two levels up from the frame and hides that ancestor's second child,
                    // if there is one; a NullPointerException on the way is ignored.
                    ViewGroup ancestor = (ViewGroup) imageContainer.getParent();
                    if(ancestor != null) {
                        ancestor = (ViewGroup) ancestor.getParent();
                        if((ancestor != null) && (ancestor.getChildAt(1) != null))
                            ancestor.getChildAt(1).setVisibility(View.GONE);
                    }
                } catch(NullPointerException e) {
                }
                imageView.postInvalidate();
                // From now on, the positive button saves this bitmap.
                positiveButton.setOnClickListener(new SaveImageClickListener(this, bitmap));
            }
            break;

        default:
            break;
        }
    }
}
