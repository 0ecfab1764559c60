/*
 * Keeps an EditText limited to ASCII letters, digits and CJK characters in U+4E00 to U+9FA5 by
 * stripping everything else on every change.
 */
package com.draralor.vitaphone.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 除去字母，数字，汉字之外的字符过滤器
 * 
 */
public class StripSymbolsWatcher implements TextWatcher
{
    private EditText editText;
    
    public StripSymbolsWatcher (EditText editText)
    {
        this.editText = editText;
    }
    
    public String stripSymbols (String s)
    {
        Pattern p = Pattern.compile("[^a-zA-Z0-9\\u4e00-\\u9fa5]");
        Matcher m = p.matcher(s);
        return m.replaceAll("").trim();
    }
    
    @Override
    public void afterTextChanged (Editable s)
    {
        
    }
    
    @Override
    public void beforeTextChanged (CharSequence s, int start, int count, int after)
    {
        
    }
    
    @Override
    public void onTextChanged (CharSequence s, int start, int before, int count)
    {
        String src = editText.getText().toString();
        String restult = stripSymbols(src.toString());
        if (!src.equals(restult))
        {
            // setText fires onTextChanged again, but the stripped text then matches itself, so the
            // recursion stops after one round. The cursor is then placed at the end of the new
            // text. "ab-c 1" becomes "abc1".
            editText.setText(restult);
            editText.setSelection(restult.length());
        }
    }
    
}
