package net.daum.adam.publisher.impl.mraid;

import android.content.DialogInterface;

final class DialogNegativeListener implements
		android.content.DialogInterface.OnClickListener {

	final SaveImageDialogHandler owner;

	DialogNegativeListener(SaveImageDialogHandler saveimagedialoghandler) {
		owner = saveimagedialoghandler;
	}

	/**
	 * Cancelling, rather than just dismissing, routes through DialogCancelListener so the close
	 * callback fires.
	 */
	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.cancel();
	}
}
