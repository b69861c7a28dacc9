/*
 * Dismisses whichever dialog was clicked, for any button, so it works as a plain close handler.
 */
package com.ellano.stylist.listener;

import android.content.DialogInterface;

public class AlertDialogListener implements android.content.DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
