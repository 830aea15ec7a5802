/*
 * Shows a sliding panel over the keyboard with two pages, templates and auto text, whose entries
 * can be inserted into the current editor, added to, or selected and deleted. show starts the
 * asynchronous loads of templates, auto-text commands and user auto text, then inflates the layout
 * and pager, and the pager inflates each page lazily. Data and pages can arrive in either order,
 * so loaded and pending flags let whichever comes last build each list. Select mode, select-all
 * and the delete and add buttons all act on the current page's adapter, page 0 for templates and
 * page 1 for auto text. The auto-text enabled preference greys out that page's list and buttons
 * when off.
 */
package com.prideria.keyboard.ui.autotext.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ime.core.service.EditorWrapper;
import com.prideria.keyboard.model.BaseModel;
import com.prideria.keyboard.model.Shortcut;
import com.prideria.keyboard.model.WordEntry;
import app.request.ServiceRequesterPool;
import app.request.model.GetRequest;
import app.ui.LayoutHelper;
import app.ui.MainHandler;
import app.ui.prefs.PrefsManager;

import com.prideria.keyboard.R;
import com.prideria.keyboard.keyboards.views.FlinkKeyboardView;
import com.prideria.keyboard.ui.autotext.AutoTextCommandExecutor;
import com.prideria.keyboard.update.ActivityDialogs;
import com.prideria.keyboard.update.SlidingDialog;
import com.prideria.keyboard.update.TextCommitter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * show must run first, since it sets keyboardView, contentLayout and viewPager, which the other
 * methods read without null checks.
 */
