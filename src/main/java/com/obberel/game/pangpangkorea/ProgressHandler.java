/*
 * Turns request status messages into dialog changes on the frame: -2 creates and shows a spinner,
 * 0 or -1 dismiss it, stop the request thread and call the frame's done or failed hook.
 */
package com.obberel.game.pangpangkorea;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {

    final BaseFrame frame;

    ProgressHandler(BaseFrame frame) {
        super();
        this.frame = frame;
    }

    @Override
    public final void handleMessage(Message msg) {

    	if (msg.what == -2) {
    		// The dialog is stored on the shared app object so a later 0 or -1 message dismisses
    		// the same instance; those branches need -2 to have come first.
    		frame.app.progressDialog = new ProgressDialog(frame);            	 	
        	frame.app.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	// The message text depends on requestKind: 0 is uploading, otherwise loading.
        	frame.app.progressDialog.setMessage(frame.getString(frame.app.requestKind == 0? R.string.textMsgUploading : R.string.textMsgLoading));
        	frame.app.progressDialog.show();            		
        } else if (msg.what == 0) {
            frame.app.progressDialog.dismiss();
            frame.app.stopRequestThread();
            frame.onRequestDone();
        } else if (msg.what == -1) { 
        	frame.app.progressDialog.dismiss();
        	frame.app.stopRequestThread();
        	frame.onRequestFailed();
        }
    }
}
