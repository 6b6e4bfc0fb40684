/*
 * Static helpers for dialogs, input types, toasts and view visibility, used by several screens.
 * The action bar height is kept in one static field: cacheActionBarSize must run with an activity
 * before getActionBarSize returns anything but 0.
 */
package com.torrino.eworldtech.whendidi.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torrino.eworldtech.whendidi.data.Favourite;
import com.torrino.eworldtech.whendidi.data.Measurement;

/**
 * Small display helpers shared by the screens.
 */
public class DisplayUtils {
	/**
	 * Pixel height of the theme's action bar, shared by every caller; 0 until cacheActionBarSize
	 * has run.
	 */
	private static int s_actionBarSize;

	/** A dialog asking yes or no; the caller shows it. */
	public static Dialog createYesNoWarningDialog(Context context, String message, String yes, String no,
			DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo) {
		return new AlertDialog.Builder(context).setMessage(message).setPositiveButton(yes, onYes).setNegativeButton(no, onNo).create();
	}

	public static void cacheActionBarSize(Activity activity) {
		// Reads android.R.attr.actionBarSize from the activity's theme; getDimensionPixelSize
		// falls back to 0 when the theme does not define it, and recycle() hands the TypedArray
		// back once read.
		TypedArray attributes = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		s_actionBarSize = attributes.getDimensionPixelSize(0, 0);
		attributes.recycle();
	}

	public static int getActionBarSize() {
		return s_actionBarSize;
	}

	/** Durations are typed as h:mm:ss text, other quantities as decimal numbers. */
	public static void setQuantityInputType(Measurement measurement, EditText editText) {
		// A null measurement counts as a non-duration, so the field takes decimal numbers.
		if (measurement != null && measurement.isDuration()) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
	}

	public static void ToastFavourite(Context context, Favourite favourite) {
		Toast.makeText(context, "Added " + favourite.getDescription() + " to Quick Links", Toast.LENGTH_SHORT).show();
	}

	public static boolean hasView(View rootView, int id) {
		return rootView.findViewById(id) != null;
	}

	/** An id not found under rootView is ignored. */
	public static void setVisibility(View rootView, int id, boolean visible) {
		View view = rootView.findViewById(id);
		// Lets layouts that lack some views share the same calling code.
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
