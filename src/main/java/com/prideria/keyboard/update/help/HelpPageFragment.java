/*
 * Builds one tutorial page: an optional text above an owl image, and a clickable text below it.
 * The page's position and text are set by setPage before the view is built and are kept across
 * state saves. Pages 0 and 10 get a larger owl centred under the top text, with the lower text
 * pushed below it. Tapping the lower text types a greeting on page 0 and closes the activity on
 * page 19.
 */
package com.prideria.keyboard.update.help;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prideria.keyboard.R;

import lib.keyboard.core.controller.KeyboardController;

public class HelpPageFragment extends Fragment implements View.OnClickListener {
    private int position;
    private String text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_help, null);
        String[] textsAboveOwl = getResources().getStringArray(R.array.text_above_owl);
        // position indexes the above-owl array, so it must be within that array's length. An empty
        // entry leaves the layout's own text in place.
        String textAboveOwl = textsAboveOwl[position];
        if (!TextUtils.isEmpty(textAboveOwl)) {
            TextView textView = fragmentLayout.findViewById(R.id.text_above_owl);
            textView.setText(textAboveOwl);
        }


        TextView textView = fragmentLayout.findViewById(R.id.text_below_owl);
        textView.setText(text);
        textView.setOnClickListener(this);

        ImageView owlImageView = fragmentLayout.findViewById(R.id.owl_image);
        layoutOwl(owlImageView, textView);
        return fragmentLayout;
    }

    private void layoutOwl(ImageView owlImage, TextView textView) {
        // Example: if dp_10 is 10 px and dp_60 is 60 px, the owl is 90 px square with a 10 px top
        // margin, and the lower text's top margin becomes 95 px.
        if (position == 0 || position == 10) {
            Resources resources = getResources();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.BELOW, R.id.text_above_owl);
            params.topMargin = (int) resources.getDimension(R.dimen.dp_10);

            int owlSize = (int) (resources.getDimension(R.dimen.dp_60) * 1.5f);
            params.height = owlSize;
            params.width = owlSize;

            owlImage.setLayoutParams(params);

            // The lower text's params are changed in place. The view has not been laid out yet, so
            // they take effect at its first layout.
            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            textParams.topMargin = (params.topMargin + owlSize) - 5;
        }
    }

    public void setPage(int position, String text) {
        this.position = position;
        this.text = text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The keys must match the ones written when state is saved. The current position and
            // text are kept when no value is stored.
            position = savedInstanceState.getInt("current_page_position", position);
            text = savedInstanceState.getString("current_page_text", text);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_page_position", position);
        outState.putString("current_page_text", text);
    }

    @Override
    public void onClick(View v) {
        switch (position) {
            case 0: {
                KeyboardController.getInstance().typeText("Welcome", 200);
                break;
            }
            case 19: {
                getActivity().finish();
                break;
            }
        }
    }
}
