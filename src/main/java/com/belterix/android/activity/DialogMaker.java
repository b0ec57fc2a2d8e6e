/*
 * Shows an AlertDialog with a title and a tappable list of entries. The listener receives the
 * index of the tapped entry in the array.
 */
package com.belterix.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogMaker {
	
	public static void showSimpleItemsDialog(Activity caller, String title, String[] entries, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(caller);
		dialog.setTitle(title);
		dialog.setItems(entries, onClickListener);
		dialog.show();
	}
	
}
