/*
 * Turns the word typed just before the cursor into replacement text through two asynchronous
 * lookups and a delete-then-commit edit. handleInput cuts the word out of the editor's extracted
 * text and checks the auto-text preference and the TypingObserver's backspace state; then
 * lookupShortWord queries requester 2 for the lowercased word. A hit there makes
 * resolveSpecialWord compute a value such as the time, date, account name, device id or location;
 * a miss queries requester 1 and takes the first stored target. Either result reaches
 * replaceWithExpansion, which deletes the typed characters and starts a TextCommitter with this
 * object as listener. onComplete later passes the replaced pair to the TypingObserver.
 */
package com.prideria.keyboard.ui.autotext;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.inputmethodservice.InputMethodService;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import androidx.core.content.ContextCompat;

import ime.core.service.EditorWrapper;
import com.prideria.keyboard.model.Translation;
import app.request.ServiceRequesterPool;
import app.request.model.GetRequest;
import app.ui.MainHandler;
import app.ui.prefs.PrefsManager;

import com.prideria.keyboard.R;
import com.prideria.keyboard.update.TextCommitter;
import com.prideria.keyboard.update.swype.TypingObserver;
import com.prideria.keyboard.update.util.InputTypeUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Expands the typed short word before the cursor into stored text or a resolved special value. It
 * records the last replacement so onComplete() can report it to the TypingObserver.
 */
public class AutoTextCommandExecutor implements TextCommitter.CompletionListener {
    /**
     * Set by handleInput on every handled input. onComplete() and both lookup requests read it, so
     * handleInput must run before either.
     */
    EditorWrapper inputService;
    /**
     * typedText and expandedText hold the pair from the most recent replacement. onComplete() reads
     * them once the committer finishes.
     */
    private String typedText;
    private String expandedText;

