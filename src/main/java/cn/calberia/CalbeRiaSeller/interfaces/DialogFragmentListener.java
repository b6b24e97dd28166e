/*
 * Callback contract: a positive click reports a string option, a negative click reports the
 * DialogFragment itself.
 */
package cn.calberia.CalbeRiaSeller.interfaces;

import android.support.v4.app.DialogFragment;

public interface DialogFragmentListener {
	public void onDialogPositiveClick(String option);

	public void onDialogNegativeClick(DialogFragment dialog);
}
