/*
 * Wires a clear button to a text field: a TextWatcher keeps the button's visibility in step with
 * the field's length, and a click empties the field, which hides the button again through that
 * same watcher.
 */
package com.sylero.evidence.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * The clear button beside a text field.
 */
public class EdittextDelete {

    /**
     * Shows clearButton while editText has text and empties editText when it is clicked.
     */
    public static void clear(final EditText editText, final ImageView clearButton) {
        // The watcher only reacts to later edits, so text already in the field needs this first
        // check. INVISIBLE keeps the button's space, so the field does not shift when it appears.
        clearButton.setVisibility(editText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs afterTextChanged with length 0, which is what hides the
                // button.
                editText.setText("");
            }
        });
    }
}
