/*
 * Keyboard settings dialog built on the platform AlertDialog. onCreate loads the preferences and
 * keys, then walks the layout, setting each check box from its stored value and registering
 * listeners. Changing a box writes its preference at once and notifies the application. Clicking a
 * label toggles its box, which leads to the same write. Other text views open the input method
 * picker, the dictionary settings or the keyboard settings and then close the dialog.
 */
package com.prideria.keyboard.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ime.core.service.EditorWrapper;

import com.prideria.keyboard.R;
import com.prideria.keyboard.app.FlinkApplication;

public class SettingsDialog extends AlertDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private EditorWrapper keyboard;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private String soundKey;
	private String swipeKey;
	private String vibrationKey;

	/**
	 * The EditorWrapper serves both as the dialog's context and as the source of resources and
	 * settings screens.
	 */
	public SettingsDialog(EditorWrapper wrapper) {
		super(wrapper);
		keyboard = wrapper;
	}

	/**
	 * Recurses only into RelativeLayout, ScrollView and LinearLayout, so other container types are
	 * skipped with their children.
	 */
	private void bindCheckBoxes(ViewGroup root) {
		int childCount = root.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = root.getChildAt(i);
			// CheckBox is a TextView subclass, so this test must come first or check boxes would
			// get the click listener instead.
			if (child instanceof CheckBox) {
				CheckBox box = (CheckBox) child;
				boolean status;
				switch (child.getId()) {
					case R.id.check_sound:
						status = prefs.getBoolean(soundKey, keyboard.getResources().getBoolean(R.bool.settings_default_sound_on));
						box.setChecked(status);
						System.out.println("Sound : " + status);
						break;
					case R.id.check_swipe:
						status = prefs.getBoolean(swipeKey, keyboard.getResources().getBoolean(R.bool.settings_default_swype_status));
						box.setChecked(status);
						System.out.println("Swipe : " + status);
						break;
					case R.id.check_vibration:
						int defaultValue = keyboard.getResources().getInteger(R.integer.settings_default_int_vibrate_on_key_press_duration);
						// Vibration is stored as a duration; the box is checked whenever the
						// stored value differs from vibration_none.
						status = prefs.getInt(vibrationKey, defaultValue) != keyboard.getResources().getInteger(R.integer.vibration_none);
						box.setChecked(status);
						System.out.println("Vibration : " + status);
						break;
					default:
						//EMPTY
						break;
				}
				// Added after setChecked, so loading the stored values does not write them back.
				box.setOnCheckedChangeListener(this);
			}
			else if (child instanceof TextView) {
				child.setOnClickListener(this);
			}
			else if (child instanceof RelativeLayout || child instanceof ScrollView || child instanceof LinearLayout) {
				bindCheckBoxes((ViewGroup) child);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String key = null;
		Resources res = keyboard.getResources();
		switch (buttonView.getId()) {
		case R.id.check_sound:
			key = soundKey;
			editor.putBoolean(key, isChecked);
			break;
		case R.id.check_swipe:
			key = swipeKey;
			// Turning swipe on or off also writes the same value to the dont-show-again key.
			editor.putBoolean(key, isChecked).putBoolean(keyboard.getString(R.string.settings_key_dont_show_again), isChecked);
			break;
		case R.id.check_vibration:
			key = vibrationKey;
			// Checked maps to vibration_light and unchecked to vibration_none, matching how the
			// value is read in bindCheckBoxes.
			editor.putInt(key, res.getInteger(isChecked ? R.integer.vibration_light : R.integer.vibration_none));
		}
		// Synchronous commit before the notification, so the application sees the new value.
		editor.commit();
		FlinkApplication.getInstance().onPreferenceChanged(prefs, key);
	}

	@Override
	public void onClick(View view) {
		// The cast holds because bindCheckBoxes gives this listener only to TextViews.
		System.out.println("DialogSetting.setListeners() TextView text: " + ((TextView) view).getText().toString());

		switch (view.getId()) {
			case R.id.text_vibration:
				((CheckBox) findViewById(R.id.check_vibration)).toggle();
				break;
			case R.id.text_swipe:
				((CheckBox) findViewById(R.id.check_swipe)).toggle();
				break;
		
			case R.id.text_sound:
				((CheckBox) findViewById(R.id.check_sound)).toggle();
				break;
	
			case R.id.change_input_method:
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showInputMethodPicker();
				dismiss();
				break;

			case R.id.override_default_dictionary:
				keyboard.openDictionarySettings();
				dismiss();
				break;

			case R.id.keyboard_setting:
				keyboard.openKeyboardSettings();
				dismiss();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(keyboard.getResources().getString(R.string.app_name));
		setContentView(R.layout.dialog_setting);
		prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		editor = prefs.edit();
		soundKey = keyboard.getString(R.string.settings_key_sound_on);
		swipeKey = keyboard.getString(R.string.swype_status);
		vibrationKey = keyboard.getString(R.string.settings_key_vibrate_on_key_press_duration);
		// Must run after the keys are read, because bindCheckBoxes uses them to look up stored
		// values.
		bindCheckBoxes(findViewById(R.id.root));
	}
}
