/*
 * Keeps two lists of popup strings, keyed by category 0 and 1, inside one serializable singleton
 * that is stored in an app-private file by Java serialization. getInstance first tries to read the
 * whole object back from that file. If reading fails for any reason, it builds a new store and
 * fills category 0 with "@"-prefixed mail entries and category 1 with domain entries. Both come
 * from locale-specific string arrays, and the new store is written out. Callers get the live
 * lists, so changes made through addPopup or directly on a returned list persist only once save is
 * called.
 */
package com.prideria.keyboard.ui.webpopup;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.prideria.keyboard.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PopupStore implements Serializable {

	/**
	 * Cached for the life of the process; once set, the file is not read again.
	 */
	private static PopupStore instance;

	/**
	 * Serialized along with the object, so the file holds exactly these lists.
	 */
	private HashMap<Integer, ArrayList<String>> categories = new HashMap<Integer, ArrayList<String>>();

	private PopupStore(final Context context) {
		// Both lists must exist before loadDefaults fills them.
		categories.put(1, new ArrayList<String>());
		categories.put(0, new ArrayList<String>());
		loadDefaults(context);
	}

	private static PopupStore load(Context context) {
		FileInputStream fis = null;
		ObjectInputStream is = null;
		try {
			fis = context.openFileInput(context.getString(R.string.web_popup_data));
			is = new ObjectInputStream(fis);
			// Any exception, such as the missing file on a first run, is logged and makes load
			// return null.
			return (PopupStore) is.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static PopupStore getInstance(Context context) {
		if (instance == null) {
			instance = load(context);
			if (instance == null)
				instance = new PopupStore(context);
		}
		return instance;
	}

	private void loadDefaults(Context context) {
		Resources r = context.getResources();
		String country = r.getConfiguration().locale.getCountry();
		System.out.println("WebPopupStore.setUpPopups()" + country);
		// getIdentifier returns 0 when no array named ma_<country> exists, so a country code "FR"
		// without an ma_FR array falls back to ma_IN.
		int cid = r.getIdentifier("ma_" + country, "array", context.getPackageName());
		final String[] mailIds = r.getStringArray(cid == 0 ? r.getIdentifier("ma_IN", "array", context.getPackageName()) : cid);
		ArrayList<String> mList = categories.get(0);
		for (String mail : mailIds)
			mList.add("@" + mail);
		cid = r.getIdentifier("do_" + country, "array", context.getPackageName());
		final String[] domains = r.getStringArray(cid == 0 ? r.getIdentifier("do_IN", "array", context.getPackageName()) : cid);
		mList = categories.get(1);
		for (String domain : domains)
			mList.add(domain);
		// Writing right away means the next process reads these lists instead of rebuilding them.
		save(context);
	}

	public ArrayList<String> getPopups(int category) {
		if (category < 0 && category > 1)
			return null;
		// Returns the live list, not a copy; a key other than 0 or 1 gets null from the map.
		return categories.get(category);
	}

	/**
	 * Overwrites the file with this store; failures are only logged.
	 */
	public void save(Context context) {
		FileOutputStream fos = null;
		ObjectOutputStream os = null;
		try {
			fos = context.openFileOutput(context.getString(R.string.web_popup_data), Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);
			os.writeObject(this);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The object stream goes first, so its buffer reaches the file before the file
				// closes.
				if (os != null)
					os.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean addPopup(int category, String value) {
		if (TextUtils.isEmpty(value) || (category < 0 && category > 3))
			return false;
		if (containsPopup(category, value))
			return false;
		// New entries go to the front, so the newest shows first.
		categories.get(category).add(0, value);
		return true;
	}

	public boolean containsPopup(int category, String value) {
		ArrayList<String> list = categories.get(category);
		if (list == null)
			return false;
		// A linear scan with exact, case-sensitive equality.
		for (String string : list) {
			if (string.equals(value))
				return true;
		}
		return false;
	}
}
