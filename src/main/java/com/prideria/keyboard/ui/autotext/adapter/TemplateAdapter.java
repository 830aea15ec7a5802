/*
 * Lists shortcut templates by name for selection and deletes one with an asynchronous delete
 * request for its id. The row and its selection flag go only after the request reports success.
 * removeSelectedItem routes each removal through deleteTemplate, and the caller's selection-state
 * list is passed along.
 */
package com.prideria.keyboard.ui.autotext.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.prideria.keyboard.model.BaseModel;
import com.prideria.keyboard.model.Shortcut;
import app.request.ServiceRequesterPool;
import app.request.model.DeleteRequest;
import app.ui.MainHandler;

import java.util.ArrayList;

public class TemplateAdapter extends SelectableWordAdapter<Shortcut> {

    public TemplateAdapter(Context context, ArrayList<Shortcut> templates)
    {
        super(context, templates);
    }

    /**
     * Sends a delete request matched on the template's _id column, needing no network, to the
     * pool's requester with index 3. pos is the index captured when the request is sent, not when
     * the reply arrives.
     */
    private void deleteTemplate(final Context context, final int pos, BaseModel template, final ArrayList<Boolean> selectedList)
    {

        //Delete shortcut here..
        DeleteRequest shortcutDelRequest=new DeleteRequest.DeleteRequestBuilder()
                .setRequiresNetwork(false).setSelection("_id=?").setSelectionArgs(new String[]{""+template.getId()})
                .setResultReceiver(new ResultReceiver(MainHandler.getInstance())
                {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData)
                    {
                        // Only result code 1 changes the list. Item and selection flag are removed
                        // at the same index so the two lists stay aligned, and
                        // notifyDataSetChanged lets registered observers react.
                        if (resultCode == 1)
                        {
                            items.remove(pos);
                            selectedList.remove(pos);
                            notifyDataSetChanged();
                        }
                    }
                }).build();
        ServiceRequesterPool.getInstance(context).getRequester(3).submit(shortcutDelRequest);
    }

    @Override
    protected void removeSelectedItem(int pos, ArrayList<Boolean> selectedList)
    {
        // An empty list has nothing to delete, so no request is sent.
        if (getCount() == 0)
            return;
        else
        {
            deleteTemplate(context, pos, getItem(pos), selectedList);
            return;
        }
    }

    @Override
    public String getItemText(int position)
    {
        Shortcut shortcut = getItem(position);
        // A missing item yields null text instead of throwing.
        if (shortcut == null)
        {
            return null;
        } else
        {
            return shortcut.getName();
        }
    }

}
