/*
 * An immutable pair produced by AuthHeaderParser for each directive. The value is already
 * unquoted, unescaped and trimmed.
 */
package com.c.auth.digest;

/**
 * One name=value directive of a digest authentication header.
 */
class AuthDirective
{
    private final String name;

    private final String value;

    AuthDirective(final String name, final String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
