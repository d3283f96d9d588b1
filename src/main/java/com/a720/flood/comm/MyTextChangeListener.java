/*
 * TextWatcher that keeps an EditText to at most max characters. Any longer result from typing or
 * pasting is cut back to max, the cursor moves to the end, and a toast states the limit.
 */
package com.a720.flood.comm;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 输入字数监听：超过最大字数时截断并提示
 */
public class MyTextChangeListener implements TextWatcher {
    private Context context;
    private EditText editText;
    private int max;

    public MyTextChangeListener(Context context, EditText editText, int max) {
        this.context = context;
        this.editText = editText;
        this.max = max;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > max) {
            // Deleting inside afterTextChanged fires this method again. The length then equals
            // max, so the second call does nothing.
            s.delete(max, s.length());
            editText.setSelection(max);
            Toast.makeText(context, "最多输入" + max + "字", Toast.LENGTH_SHORT).show();
        }
    }
}
