/*
 * An empty DialogFragment subclass that adds nothing to DialogFragment's behaviour.
 */
package com.lanvaro.tool.ui.fragment;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
}
