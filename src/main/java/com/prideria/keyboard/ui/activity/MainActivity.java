/*
 * Presents the keyboard's settings as a RecyclerView list whose rows come from two parallel string
 * arrays, titles and subtitles, indexed by row position. The inner adapter picks a layout for each
 * position (hidden, plain or with a checkbox) and fills each row's state from the default
 * SharedPreferences. It also attaches a click handler that switches on the same position to open
 * another screen, show a bottom-sheet picker or flip a stored preference. Preference changes are
 * committed through the adapter's single editor and then passed by key to
 * FlinkApplication.onPreferenceChanged. The activity itself sets up the toolbar, a help menu with
 * a dialog, a rate prompt on back, and clearing of the shared BitmapCache.
 */
package com.prideria.keyboard.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prideria.keyboard.R;
import com.prideria.keyboard.app.FlinkApplication;
import com.prideria.keyboard.ui.autotext.AutoTextActivity;
import com.prideria.keyboard.ui.autotext.TemplateActivity;
import com.prideria.keyboard.ui.webpopup.PopupEditor;
import com.prideria.keyboard.update.AlertDialogFragment;
import com.prideria.keyboard.update.AppUtils;
import com.prideria.keyboard.update.BitmapCache;
import com.prideria.keyboard.update.DialogHelper;
import com.prideria.keyboard.update.ThemeActivity;
import com.prideria.keyboard.update.help.HelpActivity;
import com.prideria.keyboard.update.wifi.WifiKeyboardHandler;

