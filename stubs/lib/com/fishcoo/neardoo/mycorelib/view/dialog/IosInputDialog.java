/**
 * Stand-in for the input dialog of the core library com.fishcoo.neardoo.mycorelib, which no
 * registry serves. Written from this app's callers: the confirm dialog with an EditText holding the
 * current value (hint, length limit) in place of the content text. Confirm leaves the typed text
 * in the static inputContents.
 */
package com.fishcoo.neardoo.mycorelib.view.dialog;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

public class IosInputDialog extends IosNormalDialog {
    // 点确定时输入框的内容
    public static String inputContents;

    String currentValue;
    int maxLength;
    String hint;
    private EditText etInput;

    @Override
    View createBody(int pad) {
        etInput = new EditText(getActivity());
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        etInput.setHint(hint);
        etInput.setText(currentValue);
        return etInput;
    }

    @Override
    Object confirmValue() {
        inputContents = etInput.getText().toString();
        return inputContents;
    }
}
