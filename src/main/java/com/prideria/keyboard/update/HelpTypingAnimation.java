package com.prideria.keyboard.update;

import android.view.View;
import android.widget.EditText;

// Fills in a sample bookmark step by step while the help is showing.
class HelpTypingAnimation implements Runnable {
	final EditText nameField, urlField;
	final View button;
	/**
	 * The activity argument is not kept; only the views are.
	 */
	HelpTypingAnimation(ActivityDialogs activityDialogs, EditText name, EditText url, View btn){
		this.nameField= name;
		this.urlField= url;
		this.button=btn;
	}
	@Override
	public void run() {
		nameField.requestFocus();
		nameField.setText("google");
		urlField.clearFocus();
		urlField.requestFocus();
		// The URL step runs 1 s after the name is filled in.
		urlField.postDelayed(new UrlPasteStep(this), 1000L);
	}
	
}
