package com.torrino.eworldtech.whendidi.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Marks itself changed when the text of its EditText changes.
 */
public class TextChangeWatcher extends ChangeWatcher implements TextWatcher {
	/** Watches the text of the given field, which adds this as its TextWatcher. */
	public TextChangeWatcher(EditText editText) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		setHasChanged(true);
	}
}