public class TemplateWindow implements View.OnClickListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    private View addButton;
    private View deleteAllButton;
    private LinearLayout contentLayout;
    private SlidingDialog popupWindow;
    /**
     * Set only once both auto-text lists have been received.
     */
    private boolean autoTextReady;
    /**
     * Set when the auto-text page was inflated before its data arrived, so setUpAutoTextIfReady
     * knows to build the list.
     */
    private boolean autoTextListPending;
     public View autoTextPage;
    public View templatePage;
    private ViewPager viewPager;
    private TemplateAdapter templateAdapter;
    /**
     * Set when the template page was inflated before the templates arrived, so the load reply
     * builds the list.
     */
    private boolean templateListPending;
    private MergedWordAdapter autoTextAdapter;
    /**
     * While true, row clicks toggle selection instead of inserting text.
     */
    private boolean selectMode;
    private ArrayList<Shortcut> templates;
    private ArrayList<BaseModel> userAutoText;
    private ArrayList<BaseModel> autoTextCommands;
    private boolean templatesLoaded;
    private FlinkKeyboardView keyboardView;
    /**
     * Dialogs from showDialog, cached by id so each is built once and reused on later calls.
     */
    private HashMap<Integer, Dialog> dialogs;
    private boolean userAutoTextLoaded;
    private boolean autoTextCommandsLoaded;

    public TemplateWindow()
    {
        dialogs=new HashMap<>();
    }

    /**
     * Creates a dialog on first use and reuses the cached one afterwards. Id 6 is the invalid-data
     * message and id 4 the delete confirmation. Any other id shows only a dialog already cached
     * under it.
     */
    private void showDialog(int id, int msgId)
    {
        boolean isNew=false;
        Dialog dialog = dialogs.get(id);
        if (dialog == null)
            isNew=true;
        switch (id)
        {
            case 6:
                if (isNew)
                    dialog = createInvalidDataDialog();
                // A msgId of 0 keeps the text the dialog already has.
                if (0 != msgId)
                {
                    TextView msgView = dialog.findViewById(R.id.dialog_msg);
                    msgView.setText(msgId);
                }
                break;
            case 4:
                if (isNew)
                    dialog = createDeleteConfirmDialog();
                break;
        }

        if (dialog != null)
        {
            if (isNew)
                dialogs.put(id, dialog);
            dialog.show();
        }

    }

    /**
     * Attaches the dialog to the given view's window through its token so it can appear over the
     * keyboard. It dims the content behind by 0.8 and places the dialog by gravity and vertical
     * margin.
     */
    private void positionDialog(Dialog dialog, View view, int gravity, int vMargin,
                                int width)
    {
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.token = view.getWindowToken();
        params.gravity = gravity;
        params.dimAmount = 0.8F;
        params.type = android.view.WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.verticalMargin = vMargin;
        // The dialog is only as tall as its content.
        params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = width;
        window.setAttributes(params);
        // FLAG_ALT_FOCUSABLE_IM inverts how the dialog's focusability relates to the input method.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Sends two independent requests, newest updated first: auto-text commands and the user's own
     * entries. Each reply stores its list, sets its flag and calls setUpAutoTextIfReady, so the
     * list is built only after the second reply, in either order.
     */
    private void loadAutoTextData(Context context)
    {
        ServiceRequesterPool servicePool = ServiceRequesterPool.getInstance(context);
        MainHandler mainHandler = MainHandler.getInstance();
        GetRequest commandRequest = new GetRequest.GetRequestBuilder()
                .setSortOrder("updated_timestamp DESC")
                .setRequiresNetwork(false)
                .setResultReceiver(new ResultReceiver(mainHandler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Any code other than 1 leaves this list's flag unset, so this load does
                        // not build the auto-text list.
                        if (resultCode == 1) {
                            autoTextCommands = resultData
                                    .getParcelableArrayList("com.mavenworkforce.mavenmate.baseintentservice.EXTRA_RESULT");
                            autoTextCommandsLoaded = true;
                            setUpAutoTextIfReady();
                        }
                    }
                }).build();
        servicePool.getRequester(2).submit(commandRequest);
        GetRequest autotextRequest = new GetRequest.GetRequestBuilder()
                .setSortOrder("updated_timestamp DESC")
                .setRequiresNetwork(false)
                .setResultReceiver(new ResultReceiver(mainHandler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultCode == 1) {
                            userAutoText = resultData
                                    .getParcelableArrayList("com.mavenworkforce.mavenmate.baseintentservice.EXTRA_RESULT");
                            userAutoTextLoaded = true;
                            setUpAutoTextIfReady();
                        }
                    }
                }).build();
        servicePool.getRequester(1).submit(autotextRequest);
    }

    /**
     * The click handler treats positions below the number of commands as commands and the rest as
     * user entries. For example, with 3 commands, position 3 is the first user entry.
     */
    private void setUpAutoTextList(Context context, ListView list)
    {
        autoTextAdapter = new MergedWordAdapter(context, autoTextCommands, userAutoText);
        list.setAdapter(autoTextAdapter);
        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
            {
                System.out.println("PopupWindowAutoText.setUpAutoTextList(...).new OnItemClickListener() {...}.onItemClick()");
                int cntCommands = autoTextCommands.size();
                // In select mode only user entries toggle, so commands cannot be picked for
                // deletion. Clicks on commands do nothing then.
                if (selectMode && position >= cntCommands)
                    autoTextAdapter.setSelected(position, !autoTextAdapter.isSelected(position));
                else
                if (!selectMode)
                {
                    // The keyboard view's context is the editor service, which supplies the
                    // current input connection.
                    InputMethodService service = (EditorWrapper)keyboardView.getContext();
                    android.view.inputmethod.InputConnection inconn=service.getCurrentInputConnection();
                    String replacingWord=null;
                    if (position >= cntCommands)
                        replacingWord = autoTextAdapter.getPhrase(position);
                    else
                    {
                        // A command's key is turned into text by the executor, which is given the
                        // input connection and the service.
                        AutoTextCommandExecutor autoTextExecutor = new AutoTextCommandExecutor();
                        WordEntry word = (WordEntry)autoTextCommands.get(position);
                        replacingWord = autoTextExecutor.resolveSpecialWord(word.getKey(),inconn, service);
                    }
                    // Writes the chosen text into the editor and closes the panel.
                    TextCommitter.writeText(1,inconn, replacingWord);
                    TemplateWindow.this.hidePopup();
                }
            }

       });
        applyAutoTextEnabled(list);
    }

    /**
     * Reads the preference now but applies it on the next layout pass, when the rows exist as
     * children. The listener removes itself, so it runs once per call.
     */
    private void applyAutoTextEnabled(final ListView list)
    {
        Context context = list.getContext();
        PrefsManager prefs = PrefsManager.getInstance();
        String autoTextEnabledKey = context.getString(R.string.pref_key_is_auto_text_activated);
        final boolean isEnabled = prefs.getPrefBoolean(context, autoTextEnabledKey,
                R.bool.pref_default_key_is_auto_text_activated);
        list.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout()
            {
                setListEnabled(list, isEnabled);
                LayoutHelper.configureLayout(list, list.getContext());
                list .getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

        });
    }

    /**
     * Page 1 is auto text, so showAutoTextTab opens on it. Otherwise the pager stays on templates.
     */
    private void setUpPager(ViewPager pager, TabLayout tabs, boolean showAutoTextTab)
    {
        AutoTextPagerAdapter autoTextPagerAdapter = new AutoTextPagerAdapter();
        pager.setAdapter(autoTextPagerAdapter);
        pager.addOnPageChangeListener(this);
        tabs.setupWithViewPager(pager);
        if (showAutoTextTab)
            pager.setCurrentItem(1);
    }

    /**
     * Fetches templates newest first. If the template page was inflated before this reply, the
     * list is built here; otherwise setUpEmptyTemplateList builds it when the page is created.
     */
    private void loadTemplates(Context context)
    {
        ServiceRequesterPool servicePool = ServiceRequesterPool.getInstance(context);
        MainHandler mainHandler = MainHandler.getInstance();
        GetRequest request = new GetRequest.GetRequestBuilder()
                .setSortOrder("updated_timestamp DESC")
                .setRequiresNetwork(false)
                .setResultReceiver(new ResultReceiver(mainHandler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        Log.e(TemplateWindow.class.getName(),"Template fetched");
                        if (resultCode == 1) {
                            templates = resultData
                                    .getParcelableArrayList("com.mavenworkforce.mavenmate.baseintentservice.EXTRA_RESULT");
                            Log.e(TemplateWindow.class.getName(),"Template fetched "+templates.size());
                            templatesLoaded = true;
                            if (templateListPending)
                            {
                                ListView list = templatePage.findViewById(android.R.id.list);
                                setUpTemplateList(list);
                            }
                        }
                    }
                }).build();
        servicePool.getRequester(3).submit(request);
    }

    /**
     * Clearing the pending flag marks the list as built.
     */
    private void setUpTemplateList(ListView list)
    {
        templateAdapter = new TemplateAdapter(list.getContext(), templates);
        list.setAdapter(templateAdapter);
        list.invalidate();
        templateListPending = false;
    }

    /**
     * Changes the current adapter's selection mode and the current page's select-all row together.
     * If that page has not been inflated yet, only the adapter changes.
     */
    private void setSelectMode(boolean multiSelect)
    {
        selectMode = multiSelect;
        SelectableWordAdapter adapter = currentAdapter();
        if (adapter != null)
            adapter.enableSelectionForAll(selectMode);
        View page = null;
        if (viewPager.getCurrentItem() == 0)
            page = templatePage;
        else
            page = autoTextPage;
        if (page == null)
            return;
        LinearLayout selectAllLayout = page.findViewById(R.id.select_all_layout);
        if (multiSelect)
        {
            // Listeners are attached only while the row is shown and detached when it is hidden.
            selectAllLayout.setVisibility(View.VISIBLE);
            ((CheckBox)selectAllLayout.findViewById(R.id.select_all_check)).setOnCheckedChangeListener(this);
            selectAllLayout.findViewById(R.id.select_all_text).setOnClickListener(this);
        } else
        {
            selectAllLayout.setVisibility(View.GONE);
            ((CheckBox)selectAllLayout.findViewById(R.id.select_all_check)).setOnCheckedChangeListener(null);
            selectAllLayout.findViewById(R.id.select_all_text).setOnClickListener(null);
        }
    }

    /**
     * Builds the list now if both auto-text sets have arrived; else the pending flag leaves it for
     * setUpAutoTextIfReady.
     */
    private void setUpAutoTextWhenReady(ListView list)
    {
        Context context = list.getContext();
        if (autoTextReady)
            setUpAutoTextList(context, list);
        else
            autoTextListPending = true;
    }

    /**
     * The empty-text view shows while the list has no rows, and row clicks go to onItemClick. The
     * adapter is attached now if templates are loaded, else when loadTemplates' reply comes.
     */
    private void setUpEmptyTemplateList(ListView list)
    {
        TextView empty = templatePage.findViewById(R.id.empty_user_dictionary);
        empty.setText(R.string.template_settings_empty_text);
        list.setEmptyView(empty);
        list.setOnItemClickListener(this);
        if (templatesLoaded)
            setUpTemplateList(list);
        else
            templateListPending = true;
    }

    /**
     * A full-width, non-cancelable message dialog centered over the keyboard. Its positive button
     * dismisses it and then calls showDialog with id 1 and no message.
     */
    private Dialog createInvalidDataDialog()
    {
        Context context = keyboardView.getContext();
        final Dialog dialog = new Dialog(context,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_message);
        LayoutHelper.configureLayout(dialog.findViewById(R.id.root), context);
        TextView title = dialog.findViewById(R.id.dialog_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.invalid_data);
        dialog.setTitle(R.string.invalid_data);
        dialog.findViewById(R.id.dialog_btn_positive).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                showDialog(1, 0);
            }
        });
        positionDialog(dialog, keyboardView, Gravity.CENTER, 0, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    /**
     * Confirms a batch delete. Yes starts deleteSelected on the current page's adapter; no only
     * dismisses.
     */
    private Dialog createDeleteConfirmDialog()
    {
        Context context = keyboardView.getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatTheme);
        builder.setMessage(R.string.delete_msg);
        builder.setPositiveButton(android.R.string.yes, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                deleteSelected();
                dialog.dismiss();
            }

        });
        builder.setNegativeButton(android.R.string.no, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }

        });
        AlertDialog dialog = builder.create();
        positionDialog(dialog, keyboardView, Gravity.CENTER, 0, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    /**
     * Page 0 maps to the templates adapter and any other page to the auto-text adapter. Either may
     * still be null before its data has loaded.
     */
    private SelectableWordAdapter<? extends BaseModel> currentAdapter()
    {
        if (viewPager.getCurrentItem() == 0)
            return templateAdapter;
        else
            return autoTextAdapter;
    }

    /**
     * The first click enters select mode, refused with a toast when the current adapter is missing
     * or getSecondaryCount is 0. A later click asks for confirmation through dialog 4 if any row
     * is checked, else shows a toast.
     */
    private void onDeleteAllClick()
    {
        if (!selectMode)
        {
            if (currentAdapter() == null || currentAdapter().getSecondaryCount() == 0)
            {
                Toast.makeText(keyboardView.getContext(), "Please, Insert", Toast.LENGTH_SHORT).show();
                return;
            }
            setSelectMode(true);
        } else
        if (countSelected() != 0)
            showDialog(4, 0);
        else
            Toast.makeText(keyboardView.getContext(), "Please, Select ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Wires the add, delete and hide buttons and the auto-text switch to this object. The switch
     * starts hidden; onPageSelected shows it on the auto-text page. Its checked state is set after
     * the listener is attached, so a change here can call onAutoTextToggled and save the same
     * value back.
     */
    private void setUpButtons()
    {
        addButton = contentLayout.findViewById(R.id.add_user_word);
        addButton.setOnClickListener(this);
        deleteAllButton = contentLayout.findViewById(R.id.delete_all);
        deleteAllButton.setOnClickListener(this);
        contentLayout.findViewById(R.id.hide_window).setOnClickListener(this);
        android.widget.Switch enableSwitch = contentLayout
                .findViewById(R.id.autotext_enable_disable);
        enableSwitch.setOnCheckedChangeListener(this);
        enableSwitch.setVisibility(View.GONE);
        Context context = contentLayout.getContext();
        String autoTextEnabledKey = context.getString(R.string.pref_key_is_auto_text_activated);
        PrefsManager prefs = PrefsManager.getInstance();
        boolean isAutoTextEnabled = prefs.getPrefBoolean(context, autoTextEnabledKey,
                R.bool.pref_default_key_is_auto_text_activated);
        enableSwitch.setChecked(isAutoTextEnabled);
    }

    /**
     * popupWindow is null until show runs.
     */
    public void hidePopup()
    {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    /**
     * Only page selection matters here. Scroll state and offsets are ignored.
     */
    @Override
    public void onPageScrollStateChanged(int position)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    /**
     * The preference is saved on every toggle. The list and buttons change only while the auto
     * text page is showing; otherwise onPageSelected reapplies the preference when that page is
     * selected.
     */
    public void onAutoTextToggled(View view, boolean enable)
    {
        // Select mode is left whenever the template adapter is in it, whichever page is showing.
        if (templateAdapter != null && templateAdapter.isSelectionMode())
            setSelectMode(false);
        Context context = view.getContext();
        String autoTextEnabledKey = context.getString(R.string.pref_key_is_auto_text_activated);
        PrefsManager.getInstance().putPrefBoolean(context, autoTextEnabledKey, enable);
        if (viewPager != null && viewPager.getCurrentItem() == 1)
        {
            if (autoTextPage != null)
            {
                ListView autoText = autoTextPage.findViewById(android.R.id.list);
                setListEnabled(autoText, enable);
            }
            contentLayout.findViewById(R.id.delete_all).setEnabled(enable);
            View addUserWord = contentLayout.findViewById(R.id.add_user_word);
            addUserWord.setSelected(enable);
            addUserWord.setEnabled(enable);
        }
    }

    /**
     * Expects each row to be a LinearLayout whose second child is the word TextView. Only rows
     * that currently exist as children change colour; the list's enabled state is set in every
     * case.
     */
    void setListEnabled(ListView list, boolean enabled)
    {
        for (int i = 0; i < list.getChildCount(); i++)
        {
            LinearLayout entry = (LinearLayout)list.getChildAt(i);
            TextView wordName = (TextView)entry.getChildAt(1);
            wordName.setTextColor(Color.parseColor(enabled ? "#303030" : "#a0a0a0"));
            wordName.setEnabled(enabled);
        }

        list.setEnabled(enabled);
    }

    public void show(FlinkKeyboardView view, boolean openAutoTextTab)
    {
        Context context = view.getContext();
        keyboardView = view;
        // Data requests are submitted before the pager and pages exist; the loaded and pending
        // flags reconcile whichever finishes first.
        loadAutoTextData(context);
        loadTemplates(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentLayout = (LinearLayout)inflater.inflate(R.layout.popup_window_auto_text, null);
        viewPager = contentLayout.findViewById(R.id.auto_text_view_pager);
        setUpPager(viewPager, contentLayout.findViewById(R.id.auto_text_tabs), openAutoTextTab);
        setUpButtons();
        // The dialog starts at the keyboard's height and width. The orientation check below
        // overrides these, and in landscape the width becomes the full display width.
        popupWindow = new SlidingDialog(view, 0, 0, keyboardView.getHeight(),
                keyboardView.getWidth(), contentLayout);

        Configuration config = context.getResources().getConfiguration();
        if(config.orientation==Configuration.ORIENTATION_PORTRAIT){

            popupWindow.setHeight(view.getHeight());
            popupWindow.setWidth(view.getWidth());
        }
        else if(config.orientation==Configuration.ORIENTATION_LANDSCAPE){
            popupWindow.setHeight(view.getHeight());
            popupWindow.setWidth(context.getResources().getDisplayMetrics().widthPixels);
        }

        popupWindow.setGravity(Gravity.BOTTOM);
        popupWindow.show();
    }

    /**
     * Sets every state from getFixedCount onward to checkAll and leaves the earlier fixed rows
     * alone. For example, with 3 fixed rows and 5 states only indices 3 and 4 change.
     * notifyDataSetInvalidated then redraws the rows.
     */
    void selectAll(boolean checkAll)
    {
        SelectableWordAdapter adapter = currentAdapter();
        ArrayList<Boolean> selectedStates = adapter.getSelectedStates();
        for (int i = adapter.getFixedCount(); i < selectedStates.size(); i++)
            if (checkAll != selectedStates.get(i))
                selectedStates.set(i, checkAll);

        adapter.notifyDataSetInvalidated();
    }

    /**
     * Counts true entries; a null or empty list gives 0.
     */
    int countSelected()
    {
        SelectableWordAdapter adapter = currentAdapter();
        ArrayList<Boolean> selectedStates = adapter.getSelectedStates();
        if (selectedStates == null || selectedStates.size() == 0)
            return 0;
        int counter = 0;
        Boolean value;
        // The update step adds 1 after each value is read, so states [true, false, true] give 2.
        for (Iterator<Boolean> iterator = selectedStates.iterator(); iterator.hasNext(); counter += value ? 1 : 0)
            value = iterator.next();

        return counter;
    }

    /**
     * Any page change leaves select mode. On the auto-text page the delete and add buttons follow
     * the saved preference, on the templates page they are always enabled, and the enable switch
     * shows only on the auto-text page.
     */
    @Override
    public void onPageSelected(int position)
    {
        setSelectMode(false);
        if (position == 1)
        {
            Context context = contentLayout.getContext();
            PrefsManager prefs = PrefsManager.getInstance();
            String autoTextEnabledKey = context.getString(R.string.pref_key_is_auto_text_activated);
            boolean isEnabled = prefs.getPrefBoolean(context, autoTextEnabledKey,
                    R.bool.pref_default_key_is_auto_text_activated);
            if (deleteAllButton != null)
                deleteAllButton.setEnabled(isEnabled);
            if (addButton != null)
            {
                addButton.setSelected(isEnabled);
                addButton.setEnabled(isEnabled);
            }
        } else
        {
            deleteAllButton.setEnabled(true);
            addButton.setSelected(true);
            addButton.setEnabled(true);
        }
        if (contentLayout == null)
            return;
        View autoTextTab = contentLayout.findViewById(R.id.autotext_enable_disable);

        autoTextTab.setVisibility( position == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs after each auto-text reply. Once both have arrived it marks the data ready and, if the
     * page was inflated first, builds the list.
     */
    public void setUpAutoTextIfReady()
    {
        if (userAutoTextLoaded && autoTextCommandsLoaded)
        {
            autoTextReady = true;
            if (autoTextListPending)
            {
                ListView autoTextList = autoTextPage.findViewById(android.R.id.list);
                // Without the list view the pending flag stays set.
                if (autoTextList == null)
                    return;
                setUpAutoTextList(autoTextList.getContext(), autoTextList);
                autoTextListPending = false;
            }
        }
    }

    void deleteSelected()
    {
        final SelectableWordAdapter adapter = currentAdapter();
        ArrayList<Boolean> selectedStates = adapter.getSelectedStates();
        // A row leaves the list when its delete is done, and a second delete of a kind sent while
        // one is pending is dropped: the last selected row goes first, the next one once the list
        // has changed, and select mode ends when none is left.
        int i = selectedStates == null ? -1 : selectedStates.lastIndexOf(true);
        // Taking the last checked index keeps lower indices valid as rows go. States [false, true,
        // true] delete index 2 first, then 1, then find none.
        if (i < 0)
        {
            setSelectMode(false);
            return;
        }
        // The observer detaches itself before recursing, so each list change starts exactly one
        // next step and observers do not pile up.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged()
            {
                adapter.unregisterDataSetObserver(this);
                deleteSelected();
            }
        });
        adapter.removeItem(i);
    }

    /**
     * The select-all checkbox and the auto-text switch both report here and are told apart by view
     * id.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId())
        {
            case R.id.select_all_check:
                if (currentAdapter() != null)
                    selectAll(isChecked);
                break;
            case R.id.autotext_enable_disable:
                onAutoTextToggled(buttonView, isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Supplies the two pages, templates at 0 and auto text at 1, keeping each page's view in
     * templatePage or autoTextPage once inflated.
     */
    class AutoTextPagerAdapter extends PagerAdapter
    {
        private String titles[] = {
                "Templates", "Auto Text"
        };

        @Override
        public int getCount()
        {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles[position];
        }

       /**
        * A page is inflated, set up and added to the container only when its view does not exist
        * yet. An existing view is returned as it is.
        */
       @Override
       public Object instantiateItem(View container, int position)
        {
            System.out.println("TemplateWindow.AutoTextPagerAdapter.instantiateItem()");
            View view = null;
            if (position == 0)
                view = templatePage;
            else
                view = autoTextPage;
            if (view == null)
            {
                Context keyboardContext = keyboardView.getContext();
                LayoutInflater inflater = (LayoutInflater)keyboardContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (position == 0)
                {
                    // Both pages use the same list layout. The template page gets its empty view
                    // and click handler; the auto-text page gets its merged list when the data is
                    // ready.
                    view = templatePage = inflater.inflate(R.layout.popup_window_list, null);
                    ListView list = view.findViewById(android.R.id.list);
                    setUpEmptyTemplateList(list);
                    view = templatePage;
                } else
                if (position == 1)
                {
                    view = autoTextPage = inflater.inflate(R.layout.popup_window_list, null);
                    ListView list = view.findViewById(android.R.id.list);
                    setUpAutoTextWhenReady(list);
                    view = autoTextPage;
                }
                LayoutHelper.configureLayout((ViewGroup)view, keyboardContext);
                ((ViewGroup)container).addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            System.out.println("TemplateWindow.AutoTextPagerAdapter.destroyItem()");
            // Removes the page view from the container, but the field still holds it for the next
            // instantiateItem.
            if (container != null)
                ((ViewGroup)container).removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View container, Object object)
        {
            // Each page object is its own view.
            return container == object;
        }

        public AutoTextPagerAdapter()
        {

        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.select_all_text:
                // Tapping the label clicks the current page's checkbox, which then reports through
                // onCheckedChanged.
                boolean isTemplates = viewPager.getCurrentItem() == 0;
                int checkbox = isTemplates ? R.id.select_all_check : R.id.select_all_check;
                View page = isTemplates ? templatePage : autoTextPage;
                page.findViewById(checkbox).performClick();
                break;
            case R.id.delete_all:
                onDeleteAllClick();
                break;
            case R.id.hide_window:
                hidePopup();
                break;
            case R.id.add_user_word:
                // Closes the panel and leaves select mode before opening the add dialog activity
                // with the current page's lists. The receiver puts the first returned item at the
                // top of the matching list.
                hidePopup();
                if (selectMode)
                    setSelectMode(false);
                Context context = keyboardView.getContext();
                ResultReceiver receiver = null;
                Intent dialogIntent= new Intent(context, ActivityDialogs.class);
                if (viewPager != null && viewPager.getCurrentItem() == 0)
                {
                    dialogIntent.putParcelableArrayListExtra("extra_templates", templates);
                    receiver = new ResultReceiver(MainHandler.getInstance()) {

                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData)
                        {
                            if (resultCode == 1)
                            {
                                ArrayList<Shortcut> extraResult = resultData
                                        .getParcelableArrayList("com.mavenworkforce.mavenmate.baseintentservice.EXTRA_RESULT");
                                if (templates != null && extraResult != null && extraResult.size() > 0)
                                {
                                    // New entries go first, matching the newest-first order of the
                                    // loads.
                                    templates.add(0, extraResult.get(0));
                                    templateAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    };
                } else
                if (viewPager != null && viewPager.getCurrentItem() == 1)
                {
                    dialogIntent.putExtra("isAutoText", true);
                    dialogIntent.putParcelableArrayListExtra("extra_auto_text_commands", autoTextCommands);
                    dialogIntent.putParcelableArrayListExtra("extra_user_auto_text", userAutoText);
                    receiver = new ResultReceiver(MainHandler.getInstance()) {

                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData)
                        {
                            if (resultCode == 1)
                            {
                                ArrayList<BaseModel> extraResult = resultData
                                        .getParcelableArrayList("com.mavenworkforce.mavenmate.baseintentservice.EXTRA_RESULT");
                                if (userAutoText != null && extraResult != null && extraResult.size() > 0)
                                {
                                    userAutoText.add(0, extraResult.get(0));
                                    autoTextAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    };
                } else
                {
                    // With no usable page position, no activity is started.
                    return;
                }
                dialogIntent.putExtra("extra_receiver", receiver);
                // NEW_TASK is required because the context is the service, not an activity.
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialogIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
        // Handles template rows only, and does nothing until the templates adapter exists.
        if (templateAdapter == null)
            return;
        if (selectMode)
        {
            boolean isSelected = templateAdapter.isSelected(position);
            templateAdapter.setSelected(position, !isSelected);
        } else
        {
            // The row's context is the page's themed one; the keyboard view's is the service.
            EditorWrapper service = (EditorWrapper)keyboardView.getContext();
            // Inserts the item's toString text, which getItemText does not use; getItemText
            // returns the name.
            TextCommitter.writeText(1, service.getCurrentInputConnection(), templateAdapter.getItem(position).toString());
            hidePopup();
        }
    }
 }
