/*
 * Shows the keyboard setup dialog built by KeyboardSetupChecker over an empty full-screen layout,
 * opening it through the managed showDialog with id 0. The back key is ignored, so it cannot close
 * the activity.
 */
package com.prideria.keyboard.update;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class InstallerActivity extends Activity {

	@Override
	public void onBackPressed() {
		
	}
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout contentView = new LinearLayout(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(contentView, layoutParams);
		showDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		return com.prideria.keyboard.update.setup.KeyboardSetupChecker.createSetupDialog(this);
	}
}
