/*
 * EditText that checks characters as they are inserted. If any of them is one to filter, it
 * replaces the whole text with a copy that drops every such character and moves the cursor to the
 * end. isValidChar decides which characters are dropped, and both helpers keep only characters for
 * which it returns false.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {
    private Context context;

    public MyEditText(Context context) {
        super(context);
        this.context = context;
        setupTextWatcher();
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupTextWatcher();
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setupTextWatcher();
    }

    // 过滤不支持的emoji整体删除和单个字符删除
    private String filterInvalidChars(CharSequence cs) {
        // Scans the whole text, not only the inserted part, keeping each character for which
        // isValidChar returns false.
        String input = "";
        for (int i = 0; i < cs.length(); i++) {
            char codePoint = cs.charAt(i);
            if (!isValidChar(codePoint)) {
                input += codePoint;
            }
        }
        return input;
    }

    private void setupTextWatcher() {
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the newly inserted range is checked.
                CharSequence str = s.subSequence(start, start + count);
                if (count == 0) {
                    return;  //缩减不处理
                }
                if (containsInvalidChar(str)) {
                    // setText fires this watcher again with the filtered text. That text has
                    // nothing left to drop, so the second pass does not set text again.
                    setText(filterInvalidChars(s));
                }
                // The cursor moves to the end after every insertion, even one made in the middle
                // of the text.
                setSelection(getText().toString().length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // 返回true表示该字符需要被过滤（emoji等）
    private static boolean isValidChar(char codePoint) {
        // Example: 'A' (0x41) is at least 0x20 and at most 0xD7FF and is not one of the listed
        // characters, so the third clause fails and it is kept. A surrogate half such as 0xD83D
        // passes every clause and is dropped, so characters stored as surrogate pairs are removed.
        // Control characters below 0x20 are dropped except 0x0, 0x9, 0xA and 0xD, and the
        // individually listed characters are dropped too.
        if (codePoint != 0x0 &&
                codePoint != 0x9 &&
                codePoint != 0xA &&
                codePoint != 0xD &&
                (codePoint < 0x20 || codePoint > 0xD7FF || codePoint == 0x263A || codePoint == '✌' || codePoint == 0x270A) &&
                (codePoint < 0xE000 || codePoint > 0xFFFD) &&
                (codePoint < 0x10000 || codePoint > 0x10FFFF)) {
            return true;
        }
        return false;
    }

    private boolean containsInvalidChar(CharSequence str) {
        // 循环遍历字符串中的每一个字符
        for (int i = 0; i < str.length(); i++) {
            // Returns true at the first character that isValidChar marks for filtering.
            final char codePoint = str.charAt(i);
            boolean isValid = isValidChar(codePoint);
            if (isValid) {
                return true;
            }
        }
        return false;
    }
}
