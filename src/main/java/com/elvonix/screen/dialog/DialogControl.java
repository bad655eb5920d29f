/*
 * Declares showing a wait dialog, with no text, a string or an int, and hiding it.
 */
package com.elvonix.screen.dialog;

public interface DialogControl {

	public WaitDialog showWaitDialog();

	public WaitDialog showWaitDialog(String message);

	public WaitDialog showWaitDialog(int resid);

	public void hideWaitDialog();
}
