package com.prideria.keyboard.keyboards.views;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import app.quicktext.QuickTextKey;
import app.quicktext.QuickTextKeys;
import ime.core.service.EditorWrapper;
import ime.core.service.layout.KeyboardLayout;

import com.prideria.keyboard.R;
import com.prideria.keyboard.ui.autotext.adapter.TemplateWindow;
import com.prideria.keyboard.ui.webpopup.PopupStore;
import com.prideria.keyboard.update.ActivityDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The keyboard's view: long presses open the space key's template window, the settings dialog on
 * enter, the bookmark dialog on web keys and popup lists whose choice is typed.
 */
public class FlinkKeyboardView extends FlinkKeyboardBaseView {
    private boolean autoTextHelpWindow;
    private TemplateWindow templateWindow;
    private ListPopupWindow popupList;

    public FlinkKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlinkKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public KeyboardLayout getKeyboard() {
        return (KeyboardLayout) super.getKeyboard();
    }

    /** Whether the space key's next template window opens on its Auto Text tab. */
    public void setAutoTextHelpWindow(boolean autoTextHelpWindow) {
        this.autoTextHelpWindow = autoTextHelpWindow;
    }

    /**
     * Space opens the template window over the keyboard, other keys their extra characters.
     * Returns whether a popup opened.
     */
    public boolean showKeyPopup(Context context, Keyboard.Key key, boolean dismissOthers, boolean feedback) {
        if (key == null || key.codes == null || key.codes.length == 0) return false;
        if (dismissOthers) dismissPopups();
        if (feedback) performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if (key.codes[0] != ' ') return super.onLongPress(key);
        templateWindow = new TemplateWindow();
        templateWindow.show(this, autoTextHelpWindow);
        // The help asks for the Auto Text tab each time; a user's next long press starts on Templates.
        autoTextHelpWindow = false;
        return true;
    }

    /**
     * A list over the keyboard; the chosen entry is typed. With anchored the list hangs from anchor
     * (the help's hand), otherwise from the key.
     */
    public void showPopupList(ArrayList<String> list, Keyboard.Key key, boolean anchored, View anchor) {
        showList(list, list, key, anchored ? anchor : null);
    }

    private boolean showList(List<String> texts, final List<String> outputs, Keyboard.Key key, View anchor) {
        if (texts == null || texts.isEmpty()) return false;
        dismissPopups();
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, texts));
        popup.setWidth(getWidth() > 0 ? getWidth() / 2 : ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnchorView(anchor != null ? anchor : this);
        if (anchor == null && key != null) {
            // The list's top left corner sits on the key's, kept inside the keyboard's width.
            popup.setHorizontalOffset(Math.min(key.x, getWidth() / 2));
            popup.setVerticalOffset(key.y - getHeight());
        }
        popup.setOnItemClickListener((parent, view, position, id) -> {
            ((EditorWrapper) getContext()).commitText(outputs.get(position));
            popup.dismiss();
        });
        popup.show();
        popupList = popup;
        return true;
    }

    /** Sends code as a key press of the keyboard, or keyEventCode as a key event when it is known. */
    public void sendKey(int code, Keyboard.Key key, int keyEventCode) {
        if (keyEventCode != KeyEvent.KEYCODE_UNKNOWN) {
            ((EditorWrapper) getContext()).sendDownUpKeyEvents(keyEventCode);
        } else if (getOnKeyboardActionListener() != null) {
            getOnKeyboardActionListener().onKey(code, key != null ? key.codes : new int[]{code});
        }
    }

    public void dismissPopups() {
        if (popupList != null) popupList.dismiss();
        popupList = null;
        if (templateWindow != null) templateWindow.hidePopup();
        templateWindow = null;
        handleBack();
    }

    public boolean isPopupShowing() {
        return popupList != null && popupList.isShowing();
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // A touch on the keyboard closes an open list instead of pressing a key.
        if (me != null && me.getAction() == MotionEvent.ACTION_DOWN && isPopupShowing()) {
            dismissPopups();
            return true;
        }
        return super.onTouchEvent(me);
    }

    @Override
    protected boolean onLongPress(Keyboard.Key key) {
        int code = key.codes != null && key.codes.length > 0 ? key.codes[0] : 0;
        Context context = getContext();
        boolean handled;
        if (code == ' ') {
            handled = showKeyPopup(context, key, true, true);
        } else if (code == 10) {
            ((EditorWrapper) context).showHelpDialog();
            handled = true;
        } else if (code <= -235 && code >= -239 || code == -219 || code == EditorWrapper.KEYCODE_ADD_BOOKMARK) {
            // A bookmark key or the empty slot: add, rename or re-point the bookmark.
            Intent intent = new Intent(context, ActivityDialogs.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(context.getString(R.string.is_web_keyboard_dialog_activity), true);
            intent.putExtra(context.getString(R.string.key_code), code);
            context.startActivity(intent);
            handled = true;
        } else if (code == EditorWrapper.KEYCODE_URL) {
            List<String> urls = Arrays.asList(getResources().getStringArray(R.array.web_auto_url));
            handled = showList(urls, urls, key, null);
        } else if (code == '@' || code == '.') {
            ArrayList<String> popups = PopupStore.getInstance(context).getPopups(code == '@' ? 0 : 1);
            handled = showList(popups, popups, key, null);
        } else if (code == EditorWrapper.KEYCODE_SMILEY) {
            QuickTextKey quickTextKey = QuickTextKeys.getActiveQuickTextKey(context);
            handled = quickTextKey.getPopupListTexts() != null
                    ? showList(Arrays.asList(quickTextKey.getPopupListTexts()),
                    Arrays.asList(quickTextKey.getPopupListOutputs()), key, null)
                    : super.onLongPress(key);
        } else {
            // long_press_option: 0 the key's extra characters, 1 the capital letter, 2 nothing.
            int option = PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt(context.getString(R.string.key_long_press_selected_option), 0);
            if (option == 1 && Character.isLowerCase(code)) {
                sendKey(Character.toUpperCase(code), null, KeyEvent.KEYCODE_UNKNOWN);
                handled = true;
            } else {
                handled = option == 0 && super.onLongPress(key);
            }
        }
        longPressed = handled;
        return handled;
    }
}
