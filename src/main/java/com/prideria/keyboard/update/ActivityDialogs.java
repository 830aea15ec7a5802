/*
 * An activity that shows one of three input dialogs over the keyboard, chosen in onPostCreate from
 * intent extras: a bookmark editor for the web keyboard, an auto-text dialog (short word to
 * expansion) or a template dialog. The auto-text and template dialogs check for duplicates against
 * parcelable lists passed in the intent. They then submit a local PostRequest through a requester
 * from ServiceRequesterPool, carrying the intent's ResultReceiver, and finish. The bookmark dialog
 * reads and writes its name and URL in the default SharedPreferences. In help mode it plays a
 * timed typing demo and closes itself. When the activity is destroyed, the keyboard is resumed
 * with the help and web flags.
 */
package com.prideria.keyboard.update;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.prideria.keyboard.R;
import lib.keyboard.core.controller.KeyboardController;
import com.prideria.keyboard.model.Shortcut;
import com.prideria.keyboard.model.Translation;
import com.prideria.keyboard.model.WordEntry;
import app.request.ServiceRequesterPool;
import app.request.model.PostRequest;

import java.util.ArrayList;

public class ActivityDialogs extends Activity {

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// This must come before setContentView, which the bookmark dialog calls later from
	// onPostCreate.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	
}
	@Override
protected void onDestroy() {
	super.onDestroy();
	// This runs on every exit path, including the finish calls after a submit, and passes the help
	// and web flags read from the intent.
	KeyboardController.getInstance().resumeKeyboard(1000, isHelpShowing(), isWebKeyboardDialog());
}

	@Override
protected void onPostCreate(Bundle savedInstanceState) {
	super.onPostCreate(savedInstanceState);
	// The bookmark flag takes priority over isAutoText; with neither extra set, the template
	// dialog is shown.
	if (isWebKeyboardDialog())
		showBookmarkDialog();
	else if(getIntent().getBooleanExtra("isAutoText", false))
		showAddAutoTextDialog();
	else
		showAddTemplateDialog();
}

/**
 * Closing the dialog by any means ends the activity, so the transparent host window does not stay
 * behind.
 */
public void attachDismissListener(AlertDialog dialog) {
	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			finish();
		}
	});
}