    /**
     * Gets the user's last known location
     * @return geocoded location string
     */
    @SuppressWarnings({"ResourceType"})
    private String getLocationString(InputMethodService inputService) {

        // Returns null when neither location permission is granted, or when no fix or address is
        // found. Returns "" when there is no GPS fix and the network provider is off. Callers test
        // with TextUtils.isEmpty, so all three mean no replacement.
        LocationManager locationManager = (LocationManager) inputService.getSystemService(Context.LOCATION_SERVICE);

        // Either fine or coarse location permission is enough; the method stops only when both are
        // denied.
        if (ContextCompat.checkSelfPermission(inputService, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(inputService,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        // Only cached fixes are read and no new fix is requested; the GPS provider's fix is tried
        // first.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if(location != null) {
            return decodeLocation(inputService, location);
        }
        else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Reached only when GPS has no cached fix; this fix may also be null, which
            // decodeLocation turns into null.
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return decodeLocation(inputService, location);
        }
        else {
            return "";
        }
    }

    /**
     * Reverse-geocodes the fix into one string using the default locale. It returns null for a
     * null fix, for an IOException from the geocoder, or when no address comes back.
     */
    private String decodeLocation(InputMethodService inputService, Location location) {

        System.out.println("AutoTextCommandExecutor.decodeLocation() : " + location);
        if(location == null) {return null;}

        Geocoder geocoder;
        List<Address> addresses = null;
        geocoder = new Geocoder(inputService, Locale.getDefault());

        try {
            // At most one address is requested; on IOException the stack trace is printed and
            // addresses stays null.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(addresses == null || addresses.isEmpty())
            return null;

        Address address = addresses.get(0);
        String address1 = address.getAddressLine(0);
        String address2 = address.getAddressLine(1);
        String address3 = address.getAddressLine(2);

        // Up to three address lines are joined with no separator between them; a missing line
        // adds nothing.
        String addressText = (address1 == null ? "" : address1) + (address2 == null ? "" : address2)
                + (address3 == null ? "" : address3);

        System.out.println("AutoTextEditor.getCurrentLocationString(...).new ConnectionCallbacks() {...}.onConnected() :" + addressText);
        return addressText;
    }


    /**
     * Scans DB for Short Word
     * @param inputService input method service
     * @param inputConnection input connection
     * @param word word to lookup
     */
    private void lookupShortWord(EditorWrapper inputService, InputConnection inputConnection, String word) {

        // Blank or all-space input ends here with no request, so no callback follows.
        if(TextUtils.isEmpty(word) || TextUtils.isEmpty(word.trim()))return;

        // Only the query key is trimmed and lowercased; the raw word goes to the receiver as
        // typedText, so the later delete counts every typed character, a trailing space included.
        String shortWord = word.trim().toLowerCase();
        GetRequest.GetRequestBuilder builder = new GetRequest.GetRequestBuilder();
        builder.setWhere("short_word=?");
        builder.setSelectionArgs(new String[]{shortWord});
        builder.setRequiresNetwork(false);
        builder.setResultReceiver(new ShortWordResultReceiver(this, MainHandler.getInstance(), shortWord, inputConnection, inputService, word));
        GetRequest request = builder.build();
        // This uses the field set in handleInput, not the parameter. Requester 2 is asked first,
        // and a hit there is treated as a special word.
        ServiceRequesterPool.getInstance(this.inputService).getRequester(2).submit(request);
    }

    /**
     * Chains the two lookups. It holds the connection, editor and typed text captured at lookup
     * time, so the eventual replacement acts on those even though the reply arrives later through
     * MainHandler.
     */
    class ShortWordResultReceiver extends ResultReceiver {

        final AutoTextCommandExecutor executor;
        final String shortWord;
        final InputConnection connection;
        final EditorWrapper editor;
        final String typedText;


        ShortWordResultReceiver(AutoTextCommandExecutor executor, Handler handler, String shortWord, InputConnection inputConnection, EditorWrapper inputService, String typedText) {
            super(handler);
            this.executor = executor;
            this.shortWord = shortWord;
            this.connection = inputConnection;
            this.editor = inputService;
            this.typedText = typedText;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Any result code other than 1 ends the chain quietly, with no fallback query.
            if (resultCode == 1) {

                ArrayList<Translation> words = resultData.getParcelableArrayList("com.mavenworkforce.mavenmate.baseintentservice.EXTRA_RESULT");

                if (words != null && words.size() > 0) {
                    // The returned rows are only tested for presence; the value comes from
                    // resolveSpecialWord. An unknown word, or a special value that is null or
                    // empty such as a missing account, leaves the text alone.
                    String word = executor.resolveSpecialWord(shortWord, connection, editor);
                    if (!TextUtils.isEmpty(word))
                        executor.replaceWithExpansion(connection, editor, word, typedText);
                } else {
                    // A successful but empty result falls back to requester 1 with the same
                    // short_word filter.
                    try {
                        GetRequest.GetRequestBuilder builder = new GetRequest.GetRequestBuilder();
                        builder.setWhere("short_word=?");
                        builder.setSelectionArgs(new String[]{shortWord});
                        builder.setRequiresNetwork(false);
                        builder.setResultReceiver(new ExpansionResultReceiver(this, MainHandler.getInstance()));
                        GetRequest request = builder.build();
                        ServiceRequesterPool.getInstance(executor.inputService).getRequester(1).submit(request);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }


        /**
         * Ends the fallback lookup: the first returned row's target is used as the expansion, and
         * further rows are ignored.
         */
        class ExpansionResultReceiver extends ResultReceiver {

            final ShortWordResultReceiver receiver;

            ExpansionResultReceiver(ShortWordResultReceiver receiver, Handler handler) {
                super(handler);
                this.receiver = receiver;
            }

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

                if(resultCode == 1) {

                    ArrayList<Translation> translations = resultData.getParcelableArrayList("com.mavenworkforce.mavenmate.baseintentservice.EXTRA_RESULT");

                    if(translations != null && translations.size() > 0) {
                        Translation translation = translations.get(0);
                        final String destination = translation.getTarget();

                        if(!TextUtils.isEmpty(destination)) {
                            receiver.executor.replaceWithExpansion(receiver.connection, receiver.editor, destination, receiver.typedText);
                        }
                    }
                }
            }
        }
    }


    /**
     * Replaces short word with RHS expansion
     * @param inputConnection input connection
     * @param inputService inputService instance.
     */
    final boolean replaceWithExpansion(InputConnection inputConnection, EditorWrapper inputService, String destination, String shortWord) {

        // An empty destination leaves the editor untouched and returns false.
        if(!TextUtils.isEmpty(destination)) {
            // Deletes backward from the current cursor by the typed length, e.g. 3 for "ct ", so
            // it removes the typed word only while the cursor has not moved since handleInput
            // measured it.
            inputConnection.deleteSurroundingText(shortWord.length(), 0);
            // This object is set as listener, so onComplete runs once the committer finishes
            // writing.
            TextCommitter committer = TextCommitter.writeText(1, inputConnection, destination);
            committer.setListener(this);
            // Stored right after the commit is started, so onComplete() reports this pair.
            typedText = shortWord;
            expandedText = destination;
            inputService.setCommittedText(destination);
            return true;
        }

        return false;
    }

    /**
     * Gets the current date string.
     * @return current date string
     */
    private String getDateString() {
        Calendar c = Calendar.getInstance();
        // Standalone abbreviated day name, then two-digit day and month and four-digit year joined
        // by colons, in the default locale.
        SimpleDateFormat df = new SimpleDateFormat("ccc dd:MM:yyyy", Locale.getDefault());
        return df.format(c.getTime());
    }

    /**
     * Gets unique device identification.
     * @return device unique id
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getDeviceIdText(InputMethodService inputService) {
        TelephonyManager telephonyManager =
                ((TelephonyManager)inputService.getSystemService(Context.TELEPHONY_SERVICE));
        // The value is whatever getDeviceId returns; if it is null or empty, no replacement is
        // made.
        return telephonyManager.getDeviceId();
    }

    /**
     * Gets current date & time
     * @return date-time string
     */
    private String getDateTime(){
        // Date and time each read the clock through their own Calendar, joined by one space.
        return getDateString() + " " + getCurrentTime();
    }


    /**
     * Synchronously get's google account email.
     */
    private String getGoogleAccountName(InputMethodService inputService) {

        AccountManager am = AccountManager.get(inputService);
        Account[] accounts = am.getAccountsByType("com.google");
        // Only the first account of type com.google is used; with none, null is returned and
        // nothing is replaced.
        if (accounts != null && accounts.length > 0) {
            return  accounts[0].name;
        }

        return null;
    }


    /**
     * Gets formatted current time
     * @return time text
     */
    private String getCurrentTime() {
        Calendar c = Calendar.getInstance();
        // 12-hour hour, minutes and the AM/PM marker, each joined by a colon, in the default
        // locale.
        SimpleDateFormat df = new SimpleDateFormat("hh:mm:aa", Locale.getDefault());
        return df.format(c.getTime());
    }


    /**
     * Resolves special words if valid.
     *
     * @return valid special word
     */
    public String resolveSpecialWord(String word, InputConnection ic, InputMethodService inputService) {

        // Blank input matches nothing and returns null.
        if(TextUtils.isEmpty(word) || TextUtils.isEmpty(word.trim())) {
            return null;
        }

        // Matching ignores case and outer spaces, so " CT" resolves like "ct".
        word = word.trim().toLowerCase();
        String resolvedWord;

        switch (word) {

            case "ct":{
                resolvedWord = getCurrentTime();
                break;
            }

            case "cd": {
                resolvedWord = getDateString();
                break;
            }

            case "cdt": {
                resolvedWord = getDateTime();
                break;
            }

            case "mail":{
                resolvedWord = getGoogleAccountName(inputService);
                break;
            }

            case "ime": {
                resolvedWord = getDeviceIdText(inputService);
                break;
            }

            case "loc":{
                resolvedWord = getLocationString(inputService);
                break;
            }

            // Any other word yields null, the same outcome as a special word whose value is
            // unavailable.
            default: {
                return null;
            }
        }

        return resolvedWord;
    }

    @Override
    public void onComplete() {
        // Relies on inputService set by an earlier handleInput. The cursor reported with the
        // typed/expanded pair is read after the commit has finished.
        inputService.onCommitCompleted();
        TypingObserver observer = TypingObserver.getInstance(inputService);
        observer.setCorrection(typedText, expandedText,
                inputService.getCursorPosition(inputService.getCurrentInputConnection()));
    }


    /**
     * Checks if typed text is a command
     * @param ic input connection
     * @param inputService input service
     */
    public boolean handleInput(InputConnection ic, EditorWrapper inputService) {

        // Every path returns false, even when a lookup is started, because the replacement happens
        // later in the callbacks; any exception is printed and swallowed.
        try {

            // Null arguments and password fields are skipped before the field is set, so
            // inputService then keeps its earlier value.
            if (ic != null && inputService != null && !InputTypeUtil.isPasswordInput(inputService)) {

                this.inputService = inputService;

                final int flags = 0;
                // Flag 0 fetches the text once, without asking for later change updates; an empty
                // editor stops below.
                ExtractedText extractedText =
                        ic.getExtractedText(new ExtractedTextRequest(), flags);
                if (extractedText != null && !TextUtils.isEmpty(extractedText.text)) {

                    final String textBefore = extractedText.text.toString();
                    final int cursorPos = inputService.getCursorPosition(ic);

                    // Searching from cursorPos - 2 skips the character just before the cursor, so
                    // a space just typed is not taken as the word's start. Example: "hi ct " with
                    // the cursor at 6 searches from 4 and finds the space at 2.
                    final int spaceLastBeforeCursor =
                            textBefore.lastIndexOf(" ", cursorPos - 2);
                    // With no earlier space the search gives -1, so the word starts at 0; in the
                    // example it starts at 3.
                    final int textBeginIndex = spaceLastBeforeCursor + 1;

                    if (textBeginIndex < textBefore.length() && cursorPos <= textBefore.length()) {

                        // The slice runs up to the cursor and keeps the trailing space: "ct " in
                        // the example.
                        String typedText = textBefore.substring(textBeginIndex, cursorPos);

                        if (!TextUtils.isEmpty(typedText)) {

                            final PrefsManager prefsManager = PrefsManager.getInstance();
                            // The on/off preference is read on every handled input, so a change
                            // applies to the next word.
                            final boolean enabled = prefsManager.getPrefBoolean(inputService,
                                    inputService.getString(R.string.pref_key_is_auto_text_activated),
                                    R.bool.pref_default_key_is_auto_text_activated);

                            if(enabled) {

                                TypingObserver observer = TypingObserver.getInstance(inputService);

                                int observedCursorPos = observer.getObservedCursor();
                                int currentCursorPos = inputService.getCursorPosition(ic);

                                // When the observer's recorded cursor matches the current one and
                                // the typed word equals its last correction ignoring outer spaces,
                                // a positive backspace count is cleared and no lookup is made. The
                                // count is then 0, so the next such input at that position goes on
                                // to the lookup.
                                if(observedCursorPos == currentCursorPos) {

                                    String correctedWord =
                                            observer.getCorrectedWord();
                                    if(typedText.trim().equals(correctedWord.trim())) {
                                        if(observer.getBackspaceCount() > 0) {
                                            observer.resetBackspaceCount();
                                            return false;
                                        }
                                    }
                                }

                                lookupShortWord(inputService, ic, typedText);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }
}
