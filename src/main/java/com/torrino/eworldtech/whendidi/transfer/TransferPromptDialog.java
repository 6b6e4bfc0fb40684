/*
 * Shows a confirm dialog whose positive button hands the transfer to the hosting activity through
 * TransferListener; the cancel button has no listener, so it only closes the dialog.
 */
package com.torrino.eworldtech.whendidi.transfer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.torrino.eworldtech.whendidi.R;

/**
 * Asks whether to copy the Lite app's data into this app.
 */
public class TransferPromptDialog extends DialogFragment {

	/** Implemented by the hosting activity. */
	public interface TransferListener {
		void performTransfer();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.transfer_title)
				.setMessage(R.string.transfer_text)
				.setPositiveButton(R.string.transfer_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((TransferListener) getActivity()).performTransfer();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
