/*
 * Extracts the value of the "rspauth" directive from an authentication header. The constructor
 * runs AuthHeaderParser.parse and then parseAuthInfo. A ParseException from either step, including
 * a missing directive, is swallowed, so getResponseAuth then returns null.
 */
package com.c.auth.digest;

import java.util.Iterator;

class ResponseAuthParser
{
    private String responseAuth = null;

    ResponseAuthParser(final byte[] content)
    {

        final AuthHeaderParser parser = new AuthHeaderParser(content);
        try
        {
            parser.parse();
            parseAuthInfo(parser);
        }
        catch (final org.apache.http.ParseException exc)
        {
            // ignore
        }
    }

    public String getResponseAuth()
    {
        return responseAuth;
    }

    void parseAuthInfo(final AuthHeaderParser parser) throws org.apache.http.ParseException
    {
        for (final Iterator i = parser.getParameters(); i.hasNext();)
        {
            final AuthDirective param = (AuthDirective) i.next();
            // The loop does not stop at a match, so when several rspauth directives appear the
            // last one wins.
            if (param.getName().equals("rspauth"))
            {
                responseAuth = param.getValue();
            }
        }
        if (responseAuth == null)
        {
            throw new org.apache.http.ParseException("Missing response-auth directive.");
        }
    }

}
