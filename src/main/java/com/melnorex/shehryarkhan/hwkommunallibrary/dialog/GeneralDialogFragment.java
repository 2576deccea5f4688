/*
 * Builds an AlertDialog from four strings that newInstance stores in the fragment arguments.
 * onAttach keeps the host as listener when it implements OnDialogFragmentClickListener.
 * onCreateDialog wires both buttons to that listener and, once the dialog is on screen, colors
 * both with the shared default tint. The arguments must be set before onCreateDialog runs, and
 * newInstance does this.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig;

/**
 * Alert with an ok and a cancel button. A host activity that implements
 * OnDialogFragmentClickListener is told which button was tapped; otherwise a tap only closes it.
 * Java, so that hosts may take the dialog as GeneralDialogFragment or as GeneralDialogFragment?.
 */
public class GeneralDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by newInstance and onCreateDialog.
     */
    private static final String TITLE = "TITLE";
    private static final String MESSAGE = "MESSAGE";
    private static final String OK_TEXT = "OK_TEXT";
    private static final String CANCEL_TEXT = "CANCEL_TEXT";

    private OnDialogFragmentClickListener listener;

    public interface OnDialogFragmentClickListener {
        void onOkClicked(GeneralDialogFragment dialog);

        void onCancelClicked(GeneralDialogFragment dialog);
    }

    /**
     * The texts go into arguments so they come back when the system recreates the fragment with
     * its no-argument constructor.
     */
    public static GeneralDialogFragment newInstance(String title, String message, String okText, String cancelText) {
        GeneralDialogFragment fragment = new GeneralDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(OK_TEXT, okText);
        args.putString(CANCEL_TEXT, cancelText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The instanceof check gives null instead of a ClassCastException for a host without the
        // interface.
        listener = context instanceof OnDialogFragmentClickListener ? (OnDialogFragmentClickListener) context : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws IllegalStateException when the fragment was created without newInstance.
        Bundle args = requireArguments();
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(TITLE))
                .setMessage(args.getString(MESSAGE))
                .setPositiveButton(args.getString(OK_TEXT), (d, which) -> {
                    // In a lambda, this is the fragment, so the host receives the
                    // GeneralDialogFragment itself; with no listener the button only closes the
                    // dialog.
                    if (listener != null) listener.onOkClicked(this);
                })
                .setNegativeButton(args.getString(CANCEL_TEXT), (d, which) -> {
                    if (listener != null) listener.onCancelClicked(this);
                })
                .create();
        // getButton returns null until the dialog is shown, so the tint is applied in the show
        // listener and not right after create.
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(DefaultConfig.Companion.getDefaultTintColor());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(DefaultConfig.Companion.getDefaultTintColor());
        });
        return dialog;
    }
}
