/*
 * Shows a message in a dialog titled with the app icon and name and closed by a single OK button.
 */
package com.caltedor.xxetxy.utilities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.caltedor.xxetxy.R;

/**
 * AlertDialog with only an ok button as a Fragment.
 */
public class AlertDialogFragment extends DialogFragment {

	/**
	 * The message is kept in the arguments bundle so it is still there when the system recreates
	 * the fragment.
	 */
	public static AlertDialogFragment newInstance(String alert) {
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString("alert", alert);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String alert = getArguments().getString("alert");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.icon)
				.setTitle(getString(R.string.app_name))
				.setMessage(alert)
				.setPositiveButton(getString(android.R.string.ok), null);
		return builder.create();
	}
}
