/*
 * Runs an on-screen keyboard as an input method service. Key codes from the keyboard view, the
 * help and the smiley panel all pass through handleKey. It types characters, edits the field, or
 * switches between the alphabet, symbols and web layouts recorded in state. Typed letters drive
 * the shift state and suggestions from a word database, and spaces, enters and punctuation record
 * the word before the cursor. Settings come from the default shared preferences at creation, at
 * each input view start and on each change passed to onPreferenceChanged. The service registers
 * itself with KeyboardController while alive, and the static nested classes reach it back through
 * running().
 */
package ime.core.service;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.quicktext.QuickTextKey;
import app.quicktext.QuickTextKeys;
import app.ringer.RingerModeReceiver;
import ime.core.service.layout.KeyboardLayout;
import keyboard.metakey.MetaKeyTracker;
import keyboard.metakey.MetaKeys;
import lib.keyboard.core.controller.KeyboardController;
import lib.keyboard.core.util.ThemeLoader;

import com.prideria.keyboard.R;
import com.prideria.keyboard.keyboards.views.CandidateView;
import com.prideria.keyboard.keyboards.views.FlinkKeyboardView;
import com.prideria.keyboard.ui.activity.Keyboards;
import com.prideria.keyboard.ui.activity.UserDictionaryEditorActivity;
import com.prideria.keyboard.ui.autotext.AutoTextCommandExecutor;
import com.prideria.keyboard.update.ActivityDialogs;
import com.prideria.keyboard.update.DialogHelper;
import com.prideria.keyboard.update.SettingsDialog;
import com.prideria.keyboard.update.smileyview.SmileyPanel;
import com.prideria.keyboard.update.suggest.SuggestionCallback;
import com.prideria.keyboard.update.suggest.WordDatabaseHelper;
import com.prideria.keyboard.update.swype.TypingObserver;
import com.prideria.keyboard.update.util.InputTypeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The keyboard service. Its input view is a flipper: child 0 the keyboard view, child 1 the
 * smiley panel. It types what the keys send, learns the words typed, suggests words, expands
 * auto-texts on space and applies the settings that the app's screens store.
 */
public class EditorWrapper extends InputMethodService implements KeyboardView.OnKeyboardActionListener, SuggestionSink {

    /**
     * Negative codes are the keyboard's own commands: handleKey types only positive codes that
     * match no case, so an unmatched negative code never reaches the field.
     */
    public static final int KEYCODE_SMILEY = -10;
    /** Next enabled alphabet layout. */
    public static final int KEYCODE_LAYOUT = -100;
    /**
     * Starts the system speech recognizer; fitLayout removes this key from every layout while the
     * voice setting is stored as unchecked.
     */
    public static final int KEYCODE_VOICE = -102;
    /** Empty bookmark slot: adds a bookmark. */
    public static final int KEYCODE_ADD_BOOKMARK = -221;
    /**
     * Types the first entry of R.array.web_auto_url.
     */
    public static final int KEYCODE_URL = -226;
    /** Switches to the web layout and back. */
    public static final int KEYCODE_WEB = -233;
    /** The web layout's bookmark keys, as LauncherActivity stores them (code -> name -> address). */
    public static final int[] BOOKMARK_CODES = {-235, -236, -237, -238, -239, -219};

    /**
     * Values of state; showState maps each one to a single layout, and the nested Keyboard class
     * hands them out through getState.
     */
    private static final int STATE_ALPHABET = 0;
    private static final int STATE_SYMBOLS = 1;
    private static final int STATE_WEB = 2;
    /**
     * Name shared by the helper made in onCreate, which records words, and by the helper each
     * updateSuggestions call makes for its search.
     */
    private static final String WORD_DATABASE = "flinkey_kbd_swype_db";
    /** One sound effect per entry of R.array.sounds. */
    private static final int[] SOUND_EFFECTS = {AudioManager.FX_KEY_CLICK, AudioManager.FX_KEYPRESS_STANDARD,
            AudioManager.FX_KEYPRESS_SPACEBAR, AudioManager.FX_KEYPRESS_DELETE, AudioManager.FX_KEYPRESS_RETURN};

    /** The help's step switch (SwypeDeleter). */
    public static Controller controller = new Controller();

    /**
     * Null until onCreateInputView runs; every use checks it first.
     */
    private ViewFlipper flipper;
    /**
     * Null before the input view exists; most uses check it, and showShift sets the shift on the
     * layout itself while it is null.
     */
    private FlinkKeyboardView keyboardView;
    private CandidateView candidateView;
    /**
     * Made on the first smiley key and dropped each time the input view is made again, so a new
     * panel is built inside the new flipper.
     */
    private SmileyPanel smileyPanel;
    /**
     * Never empty after buildLayouts, which falls back to the first layout; the modulo in the
     * KEYCODE_LAYOUT case relies on that.
     */
    private final List<KeyboardLayout> alphabets = new ArrayList<>();
    /**
     * Index into alphabets; buildLayouts clamps it when fewer layouts remain, e.g. index 2 with
     * one layout left becomes 0.
     */
    private int alphabetIndex;
    private KeyboardLayout symbolsLayout;
    private KeyboardLayout webLayout;
    /**
     * Set only by showState; buildLayouts sets it to null, and it stays null until the next
     * showState.
     */
    private KeyboardLayout currentLayout;
    private int state = STATE_ALPHABET;
    /**
     * The next letter is upper-cased; updateShiftState resets it to autoShifted after each commit,
     * so a manual shift lasts one letter.
     */
    private boolean shifted;
    /**
     * True when the shift came from auto-cap rather than the shift key; handleShift treats such a
     * shift as off, so a press makes it manual instead of locking caps.
     */
    private boolean autoShifted;
    /**
     * Every letter upper-cased; while it is on, updateShiftState leaves the shift alone.
     */
    private boolean capsLock;
    /**
     * Holds the auto-cap switch loaded by loadSettings; the inner class reads this service's
     * capsLock directly.
     */
    private final Settings settings = new Settings();
    /**
     * Reads the swype switch from preferences on every call rather than keeping a copy.
     */
    private final KeyboardSettings keyboardSettings = new KeyboardSettings();
    private final AutoTextCommandExecutor autoText = new AutoTextCommandExecutor();
    private WordDatabaseHelper wordDatabase;
    private RingerModeReceiver ringerModeReceiver;
    private AudioManager audioManager;
    private Vibrator vibrator;
    /**
     * True for any ringer mode other than normal, so vibrate and silent modes both mute key
     * sounds.
     */
    private boolean silent;
    /**
     * Hardware modifier bits, updated through MetaKeys on key down and up and reset at each input
     * view start.
     */
    private long metaState;
    private final MetaKeyTracker metaKeyTracker = new MetaKeyTracker();

