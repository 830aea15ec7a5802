/*
 * Static helpers that build keyboard dialogs and show them through AlertDialogFragment. showDialog
 * sends type 1 to a key-sound chooser and type 2 to a bookmark dialog; any other type shows
 * nothing. In the sound chooser, picking an item stores its index in the default preferences,
 * notifies the application, types a sample word and re-applies the music volume at delays. The
 * bookmark dialog is attached to the keyboard's anchor window and needs the context to be an
 * EditorWrapper. Its buttons remove the bookmark's preferences, cancel, or open ActivityDialogs to
 * edit it.
 */
package com.prideria.keyboard.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import ime.core.service.EditorWrapper;
import lib.keyboard.core.controller.KeyboardController;

import com.prideria.keyboard.R;
import com.prideria.keyboard.app.FlinkApplication;
import com.prideria.keyboard.update.util.KeyboardUtil;

public class DialogHelper {
	
	private static ViewGroup inflateEditLayout(Context context) {
		// With a null parent, the layout parameters on the XML root are not applied.
		return (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			.inflate(R.layout.layout_edittext, null);
	}

	public static WindowManager.LayoutParams createWindowParams(EditorWrapper wrapper, int gravity, int vMargin, int width) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// The anchor view's window token ties the dialog to the keyboard's window, so the anchor
		// must be attached when this runs.
		lp.token = wrapper.getAnchorView().getWindowToken();
		lp.gravity = gravity;
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		// verticalMargin is a fraction of the container height, so the value 0 used here means no
		// margin.
		lp.verticalMargin = vMargin;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = width;
		return lp;
	}

	public static void showDialog(int type, int id, Context context, androidx.fragment.app.FragmentManager manager) {
		switch (type) {
		case 1:
			showSoundDialog(context, manager);
			break;

		case 2:
			showBookmarkDialog(id, context, manager);
			break;
		}
	}
	
	private static void showBookmarkDialog(int id, final Context context, androidx.fragment.app.FragmentManager manager) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatTheme);
		builder.setCancelable(true);
		builder.setMessage(R.string.remove_bookmark_msg);
		// The preference key is the id as text, so id 42 gives the key "42".
		setupBookmarkButtons(builder, context, id + "", id);
		// Gravity 0 with MATCH_PARENT width; the cast fails unless the context is an
		// EditorWrapper.
		WindowManager.LayoutParams lp = createWindowParams((EditorWrapper) context, 0, 0, WindowManager.LayoutParams.MATCH_PARENT);
		AlertDialogFragment df = new AlertDialogFragment();
		df.setBuilder(builder);
		df.setWindowParams(lp);
		df.setAltFocusable(true);
		df.show(manager, null);
	}
	
	private static void showSoundDialog(final Context context, androidx.fragment.app.FragmentManager manager) {
		ViewGroup dialogContent = inflateEditLayout(context);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Choose key sound ");
		builder.setView(dialogContent);

        final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		setupSoundChoices(audioManager, builder, dialogContent, context);

        int delayMilliSec = 500;
        // The first volume nudge is posted on the dialog content 500 ms after the dialog is built.
        nudgeVolume(audioManager, dialogContent, delayMilliSec);

        AlertDialogFragment fragment = new AlertDialogFragment();
		fragment.setBuilder(builder);
		fragment.show(manager, null);
	}


	private static void setupSoundChoices(final AudioManager audioManager, AlertDialog.Builder builder, ViewGroup dialogContent, final Context context) {
		String[] sounds = context.getResources().getStringArray(R.array.sounds);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		final String soundKey = context.getString(R.string.settings_key_selected_sound_pos);
		// With nothing stored, the item at index 1 starts checked.
		int checked = prefs.getInt(soundKey, 1);
        final EditText editText = dialogContent.findViewById(R.id.editText);
        builder.setSingleChoiceItems(sounds, checked, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (editText != null) {
                    editText.setText("");
                }

                // The volume UI is re-applied at 0.5 s, 3.5 s and 5.5 s after the tap, while the
                // sample word is typed.
                nudgeVolume(audioManager, editText, 500);
                nudgeVolume(audioManager, editText, 3500);
                nudgeVolume(audioManager, editText, 5500);
				KeyboardController.getInstance().typeText(context.getString(R.string.word_to_type_on_sound), 200);

				editor.putInt(soundKey, which);
				// commit writes synchronously, so the application reads the new index when it is
				// notified on the next line.
				editor.commit();
				FlinkApplication.getInstance().onPreferenceChanged(prefs, soundKey);
                KeyboardUtil.showKeyboard(editText);
			}
        });
	}

	private static void setupBookmarkButtons(AlertDialog.Builder builder, final Context context, final String key, final int id) {
		builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// The value stored under the bookmark key is itself a key, and both are removed:
				// "42" → "foo" removes "42" and "foo". With nothing stored, the commit is empty.
				String oldKey = prefs.getString(key, null);
				SharedPreferences.Editor editor = prefs.edit();
				
				if (!TextUtils.isEmpty(oldKey)) {
					editor.remove(key);
					editor.remove(oldKey);
				}
				
				editor.commit();
				dialog.dismiss();
				((EditorWrapper) context).onDialogClosed();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				((EditorWrapper) context).onDialogClosed();
				dialog.dismiss();
			}
		});

		builder.setNeutralButton(R.string.edit_bookmark, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, ActivityDialogs.class);
				// startActivity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(context.getString(R.string.is_web_keyboard_dialog_activity), true);
				intent.putExtra(context.getString(R.string.key_code), id);
				context.startActivity(intent);
				// This path does not call onDialogClosed.
				dialog.dismiss();
			}
		});
	}

	// Re-applies the current music volume, showing the volume UI
	private static void nudgeVolume(final AudioManager audioManager, View view, int delayMilliSec) {
		// The runnable runs on the view's thread after the delay; a missing AudioManager makes it
		// do nothing.
		view.postDelayed(new Runnable() {
			public void run() {
				if (audioManager != null) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
				}
			}
		}, delayMilliSec);
	}
}
