/*
 * Wraps an AlertDialog.Builder in a DialogFragment: callers set title, message and buttons on the
 * builder, plus optional window attributes and an input-method focus flag. They then show the
 * fragment, and onCreateDialog builds the dialog from that stored state. The builder exists only
 * in the instance field and is never saved, so a fragment rebuilt without it dismisses itself at
 * once.
 */
package com.prideria.keyboard.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class AlertDialogFragment extends DialogFragment {
	private AlertDialog.Builder builder;
	private WindowManager.LayoutParams windowParams;
	private boolean altFocusable;

	private void initBuilder(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public static AlertDialogFragment newInstance(Context context) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		fragment.initBuilder(context);
		return fragment;
	}

	/**
	 * Like the other builder setters, this needs the builder to exist first, through newInstance
	 * or setBuilder.
	 */
	public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(textId, listener);
	}
	
	public void setWindowParams(WindowManager.LayoutParams lp) {
		windowParams = lp;
	}

    public void setBuilder(AlertDialog.Builder builder) {
        this.builder = builder;
    }

	/**
	 * A zero id skips that part, so setTitleAndMessage(0, msgId) sets only the message.
	 */
	public void setTitleAndMessage (int titleId, int msgId) {
		if (titleId != 0) {
			builder.setTitle(titleId);
		}
		if (msgId != 0) {
			builder.setMessage(msgId);
		}
	}

	public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(textId, listener);
	}
	
	public void setAltFocusable(boolean altFocusable) {
		this.altFocusable = altFocusable;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Made again by the system (after a rotation) without its builder: the dialog closes.
		if (builder == null) {
			dismiss();
			// Returns a plain dialog from the superclass so the method still has a result while
			// the dismissal goes through.
			return super.onCreateDialog(savedInstanceState);
		}
        Dialog dialog = builder.create();
		Window window = dialog.getWindow();
		if (windowParams != null) {
			// Replaces the window's attributes wholesale with the caller's parameters, including
			// the token and window type.
			window.setAttributes(windowParams);
		}
		if (altFocusable) {
			// FLAG_ALT_FOCUSABLE_IM reverses how the window's focusability decides its interaction
			// with the input method.
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		return dialog;
	}
}
