/*
 * Makes the cancel button cancel the dialog, so it goes through DialogCancelListener just like a
 * back press.
 */
package net.daum.adam.publisher.impl.mraid;

import android.content.DialogInterface;

final class DialogNegativeListener implements
		android.content.DialogInterface.OnClickListener {

	final SaveImageDialogHandler owner;

	DialogNegativeListener(SaveImageDialogHandler owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
