/*
 * Runs whenever the save-image dialog is cancelled, including by back press, the cancel button or
 * after saving. It calls the ad view's close listener only if the controller is still reachable,
 * active and has one.
 */
package net.daum.adam.publisher.impl.mraid;

import android.content.DialogInterface;

final class DialogCancelListener implements
		android.content.DialogInterface.OnCancelListener {

	final SaveImageDialogHandler owner;

	DialogCancelListener(SaveImageDialogHandler owner) {
		this.owner = owner;
	}

	public final void onCancel(DialogInterface dialog) {
		MraidController controller = (MraidController) owner.controllerRef
				.get();
		if (controller != null && controller.getState().isActive() && controller.getAdView().getCloseListener() != null) {
	            controller.getAdView().getCloseListener().onClose();
		}
	}
}
