/*
 * Lets the user pick a keyboard theme from a cover-flow carousel. onCreate loads the themes into
 * an array, reads the saved theme key, finds its index and opens the carousel there. Clicking an
 * item applies that theme after 50 ms: it updates ThemePreference, stores the key, notifies the
 * application and shows the soft keyboard on a test field for preview.
 */
package com.prideria.keyboard.update;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import lib.keyboard.core.theme.BitmapTheme;
import lib.keyboard.core.theme.Theme;
import lib.keyboard.core.util.ThemeLoader;
import lib.keyboard.core.ui.preference.ThemePreference;

import com.prideria.keyboard.R;
import com.prideria.keyboard.app.FlinkApplication;
import com.prideria.keyboard.ui.view.CoverFlowAdapter;
import com.prideria.keyboard.ui.view.CoverFlowView;

import java.util.HashMap;
import java.util.List;

public class ThemeActivity extends AppCompatActivity {

	private Theme[] themes;
	private int selectedIndex;
	private String selectedTheme;
	private SharedPreferences prefs;
	private String prefKey;
	private EditText testInput;

	/**
	 * An unknown key falls back to index 0, so a saved key with no match selects the first theme.
	 */
	private int indexOfTheme(String key) {
		for (int i = 0; i < themes.length; i++) {
			if (key.equals(themes[i].getKey())) {
				return i;
			}
		}
		return 0;
	}

	private void setupCoverFlow(CoverFlowView<CoverFlowAdapter> coverFlow) {
		coverFlow.setAdapter(new CoverFlowAdapter() {
			@Override
			public int getCount() {
				return themes.length;
			}

			@Override
			public Bitmap getBitmap(int position) {
				// Every theme must be a BitmapTheme whose preview is a BitmapDrawable, or these
				// casts throw.
				return ((BitmapDrawable) ((BitmapTheme) themes[position]).getPreviewDrawable())
						.getBitmap();
			}

		});
	}

	private void applyTheme(final int position) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(getString(R.string.used_theme),
				themes[position].getName());

		// Compared before selectedIndex is updated below, so re-clicking the current theme applies
		// it without a toast.
		if (selectedIndex != position) {
			Toast.makeText(this,
					themes[position].getName() + " has been applied.",
					Toast.LENGTH_SHORT).show();
		}

		ThemePreference preference = new ThemePreference(
				getApplicationContext());
		preference.setSelectedTheme(themes[position]);
		preference.setValue(themes[position].getKey());

		selectedTheme = themes[position].getKey();
		selectedIndex = position;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(prefKey, selectedTheme);
		// Committed synchronously before the application is told the key changed.
		editor.commit();

		FlinkApplication.getInstance().onPreferenceChanged(prefs, prefKey);
	}


	private void initCoverFlowView() {
		CoverFlowView<CoverFlowAdapter> coverFlow = findViewById(R.id.coverFlowView);

		setupCoverFlow(coverFlow);

		// Opens the carousel on the saved theme found in onCreate.
		coverFlow.setSelection(selectedIndex);
		coverFlow.setCoverFlowListener(new CoverFlowView.CoverFlowListener<CoverFlowAdapter>() {
			@Override
			public void onItemClick(CoverFlowView<CoverFlowAdapter> view, final int position) {
				// The delayed task applies the theme first, then shows the soft keyboard on the
				// test field after the preference is stored.
				testInput.postDelayed(new Runnable() {
					@Override
					public void run() {
						applyTheme(position);
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(testInput, 0);
					}
				}, 50);
			}

			@Override
			public void onScrollStart(int position) {
				//EMPTY
			}

			@Override
			public void onScrolled(CoverFlowView<CoverFlowAdapter> coverFlowView, int position, float rotation, float scroll,
					float translation, float scale) {
				//EMPTY
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);

		/* toolbar */
		final Toolbar toolBarView = findViewById(R.id.toolbar);
		setSupportActionBar(toolBarView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		List<Theme> themes = loadThemes();
		Theme[] arr = new Theme[themes.size()];
		themes.toArray(arr);
		this.themes = arr;

		testInput = findViewById(R.id.test);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefKey = getString(R.string.settings_key_keyboard_theme_key);
		selectedTheme = prefs.getString(prefKey, getString(R.string.settings_default_keyboard_theme_key));
		// Must follow the array assignment, because indexOfTheme reads themes.
		selectedIndex = indexOfTheme(selectedTheme);

		// Runs last, because the carousel setup reads selectedIndex and the click handler uses
		// testInput.
		initCoverFlowView();
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Protected, so a subclass can supply a different theme list.
	 */
	protected List<Theme> loadThemes() {
		return ThemeLoader.getThemes(this);
	}
}
