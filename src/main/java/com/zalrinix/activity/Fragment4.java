/*
 * Shows the stored "version" preference in tv_bin_version, or the "no device" text when nothing is
 * stored. isZh reports whether the current locale's language code ends with "zh".
 */
package com.zalrinix.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;

import java.util.Locale;

public class Fragment4 extends Fragment {
    TextView textView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment4, null);
        textView = (TextView) view.findViewById(R.id.tv_bin_version);
        String version = BaseApplication.getInstance().preferences.getString("version", "");
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.trend_container);



        // A missing preference reads as the default "", so it selects the same no-device text as
        // an empty value.
        if (version.equals("")) {
        	textView.setText(getString(R.string.bundle_no_device));
		} else {
			textView.setText(version);
		}
       
        return view;
    }

    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

}