@Override
public void onAttachedToWindow() {
	super.onAttachedToWindow();
	Window window = this.getWindow();
	// In help mode the soft keyboard is forced visible; otherwise the window resizes around it.
	window.setSoftInputMode(isHelpShowing() ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE :
			WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
	
	WindowManager.LayoutParams windowAttributes = window.getAttributes();
	// The assignment replaces every other window flag with only FLAG_NOT_TOUCH_MODAL, which lets
	// touches outside the window reach the windows behind it.
	windowAttributes.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
// The window is stretched to the full display width.
windowAttributes.width = getResources().getDisplayMetrics().widthPixels;
window.setAttributes(windowAttributes);

}
private void showAddTemplateDialog() {
	
	AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDialogs.this);
	View dialog = getLayoutInflater().inflate(R.layout.dialog_add_template, null);
	final EditText te = dialog.findViewById(R.id.dialog_command_edittext);
	
	builder.setTitle(R.string.add_auto_text_dialog_title);
	builder.setView(dialog);
	builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String value = te.getText().toString();
			if (TextUtils.isEmpty(value))
				Toast.makeText(ActivityDialogs.this, "Please , Enter the template", Toast.LENGTH_SHORT).show();
			else if(hasDuplicateTemplate(value))
				Toast.makeText(ActivityDialogs.this, "Duplicate Template , Enter the valid template", Toast.LENGTH_SHORT).show();
			else {
				ContentValues cv = new ContentValues();
				cv.put("text", value.trim());
				// Both timestamps share one clock reading, so a new template starts with its
				// created time equal to its updated time.
				long ts= System.currentTimeMillis();
				cv.put("updated_timestamp", ts);
				cv.put("created_timestamp", ts);
				ResultReceiver receiver = ActivityDialogs.this.getIntent().getParcelableExtra("extra_receiver");
				PostRequest.PostRequestBuilder requestBuilder= new PostRequest.PostRequestBuilder();
				requestBuilder.setRequiresNetwork(false);
				requestBuilder.setValues(cv);
				requestBuilder.setResultReceiver(receiver);
                PostRequest request =requestBuilder.build();
                // The request is local (it needs no network) and goes to requester index 3; the
                // auto-text dialog uses index 1. The result reaches the receiver from the
                // launching intent.
                ServiceRequesterPool.getInstance(ActivityDialogs.this).getRequester(3).submit(request);
				ActivityDialogs.this.finish();
			}
		}
	});

	AlertDialog d = builder.create();
	attachDismissListener(d);
	d.show();
}
private void showAddAutoTextDialog() {
	
	AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDialogs.this);
	View dialog = getLayoutInflater().inflate(R.layout.dialog_add_autotext, null);
	final EditText autoKey = dialog.findViewById(R.id.auto_text_key);
	final EditText autoValue= dialog.findViewById(R.id.auto_text_value);
	
	builder.setTitle(R.string.add_auto_text_dialog_title);
	builder.setView(dialog);
	builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Editable key = autoKey.getText();
			Editable value= autoValue.getText();
			// Emptiness is checked on the raw text, then the trimmed key must hold no space: "brb"
			// passes and "b r b" is refused.
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
				Toast.makeText(ActivityDialogs.this, R.string.invalid_data_text, Toast.LENGTH_SHORT).show();
			else if(key.toString().trim().contains(" "))
					Toast.makeText(ActivityDialogs.this, R.string.remove_space_text, Toast.LENGTH_SHORT).show();
			else {
				String autoKeyValue = key.toString().trim();
				String autoExpandValue = value.toString().trim();
				// On a duplicate key both fields are cleared and nothing is submitted.
				if (hasDuplicateAutoText(autoKeyValue)) {
					Toast.makeText(ActivityDialogs.this, R.string.enter_duplicate_value, Toast.LENGTH_SHORT).show();
					autoKey.setText("");
					autoValue.setText("");
					return;
				}
				ContentValues cv = new ContentValues();
				cv.put("short_word", autoKeyValue);
				cv.put("expand_words", autoExpandValue);
				long ts= System.currentTimeMillis();
				cv.put("updated_timestamp", ts);
				cv.put("created_timestamp", ts);
				ResultReceiver receiver = ActivityDialogs.this.getIntent().getParcelableExtra("extra_receiver");
				PostRequest.PostRequestBuilder requestBuilder= new PostRequest.PostRequestBuilder();
				requestBuilder.setRequiresNetwork(false);
				requestBuilder.setValues(cv);
				requestBuilder.setResultReceiver(receiver);
                PostRequest request =requestBuilder.build();
                ServiceRequesterPool.getInstance(ActivityDialogs.this).getRequester(1).submit(request);
				ActivityDialogs.this.finish();
			}
		}
	});

	AlertDialog d = builder.create();
	attachDismissListener(d);
	d.show();
}
public boolean hasDuplicateAutoText(String key) {
	// Both lists must be in the intent, since getParcelableArrayListExtra gives null for a missing
	// extra and the loop cannot iterate null. The key is matched against user auto-text sources
	// first, then against command keys.
	ArrayList<Parcelable> autoTextList = getIntent().getParcelableArrayListExtra("extra_user_auto_text");
	for (Parcelable p : autoTextList) {
		Translation autoText = (Translation) p;
		if(autoText.getSource().equals(key))
			return true;
	}
	autoTextList = getIntent().getParcelableArrayListExtra("extra_auto_text_commands");
	for (Parcelable p : autoTextList) {
		WordEntry autoText = (WordEntry) p;
		if(autoText.getKey().equals(key))
			return true;
	}
	return false;
}

public boolean hasDuplicateTemplate(String text) {
	// The trimmed text is compared with each shortcut name, case-sensitively.
	String template = text.trim();
	ArrayList<Parcelable> templates = getIntent().getParcelableArrayListExtra("extra_templates");
	for (Parcelable p : templates) {
		Shortcut shortcut = (Shortcut)p;
		if(shortcut.getName().equals(template))
			return true;
	}
	return false;
}

