package com.zalrinix.main.fragment;

import android.app.Fragment;

/**
 * Base name the home screen's fragments log under.
 */
public class CustomFragment extends Fragment {
}
