/*
 * Reads one request into a field map and a file list: query pairs first, then the body as
 * multipart parts or url-encoded pairs, so a body value replaces a query value with the same name.
 */
package com.draralor.vitaphone.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a request body as the app's HttpClient MultipartEntity writes it: text parts in UTF-8,
 * files as parts with a filename (the app names them "file"). A url-encoded body or query string
 * is read into the same fields, so curl -d works as well as curl -F.
 */
public class Multipart {
    /** Text fields; a repeated name keeps its last value. */
    public final Map<String, String> fields = new LinkedHashMap<>();
    /** File parts in body order. */
    public final List<Part> files = new ArrayList<>();

    public static class Part {
        public final String name;
        public final String filename;
        public final byte[] data;

        Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }

    public static Multipart parse(String contentType, byte[] body, String query) {
        Multipart m = new Multipart();
        if (query != null) {
            m.readUrlEncoded(query);
        }
        if (contentType == null || body == null || body.length == 0) {
            return m;
        }
        String lower = contentType.toLowerCase();
        if (lower.startsWith("multipart/")) {
            int b = lower.indexOf("boundary=");
            if (b >= 0) {
                // The boundary is cut from the original text, so its case is kept; the text ends
                // at the next ';'.
                String boundary = contentType.substring(b + 9).split(";")[0].trim();
                if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
                m.readParts(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
            }
        } else if (lower.startsWith("application/x-www-form-urlencoded")) {
            m.readUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
        return m;
    }

    private void readUrlEncoded(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                fields.put(key, value);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
    }

    private void readParts(byte[] body, byte[] delimiter) {
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" after the delimiter closes the body
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, new byte[]{'\r', '\n', '\r', '\n'}, start);
            // Parsing stops at the first part whose blank line before the content is missing or
            // falls after the next delimiter.
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next;
            // the CRLF before the next delimiter belongs to it
            if (contentEnd - 2 >= contentStart && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
                contentEnd -= 2;
            }
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = param(headers, "name");
            String filename = param(headers, "filename");
            // A part without a name is dropped, and a part with a filename goes to files even when
            // it is empty.
            if (name != null) {
                if (filename != null) {
                    files.add(new Part(name, filename, content));
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    /** A parameter of the Content-Disposition header, e.g. name="pid". */
    private static String param(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String piece : line.split(";")) {
                String p = piece.trim();
                if (p.toLowerCase().startsWith(key + "=")) {
                    String v = p.substring(key.length() + 1).trim();
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] body, int i) {
        if (i < body.length && body[i] == '\r') {
            i++;
        }
        if (i < body.length && body[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
