/*
 * parse decodes the bytes as UTF-8 and scans them once, adding one directive per name=value pair
 * in header order. getParameters then iterates over them. Call parse first, and only once, because
 * each call appends to the same list.
 */
package com.c.auth.digest;

import org.apache.http.ParseException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Splits a digest authentication header (name=value or name="quoted value", comma separated) into
 * its directives.
 */
class AuthHeaderParser
{
    private final byte[] content;

    private final List<AuthDirective> parameters = new ArrayList<AuthDirective>();

    AuthHeaderParser(final byte[] content)
    {
        this.content = content;
    }

    void parse() throws ParseException
    {
        final String text;
        try
        {
            text = new String(content, "utf-8");
        }
        catch (final UnsupportedEncodingException exc)
        {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new ParseException(exc.getMessage());
        }
        int i = 0;
        while (i < text.length())
        {
            final int eq = text.indexOf('=', i);
            if (eq < 0)
            {
                throw new ParseException("Missing '=' in directive at " + i);
            }
            final String name = text.substring(i, eq).trim();
            final StringBuilder value = new StringBuilder();
            i = eq + 1;
            // Only spaces are skipped here. A tab before an opening quote makes the quotes part of
            // the value.
            while (i < text.length() && text.charAt(i) == ' ')
            {
                i++;
            }
            if (i < text.length() && text.charAt(i) == '"')
            {
                i++;
                while (i < text.length() && text.charAt(i) != '"')
                {
                    // A backslash escapes the next character: realm="a\"b" yields a"b. A backslash
                    // at the very end is kept, and the value is then reported as unterminated.
                    if (text.charAt(i) == '\\' && i + 1 < text.length())
                    {
                        i++;
                    }
                    value.append(text.charAt(i++));
                }
                if (i >= text.length())
                {
                    throw new ParseException("Unterminated quoted value of " + name);
                }
                i++;
            }
            else
            {
                // An unquoted value runs to the next comma, so "nonce=abc , qop=auth" gives nonce
                // "abc" after trimming.
                while (i < text.length() && text.charAt(i) != ',')
                {
                    value.append(text.charAt(i++));
                }
            }
            parameters.add(new AuthDirective(name, value.toString().trim()));
            // Skips the separator and any spaces so the next name starts at its first character.
            // Trailing separators end the loop without adding an empty directive.
            while (i < text.length() && (text.charAt(i) == ',' || text.charAt(i) == ' '))
            {
                i++;
            }
        }
    }

    Iterator getParameters()
    {
        return parameters.iterator();
    }
}
