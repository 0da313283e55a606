package com.bradevik.hanchu.activities.fragments;

import android.support.v4.app.DialogFragment;

/**
 * Placeholder: written with its issue.
 */
public class AlertFragment extends DialogFragment {
}
