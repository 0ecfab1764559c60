/*
 * Limits what can be typed into a text field to a number with a capped integer part and a capped
 * fractional part. Android passes the incoming text as source[start,end) and the current content
 * as dest, with [dstart,dend) being replaced. Returning null accepts source. Returning
 * dest.subSequence(dstart, dend) keeps the replaced text, which rejects the edit. The integer part
 * is capped at minIntegerDigits characters.
 */
package com.draralor.vitaphone.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.bravitec.app.support.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 数字输入过滤器：用于控制EditText的整数位数和小数位数
 * 
 */
public class DecimalInputFilter implements InputFilter
{
    int maxDecimals;
    int minIntegerDigits;
    
    public DecimalInputFilter (int minIntegerDigits, int maxDecimals)
    {
        this.maxDecimals = maxDecimals;
        this.minIntegerDigits = minIntegerDigits;
    }
    
    @Override
    public CharSequence filter (CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        CharSequence cs = null;
        Pattern  mPattern  = Pattern.compile("[0-9]*");
        String dstr = dest.toString();
        System.out.println(dstr);
        System.out.println(source.toString() +"src");
        // An empty source is a deletion, which always passes by returning null.
        if (!("".equals(source.toString())))
        {
            // 验证输入的是否是数字
            Matcher matcher = mPattern.matcher(source);
            if (dstr.contains("."))
            {
                if (!matcher.matches())
                {
                    return dest.subSequence(dstart, dend);
                }
            }
            else
            {
                if (!source.toString().matches("[0-9]*\\.?[0-9]*"))
                {
                    return dest.subSequence(dstart, dend);
                }
            }
            
            // A lone dot is accepted before the length checks. It can only reach this point when
            // no dot exists yet.
            if (source.toString().equals("."))
            {
                return null;
            }
            Logger.info("feng", start + "+++++++" + end);
            Logger.info("feng1", dstart + "++++++" + dend);
            if (dstr.contains("."))
            {// 当前小数有点符号
                int dotIndex = dstr.indexOf(".");
                // The count includes the dot. For "12.3", dotIndex is 2 and decimals is 2, so with
                // maxDecimals 2 one more digit after the dot is allowed. For "12.34", decimals is
                // 3, and further fraction digits are refused.
                int decimals = dstr.length() - dotIndex;
                Logger.info("feng21321", decimals + "");
                if (decimals > maxDecimals && dstart >dotIndex )
                {
                    // 已经到达小数点最大位数时，不允许再输入小数
                    return dest.subSequence(dstart, dend);
                }
                if(dotIndex >= minIntegerDigits && dstart <= dotIndex){
                    // 当整数位数到达上限，并且替换点在小数点左边时，不允许替换
                    return dest.subSequence(dstart, dend);
                }
            }
            else
            {
                if(dest.length() >= minIntegerDigits){
                    // 当整数位数到达上限时，并且没有小数点时，不允许替换
                    return dest.subSequence(dstart, dend);
                }
            }
            cs = source.toString();
        }
        else
        {
            cs = null;
        }
        return cs;
    }
    
}
