package net.daum.adam.publisher.impl.mraid;

import android.content.DialogInterface;

final class DialogCancelListener implements
		android.content.DialogInterface.OnCancelListener {

	final SaveImageDialogHandler owner;

	DialogCancelListener(SaveImageDialogHandler saveimagedialoghandler) {
		owner = saveimagedialoghandler;
	}

	/**
	 * The ad's close listener is notified only while the controller is still reachable and its
	 * state is active.
	 */
	public final void onCancel(DialogInterface dialoginterface) {
		MraidController mraidcontroller = (MraidController) owner.controllerRef
				.get();
		if (mraidcontroller != null && mraidcontroller.getState().isActive() && mraidcontroller.getAdView().getCloseListener() != null) {
	            mraidcontroller.getAdView().getCloseListener().onClose();
		}
	}
}