/**
 * Implements AppUtils.BackPressHandler so that the rate dialog opened from onBackPressed can
 * complete the back navigation through callSuperBackPressed.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements AppUtils.BackPressHandler {

    /**
     * Meaning is tied to position in three places: getItemViewType, bindItemState and the click
     * switch in bindSettingItem. Reordering or inserting entries in the title arrays means
     * updating all three together. It extends the raw RecyclerView.Adapter, so onBindViewHolder
     * receives a plain ViewHolder and casts it.
     */
    class SettingAdapter extends RecyclerView.Adapter {

        /**
         * Loaded once in the constructor; getItemCount uses titles only, so subtitles needs at
         * least as many entries or binding a row throws ArrayIndexOutOfBoundsException.
         */
        private String[] titles;
        private String[] subtitles;

        private final Activity activity;
        /**
         * One editor is shared by every toggle and picker; each write is followed by commit(),
         * which writes synchronously before the change is reported.
         */
        private final SharedPreferences.Editor editor;
        private final SharedPreferences preferences;


        /**
         * title and subTitle are string-array resource IDs, resolved here with the activity's
         * resources.
         */
        SettingAdapter(final Activity activity, final int title, final int subTitle) {
            this.activity = activity;

            final var resource = activity.getResources();
            titles = resource.getStringArray(title);
            subtitles = resource.getStringArray(subTitle);

            preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            editor = preferences.edit();
        }

        @Override
        public int getItemCount() {
            return titles.length;
        }

        // -1: hidden row, 0: plain row, 1: row with a checkbox
        @Override
        public int getItemViewType(final int position) {
            // Positions 1 and 6 get the invisible layout, and bindItemState also sets these rows
            // to GONE.
            if (position == 1 || position == 6) {
                return -1;
            }

            // Checkbox rows. The bind and click code for these positions casts the holder to
            // CheckBoxViewHolder, so a position whose handlers use the checkbox must stay in this
            // list.
            if (position == 7 || position == 9
                    || position == 10 || position == 13 || position == 15) {
                return 1;
            }
            return 0;
        }

        @Override
        public SettingViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

            // The invisible layout still goes through PlainViewHolder, which looks up the title
            // and summary IDs, so that layout must contain them or setText in bindSettingItem hits
            // a null view.
            if (viewType == -1) {
                return new PlainViewHolder(
                        activity.getLayoutInflater().
                                inflate(R.layout.recyler_view_item_invisible_setting_activity, parent, false));
            } else if (viewType == 0) {
                return new PlainViewHolder(
                        activity.getLayoutInflater().
                                inflate(R.layout.recyler_view_item_setting_activity, parent, false));
            } else {
                return new CheckBoxViewHolder(
                        activity.getLayoutInflater().
                                inflate(R.layout.recyler_view_item_setting_activity_with_checkbox, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because onCreateViewHolder only returns SettingViewHolder subclasses.
            bindSettingItem((SettingViewHolder) holder, position);
        }

        public void bindSettingItem(final SettingViewHolder holder, final int position) {

            // Starts each bound row visible; bindItemState then hides positions 1 and 6 again.
            holder.itemView.setVisibility(View.VISIBLE);

            // State is applied before the text is set. The enable flags and checkbox values are
            // read from preferences on every bind, so notifyItemChanged is enough to refresh a row
            // after a write.
            bindItemState(holder, position);

            holder.titleView.setText(titles[position]);
            holder.summaryView.setText(subtitles[position]);

            // The listener closes over the position it was bound with. The switch maps each
            // position to its action, and a position with no case does nothing when clicked.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (position) {
                        case 0:
                            openThemeSettings();
                            break;

                        case 1:
                            toggleSwypeStatus((CheckBoxViewHolder) holder);
                            break;

                        case 2:
                            openGestureSettings();
                            break;

                        case 3:
                            showLongPressDialog();
                            break;

                        case 4:
                            openTemplateActivity();
                            break;

                        case 5:
                            openAutoTextActivity();
                            break;

                        case 6:
                            showWebPopupDialog();
                            break;

                        case 7:
                            toggleCandidateView((CheckBoxViewHolder) holder);
                            break;

                        case 8:
                            openUserDictionary();
                            break;

                        case 9:
                            toggleVoiceInputKey((CheckBoxViewHolder) holder);
                            break;

                        case 10:
                            // Passes the position so that the row can be rebound after the sound
                            // preference changes.
                            toggleSoundSetting((CheckBoxViewHolder) holder, position);
                            break;

                        case 11:
                            // Row 11 depends on the state stored by row 10's checkbox.
                            handleSoundClick();
                            break;

                        case 12:
                            showVibrationDialog();
                            break;

                        case 13:
                            toggleSplitState((CheckBoxViewHolder) holder);
                            break;

                        case 14:
                            showKeyboardHeightDialog();
                            break;

                        case 15:
                            toggleAutoCap((CheckBoxViewHolder) holder);
                            break;

                        case 16:
                            AppUtils.rateApp(MainActivity.this);
                            break;

                        case 17:
                            // share this app
                            AppUtils.shareText(MainActivity.this, getString(R.string.share_title), getString(R.string.share_text), getString(R.string.share_subject));
                            break;

                        case 18:
                            // view the publisher's other apps
                            AppUtils.openPublisherPage(MainActivity.this, getString(R.string.publisher_name));
                            break;

                        // Opens the WifiKeyboardHandler screen.
                        case 20:
                            var intent = new Intent(MainActivity.this, WifiKeyboardHandler.class);
                            startActivity(intent);
                            break;
                    }
                }
            });
        }

        /**
         * Reads the default preferences again on every bind, so rows show values written by any
         * code. Row 2's title and summary are disabled while swype status is on. Checkbox rows
         * take their stored value, falling back to the resource defaults. Positions 1 and 6 are
         * hidden.
         */
        private void bindItemState(SettingViewHolder holder, int position) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

            switch (position) {
                case 2: {
                    // Example: with swype_status true, row 2's texts show disabled, and a click on
                    // it goes to openGestureSettings, which then shows a toast instead of opening
                    // the gesture screen.
                    boolean swypeStatus = prefs.getBoolean(getString(R.string.swype_status),
                            getResources().getBoolean(R.bool.settings_default_swype_status));

                    holder.summaryView.setEnabled(!swypeStatus);
                    holder.titleView.setEnabled(!swypeStatus);

                    break;
                }
                case 6: {
                    holder.itemView.setVisibility(View.GONE);
                    break;
                }
                case 15: {
                    String prefKey = getString(R.string.settings_key_auto_cap);
                    boolean checkedDefault = (getResources().getBoolean(R.bool.settings_default_auto_cap));
                    boolean isChecked = prefs.getBoolean(prefKey, checkedDefault);
                    ((CheckBoxViewHolder) holder).checkBox.setChecked(isChecked);
                    holder.summaryView.setEnabled(true);
                    holder.titleView.setEnabled(true);

                    break;
                }
                case 10: {
                    String prefKey = getString(R.string.settings_key_sound_on);
                    boolean checkedDefault = (getResources().getBoolean(R.bool.settings_default_sound_on));
                    boolean isChecked = prefs.getBoolean(prefKey, checkedDefault);
                    ((CheckBoxViewHolder) holder).checkBox.setChecked(isChecked);
                    holder.summaryView.setEnabled(true);
                    holder.titleView.setEnabled(true);

                    break;
                }
                case 13: {
                    String prefKey = getString(R.string.settings_key_default_split_state);
                    // The box is checked only when the stored string equals the split-in-landscape
                    // value; any other string, including the merged-always value, leaves it
                    // unchecked.
                    String defSplitState = prefs.getString(prefKey, getString(R.string.settings_default_default_split_state));
                    String splitInLand = getString(R.string.setting_value_split_in_land);

                    if (defSplitState.equals(splitInLand)) {
                        ((CheckBoxViewHolder) holder).checkBox.setChecked(true);
                    } else {
                        ((CheckBoxViewHolder) holder).checkBox.setChecked(false);
                    }

                    holder.summaryView.setEnabled(true);
                    holder.titleView.setEnabled(true);

                    break;
                }
                case 9: {
                    String prefKey = getString(R.string.settings_key_ext_kbd_bottom_row_key);
                    String defKey = getString(R.string.settings_default_ext_kbd_bottom_row_key);
                    String uncheckedKey = getString(R.string.settings_value_voice_input_unchecked);

                    // Reversed test: the box is unchecked only for the exact unchecked value, so
                    // any other stored string shows as checked.
                    if (prefs.getString(prefKey, defKey).equals(uncheckedKey)) {
                        ((CheckBoxViewHolder) holder).checkBox.setChecked(false);
                    } else {
                        ((CheckBoxViewHolder) holder).checkBox.setChecked(true);
                    }

                    holder.summaryView.setEnabled(true);
                    holder.titleView.setEnabled(true);

                    break;
                }
                case 1: {
                    holder.itemView.setVisibility(View.GONE);
                    break;
                }
                case 7: {
                    String prefKey = getString(R.string.settings_key_candidate_view);
                    boolean checkedDefault = (getResources().getBoolean(R.bool.settings_default_candidate_view));
                    boolean isChecked = prefs.getBoolean(prefKey, checkedDefault);
                    ((CheckBoxViewHolder) holder).checkBox.setChecked(isChecked);

                    holder.summaryView.setEnabled(true);
                    holder.titleView.setEnabled(true);
                    break;
                }

                // Re-enabling here matters because holders are recycled between positions of the
                // same view type. A plain holder last bound to row 2 while disabled would
                // otherwise carry that state to another plain row.
                default: {
                    holder.summaryView.setEnabled(true);
                    holder.titleView.setEnabled(true);
                    break;
                }
            }
        }

        /**
         * Flips the checkbox, stores its new state as a boolean under sound_on, rebinds the row
         * and reports the key. When sound is turned on, it also shows the same DialogHelper dialog
         * that handleSoundClick opens.
         */
        public void toggleSoundSetting(CheckBoxViewHolder holder, int position) {
            if (holder.checkBox != null) {
                holder.checkBox.toggle();
            }

            String prefKey = getString(R.string.settings_key_sound_on);

            boolean checkedDef = MainActivity.this.getResources().getBoolean(R.bool.settings_default_sound_on);
            boolean checked = preferences.getBoolean(prefKey, checkedDef);

            // The value written is the checkbox state after the toggle above.
            checked = holder.checkBox.isChecked();
            editor.putBoolean(prefKey, checked);
            editor.commit();

            // Rebinding runs bindItemState, which reads back the value just committed.
            notifyItemChanged(position);
            FlinkApplication.getInstance().onPreferenceChanged(preferences, prefKey);

            if (checked) {
                DialogHelper.showDialog(1, -1, MainActivity.this, getSupportFragmentManager());
            }
        }

        /**
         * Stores the toggled checkbox state as the candidate-view boolean that bindItemState case
         * 7 reads.
         */
        private void toggleCandidateView(CheckBoxViewHolder cbVh) {
            if (cbVh.checkBox != null) {
                cbVh.checkBox.toggle();
            }

            String prefKey = getString(R.string.settings_key_candidate_view);
            editor.putBoolean(prefKey, cbVh.checkBox.isChecked());
            editor.commit();
            FlinkApplication.getInstance().onPreferenceChanged(preferences, prefKey);

        }

        public void openTemplateActivity() {
            var intent = new Intent(MainActivity.this, TemplateActivity.class);
            startActivity(intent);
        }

        public void openAutoTextActivity() {
            var intent = new Intent(MainActivity.this, AutoTextActivity.class);
            startActivity(intent);
        }

        /**
         * Writes the toggled state to both swype_status and settings_key_dont_show_again, but
         * reports only swype_status. It then refreshes row 2, whose enabled look and click
         * behaviour depend on this value.
         */
        public void toggleSwypeStatus(CheckBoxViewHolder cbVh) {
            if (cbVh.checkBox != null) {
                cbVh.checkBox.toggle();
            }

            String prefKey = getString(R.string.swype_status);
            boolean checked = cbVh.checkBox.isChecked();
            editor.putBoolean(prefKey, checked);

            editor.putBoolean(getString(R.string.settings_key_dont_show_again), checked);

            editor.commit();
            FlinkApplication.getInstance().onPreferenceChanged(preferences, prefKey);
            notifyItemChanged(2);
        }

        /**
         * Stores one of two string resources rather than a boolean; bindItemState case 9 treats
         * only the unchecked string as off.
         */
        public void toggleVoiceInputKey(CheckBoxViewHolder holder) {
            if (holder.checkBox != null) {
                holder.checkBox.toggle();
            }

            String prefKey = getString(R.string.settings_key_ext_kbd_bottom_row_key);
            String checked = getString(
                    holder.checkBox.isChecked() ? R.string.settings_value_voice_input_checked :
                            R.string.settings_value_voice_input_unchecked
            );

            editor.putString(prefKey, checked);

            editor.commit();
            FlinkApplication.getInstance().onPreferenceChanged(preferences, prefKey);
        }

        /**
         * Maps the checkbox to a string: checked stores the split-in-landscape value and unchecked
         * stores merged-always, matching the comparison in bindItemState case 13.
         */
        public void toggleSplitState(CheckBoxViewHolder holder) {
            String value;
            if (holder.checkBox != null) {
                holder.checkBox.toggle();
            }

            String prefKey = getString(R.string.settings_key_default_split_state);
            String defValue = getString(R.string.settings_default_default_split_state);
            value = preferences.getString(prefKey, defValue);

            value = getString(
                    holder.checkBox.isChecked() ? R.string.setting_value_split_in_land :
                            R.string.setting_value_merged_always
            );

            editor.putString(prefKey, value);
            editor.commit();
            FlinkApplication.getInstance().onPreferenceChanged(preferences, prefKey);
        }

        /**
         * Stores the toggled checkbox state as the auto-cap boolean read by bindItemState case 15.
         */
        private void toggleAutoCap(CheckBoxViewHolder holder) {
            if (holder.checkBox != null) {
                holder.checkBox.toggle();
            }

            boolean checked = holder.checkBox.isChecked();
            String prefKey = getString(R.string.settings_key_auto_cap);
            editor.putBoolean(prefKey, checked);
            editor.commit();

            FlinkApplication.getInstance().onPreferenceChanged(preferences, prefKey);
        }

        /**
         * Uses the same key and default as bindItemState case 2, so the row looks disabled exactly
         * when this shows a toast instead of opening GestureActivity.
         */
        public void openGestureSettings() {
            if (preferences.getBoolean(getString(R.string.swype_status),
                    getResources().getBoolean(R.bool.settings_default_swype_status))) {
                Toast.makeText(MainActivity.this, R.string.toast_on_gesture_click, Toast.LENGTH_SHORT).show();
            } else {
                var intent = new Intent(MainActivity.this, GestureActivity.class);
                startActivity(intent);
            }
        }

        /**
         * Writes one height factor to both the portrait and the landscape zoom keys, then reports
         * each key separately. Example: choosing option 2 stores keyboard_height_option_value[2]
         * under both keys, so the value array must have an entry for every option shown.
         */
        private void showKeyboardHeightDialog() {
            var opPickr = BottomSheetPicker.create(MainActivity.this,
                    R.array.keyboard_height_option, R.string.title_bottom_sheet_height);

            opPickr.setOnOptionSelectedListener(new BottomSheetPicker.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(int optionPosition, View clicked) {
                    final var keyPrefKey = getString(R.string.settings_key_zoom_factor_in_portrait);
                    final var keyLandPrefKey = getString(R.string.settings_key_zoom_factor_in_landscape);

                    // optionPosition indexes keyboard_height_option_value, one factor for each
                    // keyboard_height_option.
                    final var factor = getResources().getStringArray(R.array.keyboard_height_option_value)[optionPosition];

                    editor.putString(keyPrefKey, factor);
                    editor.putString(keyLandPrefKey, factor);
                    editor.commit();

                    FlinkApplication.getInstance().onPreferenceChanged(preferences, keyPrefKey);
                    FlinkApplication.getInstance().onPreferenceChanged(preferences, keyLandPrefKey);
                }
            });
        }

        public void openThemeSettings() {
            var intent = new Intent(MainActivity.this, ThemeActivity.class);
            startActivity(intent);
        }

        /**
         * Does not change sound_on; it only reads it. When sound is on it shows the sound dialog,
         * and otherwise it shows a toast.
         */
        private void handleSoundClick() {
            String prefKey = getString(R.string.settings_key_sound_on);
            boolean checkedDef = MainActivity.this.getResources().getBoolean(R.bool.settings_default_sound_on);
            boolean checked = preferences.getBoolean(prefKey, checkedDef);

            if (checked) {
                DialogHelper.showDialog(1, -1, MainActivity.this, getSupportFragmentManager());
            } else {
                Toast.makeText(MainActivity.this, R.string.toast_on_sound_click, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Stores the selected option index itself as an int, without mapping it to another value.
         * It then also reports the keyboard-theme key, which is not written here, so listeners
         * react to that key as well.
         */
        private void showLongPressDialog() {
            var bsp = BottomSheetPicker.create(MainActivity.this,
                    R.array.long_press_option, R.string.title_bottom_sheet_long_press_option);

            bsp.setOnOptionSelectedListener(new BottomSheetPicker.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(int optionPosition, View clicked) {
                    String longPressSelectedKey = getString(R.string.key_long_press_selected_option);
                    editor.putInt(longPressSelectedKey, optionPosition);
                    editor.commit();

                    FlinkApplication.getInstance().onPreferenceChanged(preferences, longPressSelectedKey);

                    longPressSelectedKey = getString(R.string.settings_key_keyboard_theme_key);
                    FlinkApplication.getInstance().onPreferenceChanged(preferences, longPressSelectedKey);
                }
            });
        }

        /**
         * Maps the option index through the vibration_option_value int array before storing.
         * Example: the first option stores values[0] as the key-press vibration duration; the
         * value array needs an entry for each option.
         */
        private void showVibrationDialog() {
            var bsp = BottomSheetPicker.create(MainActivity.this,
                    R.array.vibration_option, R.string.title_bottom_sheet_vibration_option);

            bsp.setOnOptionSelectedListener(new BottomSheetPicker.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(int optionPosition, View clicked) {
                    String vibrationKey = getString(R.string.settings_key_vibrate_on_key_press_duration);
                    int[] values = getResources().getIntArray(R.array.vibration_option_value);

                    editor.putInt(vibrationKey, values[optionPosition]);
                    editor.commit();
                    FlinkApplication.getInstance().onPreferenceChanged(preferences, vibrationKey);
                }
            });
        }

        /**
         * Writes no preference. The chosen index goes to PopupEditor as an int extra under the
         * key_categories_pos string.
         */
        private void showWebPopupDialog() {
            var bsp = BottomSheetPicker.create(MainActivity.this,
                    R.array.web_pop_option, R.string.title_open_web_popup);

            bsp.setOnOptionSelectedListener(new BottomSheetPicker.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(int optionPosition, View clicked) {
                    var intent = new Intent(MainActivity.this, PopupEditor.class);
                    intent.putExtra(getString(R.string.key_categories_pos), optionPosition);
                    startActivity(intent);

                }
            });
        }

        private void openUserDictionary() {
            var intent = new Intent(MainActivity.this, UserDictionaryEditorActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Holder for the checkbox layout; checkBox is set only here, so code reading it needs a holder
     * created for view type 1.
     */
    class CheckBoxViewHolder extends SettingViewHolder {
        CheckBox checkBox;

        public CheckBoxViewHolder(final View view) {
            super(view);

            titleView = view.findViewById(R.id.text_setting);
            summaryView = view.findViewById(R.id.text_sub_setting);
            checkBox = view.findViewById(R.id.checkbox_setting);
        }
    }

    /**
     * Used for both the plain and the invisible layouts; it has no checkbox.
     */
    class PlainViewHolder extends SettingViewHolder {
        public PlainViewHolder(final View view) {
            super(view);

            titleView = view.findViewById(R.id.text_setting);
            summaryView = view.findViewById(R.id.text_sub_setting);
        }
    }

    /**
     * Base holder whose two text views are filled in by the subclass constructors after
     * super(view).
     */
    class SettingViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView summaryView;

        public SettingViewHolder(final View view) {
            super(view);
        }
    }

    /**
     * Called back through BackPressHandler. It goes straight to the framework back handling and
     * skips the rate check in onBackPressed.
     */
    @Override
    public void callSuperBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // When AppUtils reports that the rate dialog is due, back shows that dialog instead of
        // leaving. Passing this activity as the handler lets the dialog finish leaving later
        // through callSuperBackPressed.
        if (AppUtils.shouldShowRateDialog(MainActivity.this, 2, true)) {
            AppUtils.showRateDialog(MainActivity.this, getSupportFragmentManager(), this, R.string.review_text);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The toolbar becomes the action bar, which is where the menu from onCreateOptionsMenu
        // appears.
        final var toolbar = (Toolbar) findViewById(R.id.toolbar_setting);
        setSupportActionBar(toolbar);

        setupSettingList();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.main_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clears the shared BitmapCache before the empty releaseResources hook and before
        // super.onDestroy.
        BitmapCache.getInstance(this).clear();
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        BitmapCache.getInstance(this).clear();
        super.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The help item opens the dialog, but the result still comes from super, so the item is
        // also passed on to the framework's default handling.
        if (item.getItemId() == R.id.ic_help) {
            showHelpDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty hook; its only shown caller is onDestroy.
     */
    public void releaseResources() {
    }

    private void setupSettingList() {

        final var settingRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_setting);
        // Builds the adapter from the setting and sub_setting arrays, the parallel title and
        // subtitle lists the row positions refer to.
        settingRecyclerView.setAdapter(new SettingAdapter(this, R.array.setting, R.array.sub_setting));
    }

    /**
     * Two-button choice: the positive button opens HelpActivity, and the negative button starts a
     * feedback email with the address and subject from string resources. Each button dismisses the
     * dialog after its action.
     */
    public void showHelpDialog() {

        final var dialog = AlertDialogFragment.newInstance(this);
        dialog.setTitleAndMessage(0, R.string.what_would_you_like_to_do);

        dialog.setPositiveButton(R.string.show_interactive_help, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int i) {
                openHelpActivity();
                dialogInterface.dismiss();
            }
        });

        dialog.setNegativeButton(R.string.feedback, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int i) {
                AppUtils.sendEmail(MainActivity.this, getString(R.string.feedback_email), getString(R.string.feedback_subject));
                dialogInterface.dismiss();
            }
        });

        dialog.show(getSupportFragmentManager(), "DialogFragmentImp");
    }

    protected void openHelpActivity() {
        final var intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }
}