    /**
     * Copies of preference values, refreshed by loadSettings at creation, at each input view start
     * and on every preference change.
     */
    private boolean soundOn;
    /**
     * Index into SOUND_EFFECTS taken modulo its length, so a stored 7 plays entry 2; the default
     * when nothing is stored is 1.
     */
    private int soundPosition;
    /**
     * Zero or less plays no vibration.
     */
    private int vibrationMs;
    private boolean voiceKey;
    private boolean splitInLandscape;
    /**
     * Height factors for fitLayout; a missing or unparsable stored value gives 1.
     */
    private float zoomPortrait;
    private float zoomLandscape;

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        wordDatabase = new WordDatabaseHelper(this, WORD_DATABASE, null, 1);
        // The receiver is given onRingerModeChanged as its callback.
        ringerModeReceiver = new RingerModeReceiver(this::onRingerModeChanged);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver must state whether it is exported; this one is
            // not exported to other apps.
            registerReceiver(ringerModeReceiver, ringerModeReceiver.createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(ringerModeReceiver, ringerModeReceiver.createIntentFilter());
        }
        // Sets silent from the current ringer mode before any broadcast arrives.
        onRingerModeChanged();
        // Settings must load before buildLayouts, since fitLayout reads voiceKey, the split
        // setting and the zoom factors.
        loadSettings(getPrefs());
        buildLayouts();
        // Registers this instance so running() and the nested classes can find it.
        KeyboardController.getInstance().setKeyboard(this);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(ringerModeReceiver);
        // Clears the controller only while it still holds this instance, so another keyboard
        // registered since then is left in place.
        if (KeyboardController.getInstance().getKeyboard() == this) {
            KeyboardController.getInstance().setKeyboard(null);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Split and height depend on the orientation; the input view is made again by super.
        buildLayouts();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateInputView() {
        // Child 0 of the inflated flipper is the keyboard view and child 1 is where the smiley
        // panel goes.
        flipper = (ViewFlipper) getLayoutInflater().inflate(R.layout.input_view, null);
        keyboardView = flipper.findViewById(R.id.keyboard_view);
        keyboardView.setOnKeyboardActionListener(this);
        // The smiley panel takes the keyboard's height.
        keyboardView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Resizes only when the height changes, passing the keyboard's new width and height.
            if (smileyPanel != null && bottom - top != oldBottom - oldTop) smileyPanel.onResize(right - left, bottom - top);
        });
        // Any earlier panel belonged to the previous flipper; showSmileyPanel makes a new one on
        // demand.
        smileyPanel = null;
        applyTheme();
        // Shows the current state's layout on the new view; this also sets currentLayout after a
        // rebuild left it null.
        showState(state);
        return flipper;
    }

    @Override
    public View onCreateCandidatesView() {
        candidateView = new CandidateView(this, null);
        return candidateView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // Modifiers left over from the previous field do not carry over.
        metaState = 0;
        // Settings are read again for each field, so changes made while the keyboard was hidden
        // take effect.
        loadSettings(getPrefs());
        // Leaves the smiley panel and shows the keyboard again.
        if (flipper != null) flipper.setDisplayedChild(0);
        int inputClass = info.inputType & InputType.TYPE_MASK_CLASS;
        // Number, phone and date fields open on the symbols layout; any other class, such as text,
        // opens the current alphabet.
        boolean numbers = inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_PHONE
                || inputClass == InputType.TYPE_CLASS_DATETIME;
        setInputMode(info, numbers ? KeyboardLayout.Mode.Symbols : KeyboardLayout.Mode.Alphabet);
        // Password fields never show the strip, whatever the setting says.
        setCandidatesViewShown(isCandidatesOn() && !InputTypeUtil.isPasswordInput(this));
        clearSuggestions();
    }

    /**
     * The candidate strip follows the setting; the window's candidates area does so while the
     * keyboard is asked for (no window is opened for the candidates alone).
     */
    @Override
    public void setCandidatesViewShown(boolean shown) {
        if (candidateView != null) candidateView.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (isShowInputRequested()) super.setCandidatesViewShown(shown);
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        clearSuggestions();
        // Lets the keyboard view close anything it shows on top of the keys as the field goes
        // away.
        if (keyboardView != null) keyboardView.closing();
    }

    // ---- Keys -------------------------------------------------------------------------------

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Keys from the keyboard view already got their sound and vibration in onPress, so fromUi
        // is false.
        handleKey(primaryCode, null, KeyEvent.KEYCODE_UNKNOWN, keyCodes, false);
    }

    @Override
    public void onText(CharSequence text) {
        // Multi-character key output is committed in one piece, without learning or suggestions.
        commitText(text.toString());
    }

    @Override
    public void onPress(int primaryCode) {
        // Feedback plays on press, before the key's code is handled on release.
        playKeyFeedback();
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void swipeLeft() {
        // Each swipe runs the action stored under its preference key, or this default when none is
        // stored.
        runGesture("gesture_swipe_left", "delete_word");
    }

    @Override
    public void swipeRight() {
        runGesture("gesture_swipe_right", "switch_layout");
    }

    @Override
    public void swipeDown() {
        runGesture("gesture_swipe_down", "hide_keyboard");
    }

    @Override
    public void swipeUp() {
        runGesture("gesture_swipe_up", "shift");
    }

    /** A key pressed outside the keyboard view (fromUi: the help, the smiley panel). */
    public void handleKey(int code, boolean fromUi) {
        handleKey(code, null, KeyEvent.KEYCODE_UNKNOWN, null, fromUi);
    }

    /**
     * Handles a key's code. keyEventCode, when not KEYCODE_UNKNOWN, is sent as a key event
     * instead; fromUi plays the key sound and vibration, which the keyboard view's own presses
     * get in onPress.
     */
    public void handleKey(int code, KeyboardLayout.Key key, int keyEventCode, int[] keyCodes, boolean fromUi) {
        if (fromUi) playKeyFeedback();
        // A key event code skips all the handling below, including shift and suggestion updates.
        if (keyEventCode != KeyEvent.KEYCODE_UNKNOWN) {
            sendDownUpKeyEvents(keyEventCode);
            return;
        }
        // May be null; each handler checks it itself.
        InputConnection ic = getCurrentInputConnection();
        switch (code) {
            case KeyboardLayout.KEYCODE_DELETE:
                handleDelete(ic);
                break;
            case KeyboardLayout.KEYCODE_SHIFT:
                handleShift();
                break;
            case KeyboardLayout.KEYCODE_MODE_CHANGE:
                // Toggles between alphabet and symbols; from the web layout it goes to the
                // alphabet, since state is then not STATE_ALPHABET.
                showState(state == STATE_ALPHABET ? STATE_SYMBOLS : STATE_ALPHABET);
                break;
            case KEYCODE_LAYOUT:
                // Cycles through the enabled alphabets, e.g. with three enabled index 2 wraps to
                // 0, and always lands on the alphabet state.
                alphabetIndex = (alphabetIndex + 1) % alphabets.size();
                showState(STATE_ALPHABET);
                break;
            case KEYCODE_WEB:
                // Toggles the web layout; from symbols it goes to web.
                showState(state == STATE_WEB ? STATE_ALPHABET : STATE_WEB);
                break;
            case KEYCODE_SMILEY:
                showSmileyPanel();
                break;
            case KEYCODE_VOICE:
                startVoiceInput();
                break;
            case KEYCODE_URL:
                commitText(getResources().getStringArray(R.array.web_auto_url)[0]);
                break;
            case KEYCODE_ADD_BOOKMARK:
                // The add key hands the first empty slot to the bookmark dialog.
                openBookmarkDialog(emptyBookmarkCode());
                break;
            case ' ':
                commitSpace();
                break;
            case '\n':
                handleEnter(ic);
                break;
            default:
                // Bookmark codes are negative, so they are checked before the code > 0 test; any
                // other unmatched negative code does nothing.
                if (isBookmarkCode(code)) typeBookmark(code);
                else if (code > 0) handleCharacter(code, ic);
        }
    }

    private void handleCharacter(int code, InputConnection ic) {
        if (ic == null) return;
        // Letters keep the current word growing, so suggestions refresh. Anything else ends the
        // word, which is recorded before the character goes in so wordBeforeCursor still finds it.
        if (Character.isLetter(code)) {
            // Works on the code point, so letters outside the basic plane are upper-cased and
            // turned back into one or two chars by toChars.
            if (shifted || capsLock) code = Character.toUpperCase(code);
            ic.commitText(new String(Character.toChars(code)), 1);
            // Runs after the commit: it sets shifted to what auto-cap wants, which spends a
            // one-letter manual shift.
            updateShiftState();
            updateSuggestions();
        } else {
            recordWordBeforeCursor(ic);
            ic.commitText(new String(Character.toChars(code)), 1);
            updateShiftState();
            clearSuggestions();
        }
    }

    /** Off -> next letter capital -> caps lock -> off. */
    private void handleShift() {
        // From off a press sets shifted; a second press on that manual shift locks caps; a press
        // while locked turns both off. An auto-cap shift counts as off, so the first press only
        // makes it manual.
        if (capsLock) {
            capsLock = false;
            shifted = false;
        } else if (shifted && !autoShifted) {
            capsLock = true;
        } else {
            shifted = true;
        }
        // After any press the shift counts as the user's, so the next press locks caps.
        autoShifted = false;
        showShift();
    }

    private void handleDelete(InputConnection ic) {
        // Auto-text leaves a word that the user took back with backspace alone.
        TypingObserver.getInstance(this).onBackspace();
        // The backspace is still reported to TypingObserver when there is no field.
        if (ic == null) return;
        CharSequence selected = ic.getSelectedText(0);
        // A selection is removed whole by replacing it with empty text.
        if (!TextUtils.isEmpty(selected)) {
            ic.commitText("", 1);
        } else {
            // Reads two chars so a surrogate pair, such as a character outside the basic plane, is
            // deleted as one code point instead of leaving half of it.
            CharSequence before = ic.getTextBeforeCursor(2, 0);
            boolean pair = before != null && before.length() == 2
                    && Character.isSurrogatePair(before.charAt(0), before.charAt(1));
            ic.deleteSurroundingText(pair ? 2 : 1, 0);
        }
        updateShiftState();
        updateSuggestions();
    }

    /** The field's IME action, or a new line when it has none. */
    private void handleEnter(InputConnection ic) {
        if (ic == null) return;
        EditorInfo info = getCurrentInputEditorInfo();
        // IME_MASK_ACTION picks the action bits, such as search or send, out of imeOptions.
        int action = info == null ? EditorInfo.IME_ACTION_UNSPECIFIED : info.imeOptions & EditorInfo.IME_MASK_ACTION;
        // The action runs only when the field named a real action and did not set
        // IME_FLAG_NO_ENTER_ACTION; otherwise enter types a newline.
        if (info != null && (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
                && action != EditorInfo.IME_ACTION_UNSPECIFIED && action != EditorInfo.IME_ACTION_NONE) {
            ic.performEditorAction(action);
            return;
        }
        recordWordBeforeCursor(ic);
        ic.commitText("\n", 1);
        updateShiftState();
        clearSuggestions();
    }

    /** Types a space after the word, which is learned and may be expanded as an auto-text. */
    public void commitSpace() {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        // The word is recorded before the space, and auto-text runs only after the space is in the
        // field.
        recordWordBeforeCursor(ic);
        ic.commitText(" ", 1);
        autoText.handleInput(ic, this);
        updateShiftState();
        clearSuggestions();
    }

    public void commitText(String text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null || text == null) return;
        // Committed text is not learned and does not change suggestions; only the shift state
        // follows it.
        ic.commitText(text, 1);
        updateShiftState();
    }

    /** The auto-text typed text in place of the word: the word's suggestions no longer apply. */
    public void setCommittedText(String text) {
        clearSuggestions();
    }

    /** The auto-text's text is in the field. */
    public void onCommitCompleted() {
        updateShiftState();
    }

    public int getCursorPosition(InputConnection ic) {
        if (ic == null) return 0;
        ExtractedText text = ic.getExtractedText(new ExtractedTextRequest(), 0);
        // Absolute cursor offset: the extracted text's start in the field plus the selection start
        // within it, e.g. 100 + 5 = 105; 0 without a field or extracted text.
        return text == null ? 0 : text.startOffset + text.selectionStart;
    }

    // ---- Hardware keys ----------------------------------------------------------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        InputConnection ic = getCurrentInputConnection();
        // Without a field the key goes to the default handling.
        if (ic == null) return super.onKeyDown(keyCode, event);
        // Shift, alt, num and sym keys only change metaState and are consumed.
        if (isMetaKey(keyCode)) {
            metaState = MetaKeys.onKeyDown(metaState, keyCode, event);
            return true;
        }
        // The tracker combines the event with the stored modifier state; only shift and alt are
        // passed to getUnicodeChar.
        metaKeyTracker.update(event, metaState);
        int meta = (metaKeyTracker.isShiftPressed() ? KeyEvent.META_SHIFT_ON : 0)
                | (metaKeyTracker.isAltPressed() ? KeyEvent.META_ALT_ON : 0);
        // getUnicodeChar gives 0 for keys that produce no character.
        int c = event.getUnicodeChar(meta);
        // Control keys (enter, tab, delete) and shortcuts stay the application's.
        if (c == 0 || (c & KeyCharacterMap.COMBINING_ACCENT) != 0 || Character.isISOControl(c)
                || event.isCtrlPressed() || event.isMetaPressed()) {
            return super.onKeyDown(keyCode, event);
        }
        // Characters from a hardware keyboard go straight in, without shift state, learning or
        // suggestions.
        ic.commitText(new String(Character.toChars(c)), 1);
        // A modifier pressed and released before this key is spent; one still held stays.
        metaState = MetaKeys.normalize(metaState);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (getCurrentInputConnection() != null && isMetaKey(keyCode)) {
            // A modifier's release is consumed as its press was.
            metaState = MetaKeys.onKeyUp(metaState, keyCode, event);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private boolean isMetaKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT
                || keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT
                || keyCode == KeyEvent.KEYCODE_NUM || keyCode == KeyEvent.KEYCODE_SYM;
    }

    // ---- Layouts ----------------------------------------------------------------------------

    public FlinkKeyboardView getKeyboardView() {
        return keyboardView;
    }

    /** The layout shown. */
    public KeyboardLayout getKeyboard() {
        return currentLayout;
    }

    public void setInputMode(EditorInfo info, KeyboardLayout.Mode mode) {
        // Symbols mode shows the symbols layout; any other mode shows the current alphabet.
        showState(mode == KeyboardLayout.Mode.Symbols ? STATE_SYMBOLS : STATE_ALPHABET);
    }

    /**
     * The enabled alphabet layouts (booleans "keyboard_" + layout id; QWERTY without symbols when
     * none is on), the symbols and the web layout, fitted to the settings.
     */
    private void buildLayouts() {
        SharedPreferences prefs = getPrefs();
        // ids and xmlRes run in parallel: entry i's id, prefixed with keyboard_, is both the
        // preference key and the key given to layout i.
        String[] ids = {getString(R.string.qwerty_with_out_symbols), getString(R.string.qwerty_with_symbols_id),
                getString(R.string.key_16_id)};
        int[] xmlRes = {R.xml.kbd_qwerty_without_symbols, R.xml.kbd_qwerty_with_symbols, R.xml.kbd_16};
        QuickTextKey quickTextKey = QuickTextKeys.getActiveQuickTextKey(this);
        // The smiley key shows the active quick-text key's own label, or its default label when it
        // has none.
        String smileyLabel = quickTextKey.getKeyLabel() != null ? quickTextKey.getKeyLabel() : quickTextKey.getDefaultLabel();
        alphabets.clear();
        for (int i = 0; i < ids.length; i++) {
            // An alphabet counts as off unless it is stored as on.
            if (prefs.getBoolean("keyboard_" + ids[i], false)) {
                alphabets.add(fitLayout(new KeyboardLayout(this, xmlRes[i], "keyboard_" + ids[i]), smileyLabel));
            }
        }
        if (alphabets.isEmpty()) {
            alphabets.add(fitLayout(new KeyboardLayout(this, xmlRes[0], "keyboard_" + ids[0]), smileyLabel));
        }
        // Keeps the index valid when fewer alphabets remain than before.
        alphabetIndex = Math.min(alphabetIndex, alphabets.size() - 1);
        symbolsLayout = fitLayout(new KeyboardLayout(this, R.xml.kbd_symbols, "keyboard_symbols"), smileyLabel);
        webLayout = fitLayout(new KeyboardLayout(this, R.xml.kbd_web, "keyboard_web"), smileyLabel);
        // Leaves the next showState to pick a layout from the new objects.
        currentLayout = null;
    }

    private KeyboardLayout fitLayout(KeyboardLayout layout, String smileyLabel) {
        // Each call works on a newly made layout, so removing, splitting or scaling here touches
        // no other layout.
        if (!voiceKey) layout.removeKey(KEYCODE_VOICE);
        // Orientation is read at build time, which is why onConfigurationChanged rebuilds.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape && splitInLandscape) layout.split();
        layout.scaleHeight(landscape ? zoomLandscape : zoomPortrait);
        layout.setKeyLabel(KEYCODE_SMILEY, smileyLabel);
        return layout;
    }

    /** Shows the layout of newState on the keyboard view, shift off (or as auto-cap says). */
    private void showState(int newState) {
        state = newState;
        if (newState == STATE_SYMBOLS) {
            currentLayout = symbolsLayout;
        } else if (newState == STATE_WEB) {
            currentLayout = webLayout;
            // Labels are read again on every switch to web, since bookmarks can change while
            // another screen is open.
            refreshBookmarkLabels();
        } else {
            currentLayout = alphabets.get(alphabetIndex);
        }
        // Any switch clears shift and caps lock; updateShiftState then turns auto-cap on again on
        // an alphabet.
        shifted = false;
        autoShifted = false;
        capsLock = false;
        currentLayout.resetShift();
        if (keyboardView != null) keyboardView.setKeyboard(currentLayout);
        updateShiftState();
    }

    /** The help's pages 12 and 13 show the web layout's '@' and '.', the others the letters. */
    public void showHelpLayout(int page) {
        if (flipper != null) flipper.setDisplayedChild(0);
        showState(page == 12 || page == 13 ? STATE_WEB : STATE_ALPHABET);
    }

    /** Shows the keyboard again, on the web layout when web is true. */
    public void resumeInput(boolean web) {
        if (web) {
            showState(STATE_WEB);
        } else if (state == STATE_WEB) {
            refreshBookmarkLabels();
            refreshKeyboardView();
        }
        // requestShowSelf exists from Android P; older versions show the window directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) requestShowSelf(0);
        else showWindow(true);
    }

    private void refreshKeyboardView() {
        if (keyboardView != null) keyboardView.invalidateAllKeys();
    }

    private void showShift() {
        if (keyboardView != null) keyboardView.setShifted(shifted || capsLock);
        else if (currentLayout != null) currentLayout.setShifted(shifted || capsLock);
    }

    /** With auto-cap on, the first letter of the field and of a sentence is a capital. */
    private void updateShiftState() {
        // Skips the symbols and web layouts, and leaves caps lock alone.
        if (state != STATE_ALPHABET || capsLock) return;
        // A shift that the user pressed lasts for one letter.
        autoShifted = settings.isAutoCapitalize() && isSentenceStart();
        shifted = autoShifted;
        showShift();
    }

    private boolean isSentenceStart() {
        InputConnection ic = getCurrentInputConnection();
        EditorInfo info = getCurrentInputEditorInfo();
        if (ic == null) return false;
        if (info != null) {
            int inputClass = info.inputType & InputType.TYPE_MASK_CLASS;
            int variation = info.inputType & InputType.TYPE_MASK_VARIATION;
            // Only text fields or fields without a class auto-capitalize; email, URI and password
            // fields never do. With no editor info these checks are skipped.
            if (inputClass != InputType.TYPE_CLASS_TEXT && inputClass != InputType.TYPE_NULL) return false;
            if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS || variation == InputType.TYPE_TEXT_VARIATION_URI
                    || InputTypeUtil.isPasswordInput(this)) return false;
        }
        // Reads up to 64 chars and skips trailing spaces.
        CharSequence before = ic.getTextBeforeCursor(64, 0);
        if (before == null) return false;
        int i = before.length();
        while (i > 0 && before.charAt(i - 1) == ' ') i--;
        // Nothing but spaces before the cursor is the field's start, unless all 64 chars read were
        // spaces and text may lie further back.
        if (i == 0) return before.length() < 64;
        char c = before.charAt(i - 1);
        // A newline counts with or without a space after it. '.', '!' or '?' count only with a
        // space after, e.g. "Hi. " capitalizes but "Hi." does not.
        return c == '\n' || i < before.length() && (c == '.' || c == '!' || c == '?');
    }

    private void showSmileyPanel() {
        if (flipper == null) return;
        if (smileyPanel == null) {
            smileyPanel = new SmileyPanel(this);
            smileyPanel.setupViews(flipper);
        }
        // If the keyboard is already laid out, the panel takes its size now; the layout listener
        // covers later changes.
        if (keyboardView.getHeight() > 0) smileyPanel.onResize(keyboardView.getWidth(), keyboardView.getHeight());
        // onStartInputView and showHelpLayout switch back to child 0.
        flipper.setDisplayedChild(1);
    }

    private void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no recognizer installed a toast is shown instead.
            Toast.makeText(this, R.string.voice_input_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    // ---- Web keys ---------------------------------------------------------------------------

    private boolean isBookmarkCode(int code) {
        for (int bookmarkCode : BOOKMARK_CODES) {
            if (bookmarkCode == code) return true;
        }
        return false;
    }

    /** Each bookmark key shows its name (code -> name), or "+" while its slot is empty. */
    private void refreshBookmarkLabels() {
        SharedPreferences prefs = getPrefs();
        for (int code : BOOKMARK_CODES) {
            // Each slot is stored under its code as a decimal string, e.g. "-235"; the stored
            // value is a name, which is itself the key of the address.
            String name = prefs.getString("" + code, null);
            webLayout.setKeyLabel(code, TextUtils.isEmpty(name) ? "+" : name);
        }
    }

    /** Types the bookmark's address (name -> address); an empty slot opens the bookmark dialog. */
    private void typeBookmark(int code) {
        SharedPreferences prefs = getPrefs();
        String name = prefs.getString("" + code, null);
        String url = TextUtils.isEmpty(name) ? null : prefs.getString(name, null);
        // A named slot without an address also opens the dialog for that slot.
        if (TextUtils.isEmpty(url)) openBookmarkDialog(code);
        else commitText(url);
    }

    /** The first bookmark code without a name, else the last one. */
    private int emptyBookmarkCode() {
        SharedPreferences prefs = getPrefs();
        for (int code : BOOKMARK_CODES) {
            if (TextUtils.isEmpty(prefs.getString("" + code, null))) return code;
        }
        // With every slot named, the last slot is handed to the dialog.
        return BOOKMARK_CODES[BOOKMARK_CODES.length - 1];
    }

    private void openBookmarkDialog(int code) {
        Intent intent = new Intent(this, ActivityDialogs.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(getString(R.string.is_web_keyboard_dialog_activity), true);
        intent.putExtra(getString(R.string.key_code), code);
        // True while help page 11 is shown.
        intent.putExtra(getString(R.string.is_help_showing), KeyboardController.getInstance().getHelpPage() == 11);
        startActivity(intent);
    }

    // ---- Suggestions and learned words ------------------------------------------------------

    public CandidateView getCandidateView() {
        return candidateView;
    }

    private boolean isCandidatesOn() {
        return getPrefs().getBoolean(getString(R.string.settings_key_candidate_view),
                getResources().getBoolean(R.bool.settings_default_candidate_view));
    }

    /** The letters right before the cursor. */
    private String wordBeforeCursor(InputConnection ic) {
        // At most 48 chars are read, so a longer run of letters is cut at that length.
        CharSequence before = ic.getTextBeforeCursor(48, 0);
        if (before == null) return "";
        int i = before.length();
        while (i > 0 && Character.isLetter(before.charAt(i - 1))) i--;
        return before.subSequence(i, before.length()).toString();
    }

    private void recordWordBeforeCursor(InputConnection ic) {
        // Nothing typed in a password field is learned.
        if (InputTypeUtil.isPasswordInput(this)) return;
        String word = wordBeforeCursor(ic);
        // Single letters are not learned.
        if (word.length() > 1) recordWord(word);
    }

    /** Adds the word to the word database, or raises its frequency. */
    public void recordWord(CharSequence word) {
        if (word != null) wordDatabase.addWordInBackground(word.toString(), 1);
    }

    /** Lists the database's words for the word being typed, most frequent first. */
    public void updateSuggestions() {
        InputConnection ic = getCurrentInputConnection();
        // Does nothing without a strip or field, or while suggestions are off in the settings.
        if (candidateView == null || ic == null || !isCandidatesOn()) return;
        String word = wordBeforeCursor(ic);
        // Under two letters, such as right after a space, the strip is emptied instead.
        if (word.length() < 2) {
            clearSuggestions();
            return;
        }
        // The search uses the lowercased word, and results come back through the callback.
        new WordDatabaseHelper(this, WORD_DATABASE, null, 1).searchWords(word.toLowerCase(Locale.getDefault()),
                new SuggestionCallback() {
                    @Override
                    public void onResult(ArrayList<CharSequence> results) {
                        // The strip may be gone by the time results arrive, so it is checked
                        // again.
                        if (candidateView != null) candidateView.setSuggestions(results, false, true, true);
                    }

                    @Override
                    public void onProgress(String val) {
                    }
                });
    }

    /** A swype begins: the strip's words are for the word before. */
    public void refreshCandidates() {
        clearSuggestions();
    }

    private void clearSuggestions() {
        // Empties the strip with all its flags off.
        if (candidateView != null) candidateView.setSuggestions(Collections.<CharSequence>emptyList(), false, false, false);
    }

    /**
     * The picked word replaces the word before the cursor (or the one before a space, as swype
     * leaves it), followed by a space.
     */
    @Override
    public void pickSuggestion(int index) {
        InputConnection ic = getCurrentInputConnection();
        CharSequence suggestion = candidateView == null ? null : candidateView.getSuggestion(index);
        if (ic == null || suggestion == null) return;
        CharSequence before = ic.getTextBeforeCursor(48, 0);
        String text = before == null ? "" : before.toString();
        // A single trailing space is stepped over, so the word before it is replaced and, since
        // the delete runs to the end of text, the space goes too.
        int end = text.endsWith(" ") ? text.length() - 1 : text.length();
        int start = end;
        while (start > 0 && Character.isLetter(text.charAt(start - 1))) start--;
        String word = suggestion.toString();
        // A capital first letter on the typed word carries over to the suggestion's first letter.
        if (start < end && Character.isUpperCase(text.charAt(start)) && word.length() > 0) {
            word = Character.toUpperCase(word.charAt(0)) + word.substring(1);
        }
        // The delete and the commit form one batch edit, so the field sees them as one change.
        ic.beginBatchEdit();
        ic.deleteSurroundingText(text.length() - start, 0);
        ic.commitText(word + " ", 1);
        ic.endBatchEdit();
        // The suggestion is learned as listed, not in the capitalized form that was typed.
        recordWord(suggestion);
        clearSuggestions();
        updateShiftState();
    }

    // ---- Settings ---------------------------------------------------------------------------

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void loadSettings(SharedPreferences prefs) {
        soundOn = prefs.getBoolean(getString(R.string.settings_key_sound_on),
                getResources().getBoolean(R.bool.settings_default_sound_on));
        // Defaults to entry 1 when nothing is stored.
        soundPosition = prefs.getInt(getString(R.string.settings_key_selected_sound_pos), 1);
        vibrationMs = prefs.getInt(getString(R.string.settings_key_vibrate_on_key_press_duration),
                getResources().getInteger(R.integer.settings_default_int_vibrate_on_key_press_duration));
        settings.setAutoCapitalize(prefs.getBoolean(getString(R.string.settings_key_auto_cap),
                getResources().getBoolean(R.bool.settings_default_auto_cap)));
        // As the settings screen shows it: on unless stored as unchecked.
        voiceKey = !getString(R.string.settings_value_voice_input_unchecked).equals(prefs.getString(
                getString(R.string.settings_key_ext_kbd_bottom_row_key), getString(R.string.settings_default_ext_kbd_bottom_row_key)));
        // Split is on only when the stored value equals the landscape split value.
        splitInLandscape = getString(R.string.setting_value_split_in_land).equals(prefs.getString(
                getString(R.string.settings_key_default_split_state), getString(R.string.settings_default_default_split_state)));
        // Both orientations fall back to the portrait default factor.
        String defaultZoom = getString(R.string.settings_default_portrait_keyboard_height_factor);
        zoomPortrait = parseFactor(prefs.getString(getString(R.string.settings_key_zoom_factor_in_portrait), defaultZoom));
        zoomLandscape = parseFactor(prefs.getString(getString(R.string.settings_key_zoom_factor_in_landscape), defaultZoom));
    }

    private float parseFactor(String value) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException | NullPointerException e) {
            return 1f;
        }
    }

    /**
     * Applies the setting stored under key (FlinkApplication hands every change over): sound,
     * vibration, auto-cap at once; candidates shown or hidden; the theme; the layouts made again
     * for the voice key, split, height and the enabled layouts.
     */
    public void onPreferenceChanged(SharedPreferences prefs, String key) {
        // Every change reloads all settings first, even for keys this method does not act on.
        loadSettings(prefs);
        // A null key only reloads.
        if (key == null) return;
        if (key.equals(getString(R.string.settings_key_candidate_view))) {
            setCandidatesViewShown(prefs.getBoolean(key, getResources().getBoolean(R.bool.settings_default_candidate_view)));
        } else if (key.equals(getString(R.string.settings_key_keyboard_theme_key))) {
            applyTheme();
        } else if (key.startsWith("keyboard_") || key.equals(getString(R.string.settings_key_ext_kbd_bottom_row_key))
                || key.equals(getString(R.string.settings_key_default_split_state))
                || key.equals(getString(R.string.settings_key_zoom_factor_in_portrait))
                || key.equals(getString(R.string.settings_key_zoom_factor_in_landscape))) {
            buildLayouts();
            showState(state);
        } else if (key.equals(getString(R.string.settings_key_auto_cap))) {
            // Applies the new auto-cap setting to the shift right away.
            updateShiftState();
        }
    }

    private void applyTheme() {
        // Loads the selected theme onto the keyboard view, if it exists.
        if (keyboardView != null) keyboardView.setTheme(ThemeLoader.getSelectedTheme(this));
    }

    private void onRingerModeChanged() {
        // Both vibrate and silent mode count as silent for key sounds.
        silent = audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /** The chosen key sound while sound is on and the phone is not silent; the vibration. */
    private void playKeyFeedback() {
        // Volume -1 plays the effect at the system's default volume.
        if (soundOn && !silent) audioManager.playSoundEffect(SOUND_EFFECTS[soundPosition % SOUND_EFFECTS.length], -1f);
        if (vibrationMs > 0 && vibrator != null) vibrator.vibrate(vibrationMs);
    }

    /** Runs the action stored for a swipe (prefs_gesture) while swype is off. */
    private void runGesture(String key, String defaultAction) {
        // While swype is on, swipes belong to it and do nothing here.
        if (keyboardSettings.isSwypeActive()) return;
        // A stored action not listed below does nothing.
        switch (getPrefs().getString(key, defaultAction)) {
            case "delete_word":
                deleteWordBeforeCursor();
                break;
            case "shift":
                handleShift();
                break;
            case "space":
                commitSpace();
                break;
            case "switch_layout":
                // Goes through handleKey, so it toggles alphabet and symbols with no key feedback.
                handleKey(KeyboardLayout.KEYCODE_MODE_CHANGE, false);
                break;
            case "hide_keyboard":
                requestHideSelf(0);
                break;
        }
    }

    /** Deletes the word before the cursor with the spaces after it. */
    private void deleteWordBeforeCursor() {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        // E.g. "see you  " skips the two spaces, then "you", deleting 5 chars and leaving "see ".
        CharSequence before = ic.getTextBeforeCursor(48, 0);
        if (before == null) return;
        int i = before.length();
        while (i > 0 && before.charAt(i - 1) == ' ') i--;
        while (i > 0 && before.charAt(i - 1) != ' ') i--;
        ic.deleteSurroundingText(before.length() - i, 0);
        updateShiftState();
        clearSuggestions();
    }

    public Settings getSettings() {
        return settings;
    }

    public KeyboardSettings getKeyboardSettings() {
        return keyboardSettings;
    }

    // ---- Dialogs over the keyboard ----------------------------------------------------------

    /** The view whose window the dialogs over the keyboard attach to. */
    public View getAnchorView() {
        return keyboardView;
    }

    /** The keyboard's settings dialog (sound, swype, vibration, links), shown over the keyboard. */
    public Dialog showHelpDialog() {
        SettingsDialog dialog = new SettingsDialog(this);
        // Without the keyboard view the dialog keeps its default window settings.
        if (getAnchorView() != null) {
            dialog.getWindow().setAttributes(DialogHelper.createWindowParams(this, Gravity.BOTTOM, 0,
                    WindowManager.LayoutParams.MATCH_PARENT));
            // FLAG_ALT_FOCUSABLE_IM keeps the dialog's window from claiming the soft keyboard for
            // itself.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        dialog.show();
        return dialog;
    }

    /** A dialog over the keyboard closed: the web keys may have changed. */
    public void onDialogClosed() {
        // Only the web layout shows bookmark labels, so other states need nothing.
        if (state == STATE_WEB) {
            refreshBookmarkLabels();
            refreshKeyboardView();
        }
    }

    public void openDictionarySettings() {
        // Started from a service, so the activity needs its own task.
        startActivity(new Intent(this, UserDictionaryEditorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void openKeyboardSettings() {
        startActivity(new Intent(this, Keyboards.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // ---- Nested types -----------------------------------------------------------------------

    private static EditorWrapper running() {
        // The service registered in onCreate, or null before that or after onDestroy.
        return KeyboardController.getInstance().getKeyboard();
    }

    /** Typing settings of the running keyboard. */
    public class Settings {
        /**
         * Set by loadSettings and read by updateShiftState.
         */
        private boolean autoCapitalize;

        public boolean isAutoCapitalize() {
            return autoCapitalize;
        }

        public void setAutoCapitalize(boolean autoCapitalize) {
            this.autoCapitalize = autoCapitalize;
        }

        /** Caps lock is on. */
        public boolean isAllCaps() {
            // Reads the outer service's field, so the value is always current.
            return capsLock;
        }
    }

    public class KeyboardSettings {
        /** Swype typing is on (swype_status). */
        public boolean isSwypeActive() {
            // Falls back to the resource default when nothing is stored.
            return getPrefs().getBoolean(getString(R.string.swype_status),
                    getResources().getBoolean(R.bool.settings_default_swype_status));
        }
    }

    /** The help's steps, moved on by the user's actions and the keyboard. */
    public static class HelpManager {
        /**
         * One shared instance; each method forwards to KeyboardController.
         */
        private static final HelpManager instance = new HelpManager();

        public static HelpManager getInstance() {
            return instance;
        }

        /** Step from moves on to step to, when from is the help page shown. */
        public void switchStep(int from, int to) {
            KeyboardController.getInstance().switchStep(from, to);
        }

        /** Types text through the keyboard's keys. */
        public void show(String text, int intervalMs) {
            KeyboardController.getInstance().typeText(text, intervalMs);
        }

        /** Stops the help's typing: the user takes over. */
        public void hide() {
            KeyboardController.getInstance().stopTyping();
        }
    }

    /**
     * The running keyboard's state as the smiley panel sees it: mode is the help page shown (-1
     * without the help), state the layout shown.
     */
    public static class Keyboard {
        private static final Keyboard instance = new Keyboard();

        public static Keyboard getInstance() {
            return instance;
        }

        public int getMode() {
            return KeyboardController.getInstance().getHelpPage();
        }

        public int getState() {
            EditorWrapper keyboard = running();
            // Returns STATE_ALPHABET while no keyboard is running.
            return keyboard == null ? STATE_ALPHABET : keyboard.state;
        }

        /** Shows the layout of state again. */
        public void update(int state, int mode) {
            EditorWrapper keyboard = running();
            // Does nothing while no keyboard is running.
            if (keyboard != null) keyboard.showState(state);
        }

        public void refresh() {
            EditorWrapper keyboard = running();
            // Redraws every key, for example after labels changed.
            if (keyboard != null) keyboard.refreshKeyboardView();
        }
    }

    public static class Controller {
        /**
         * Each Controller has its own helper; the static field controller holds the one the help
         * uses.
         */
        private final KeyboardHelper keyboardHelper = new KeyboardHelper();

        public KeyboardHelper getKeyboardHelper() {
            return keyboardHelper;
        }
    }

    public static class KeyboardHelper {
        /** The help's step from moves on to step to (HelpManager.switchStep). */
        public void switchStep(int from, int to) {
            // Forwards to HelpManager, which in turn forwards to KeyboardController.
            HelpManager.getInstance().switchStep(from, to);
        }
    }
}