private boolean isWebKeyboardDialog() {
	return getIntent().getBooleanExtra(getString(R.string.is_web_keyboard_dialog_activity), false);
}

private void showBookmarkDialog() {
	int helpPage = KeyboardController.getInstance().getHelpPage();
	// In help mode the activity is finished unless the help page is 11.
	if (helpPage != 11 && isHelpShowing()) {
		finish();
		return;
	}
	setContentView(R.layout.dialog_add_bookmark);
	// The int key code, which defaults to 0, becomes a preference key whose value is the bookmark
	// name, and the name in turn keys the URL: code 5 gives pref "5" = "news", then pref "news" =
	// the URL.
	String urlCode = "" + getIntent().getIntExtra(getString(R.string.key_code), 0);
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	final String name = prefs.getString(urlCode, null);
	final String prevUrl = prefs.getString(name, null);
	final EditText bookmarkName = findViewById(R.id.dialog_bookmark_name);
	final EditText bookmarkUrl = findViewById(R.id.dialog_bookmark_url);
	// In help mode the activity closes itself after 6000 ms, whatever the user does.
	if (isHelpShowing())
		bookmarkName.postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}

		}, 6000);
	bookmarkName.setText(TextUtils.isEmpty(name) ? "" : name);
	// With no saved URL the field starts at the web_auto_url default.
	bookmarkUrl.setText(TextUtils.isEmpty(prevUrl) ? getString(R.string.web_auto_url) : prevUrl);
	// The cursor goes after the fourth character, or to the end of a shorter address.
	bookmarkUrl.setSelection(Math.min(4, bookmarkUrl.length()));
	Button positiveBtn = findViewById(R.id.dialog_btn_positive);
	positiveBtn.setText(R.string.add);
	// Does nothing outside help mode; in help mode the demo starts after 2000 ms.
	scheduleHelpTyping(bookmarkName, bookmarkUrl, urlCode, name, prefs, positiveBtn);
	positiveBtn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			saveBookmark(bookmarkName, bookmarkUrl, name, urlCode, prefs);
		}

	});
	findViewById(R.id.dialog_btn_negative).setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	});
}

private boolean isHelpShowing() {
	return getIntent().getBooleanExtra(getString(R.string.is_help_showing), false);
}
private void scheduleHelpTyping(final EditText name, final EditText url, final String urlCode, final String prevName, final SharedPreferences prefs, final View positiveBtn) {
	if(!isHelpShowing())
		return;
	// The steps chain: HelpTypingAnimation fills the name, UrlPasteStep fills the URL 1000 ms
	// later, and ClickPositiveStep clicks add 2000 ms after that. The demo therefore saves at
	// about 5000 ms, before the 6000 ms close.
	name.postDelayed(new HelpTypingAnimation(this, name, url, positiveBtn), 2000);
}
private void saveBookmark(final EditText bookmarkName, final EditText bookmarkUrl, final String name, final String urlCode, final SharedPreferences prefs) {
	String bName = bookmarkName.getText().toString();
	String bUrl = bookmarkUrl.getText().toString();
	if (TextUtils.isEmpty(bName) || TextUtils.isEmpty(bUrl))
		Toast.makeText(ActivityDialogs.this, "Please , Enter the Text", Toast.LENGTH_SHORT).show();
	else {
		SharedPreferences.Editor editor = prefs.edit();
		// For a new or changed name, the old name's entry is removed and the code key is pointed
		// at the new name; renaming "news" to "daily" removes "news" and sets code to "daily". The
		// URL is always written under the current name.
		if(TextUtils.isEmpty(name) || !name.equals(bName))
		editor.remove(name).putString(urlCode, bName);
		editor.putString(bName, bUrl);
		// commit writes synchronously, before the activity finishes and the keyboard resumes.
		editor.commit();
		finish();
		// Resumes with the help flag false and the web flag true; onDestroy resumes the keyboard
		// again when the activity is torn down.
		KeyboardController.getInstance().resumeKeyboard(1000, false, true);
	}

}
}
