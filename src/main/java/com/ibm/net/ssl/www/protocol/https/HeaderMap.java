package com.ibm.net.ssl.www.protocol.https;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The lines of an HTTP message header, in order: key and value pairs.
 * The request line is kept as a key without value, the status line of a
 * response as a value without key.  Keys are compared ignoring case.
 */
public class HeaderMap
{
    /**
     * Parallel arrays: keys[i] and values[i] form line i. Only the first count entries are lines.
     */
    private String[] keys = new String[16];
    private String[] values = new String[16];
    private int count;

    private static boolean sameKey(String a, String b)
    {
        // A null key matches only a null key, such as a response's status line.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    private void grow()
    {
        // Doubles when full. For example, the 17th line grows the arrays from 16 to 32.
        if (count == keys.length) {
            String[] k = new String[count * 2];
            String[] v = new String[count * 2];
            System.arraycopy(keys, 0, k, 0, count);
            System.arraycopy(values, 0, v, 0, count);
            keys = k;
            values = v;
        }
    }

    /**
     * Adds a line before all others, such as the request line.
     */
    public synchronized void addStatusLine(String key, String value)
    {
        grow();
        // Shifts every line up by one to free index 0. This is why grow must run first.
        System.arraycopy(keys, 0, keys, 1, count);
        System.arraycopy(values, 0, values, 1, count);
        keys[0] = key;
        values[0] = value;
        count++;
    }

    /**
     * Adds a line after all others.
     */
    public synchronized void addHeader(String key, String value)
    {
        grow();
        keys[count] = key;
        values[count] = value;
        count++;
    }

    /**
     * Adds a line unless there is one with the key.
     */
    public synchronized void putHeader(String key, String value)
    {
        // The first line with the key blocks the add, even if its value is null.
        if (indexOf(key) < 0) {
            addHeader(key, value);
        }
    }

    /**
     * Replaces the value of the last line with the key, or adds a line.
     */
    public synchronized void setHeader(String key, String value)
    {
        // Searches from the end, so the last of several lines with the key is changed. indexOf, by
        // contrast, finds the first.
        for (int i = count; --i >= 0; ) {
            if (sameKey(key, keys[i])) {
                values[i] = value;
                return;
            }
        }
        addHeader(key, value);
    }

    /**
     * Replaces the value of the last line with the key, or adds a line.
     */
    public void set(String key, String value)
    {
        setHeader(key, value);
    }

    /**
     * Sets the key and value of the n<sup>th</sup> line; a line without key
     * and value is left out when the header is sent.
     */
    public synchronized void putLine(int n, String key, String value)
    {
        // An index outside the lines is ignored. A null key with a null value blanks the line, and
        // print then skips it.
        if (n >= 0 && n < count) {
            keys[n] = key;
            values[n] = value;
        }
    }

    /**
     * Returns the value of the last line with the key, or null.
     */
    public synchronized String get(String key)
    {
        // The last line with the key wins. A null key finds the status line of a response.
        for (int i = count; --i >= 0; ) {
            if (sameKey(key, keys[i])) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * Returns the value of the last line with the key, or null.
     */
    public String findValue(String key)
    {
        return get(key);
    }

    /**
     * Returns the index of the first line with the key, or -1.
     */
    public synchronized int indexOf(String key)
    {
        for (int i = 0; i < count; i++) {
            if (sameKey(key, keys[i])) {
                return i;
            }
        }
        return -1;
    }

    public synchronized String getKey(int n)
    {
        return n >= 0 && n < count ? keys[n] : null;
    }

    public synchronized String getValue(int n)
    {
        return n >= 0 && n < count ? values[n] : null;
    }

    public synchronized void clear()
    {
        // The arrays keep their size and old contents. Only count is reset.
        count = 0;
    }

    /**
     * Returns the values of all lines by key, in the order of the lines.
     */
    public Map getAll()
    {
        return getAllExcept(null);
    }

    /**
     * Returns the values of the lines by key, in the order of the lines,
     * leaving out the given keys.
     */
    public synchronized Map getAllExcept(String[] excluded)
    {
        Map map = new LinkedHashMap();
        lines:
        for (int i = 0; i < count; i++) {
            // Lines blanked by putLine are left out.
            if (keys[i] == null && values[i] == null) {
                continue;
            }
            for (int j = 0; excluded != null && j < excluded.length; j++) {
                // A null in the excluded array also leaves out the status line.
                if (sameKey(keys[i], excluded[j])) {
                    continue lines;
                }
            }
            // The status line is listed under the null key, which LinkedHashMap allows.
            List list = (List) map.get(keys[i]);
            if (list == null) {
                map.put(keys[i], list = new ArrayList());
            }
            list.add(values[i]);
        }
        // Iterates a copy of the keys, because the map is changed while walking it.
        for (Object key : map.keySet().toArray()) {
            map.put(key, Collections.unmodifiableList((List) map.get(key)));
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Writes the lines and the empty line that ends the header.
     */
    public synchronized void print(PrintStream out)
    {
        for (int i = 0; i < count; i++) {
            // A line with a null key is not sent, so a status line is never written back. A key
            // without value, such as the request line, is written alone.
            if (keys[i] != null) {
                out.print(values[i] == null ? keys[i] : keys[i] + ": " + values[i]);
                out.print("\r\n");
            }
        }
        // The empty line ends the header. It is written even when there are no lines.
        out.print("\r\n");
    }

    /**
     * Reads the status line and the header lines up to the empty line that
     * ends the header.  A line that starts with a blank continues the one before.
     */
    public synchronized void readFrom(InputStream in) throws IOException
    {
        boolean first = true;
        while (true) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) >= 0 && c != '\n') {
                // Carriage returns are dropped wherever they appear, not only before the newline.
                if (c != '\r') {
                    line.write(c);
                }
            }
            // End of stream before any line means there was no response. End of stream after a
            // line ends the header as an empty line would.
            if (c < 0 && line.size() == 0) {
                if (first) {
                    throw new IOException();
                }
                return;
            }
            // ISO-8859-1 maps each byte to one character, so no byte is lost or rejected.
            String text = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
            if (text.length() == 0) {
                return;
            }
            if (first) {
                // The first line is the status line and is stored under a null key.
                addHeader(null, text);
                first = false;
            } else if ((text.charAt(0) == ' ' || text.charAt(0) == '\t') && count > 0 && values[count - 1] != null) {
                // Folding example: "X: a" then " b" gives the value "a b".
                values[count - 1] = values[count - 1] + " " + text.trim();
            } else {
                int colon = text.indexOf(':');
                if (colon < 0) {
                    // A line without a colon is kept as a key with a null value.
                    addHeader(text.trim(), null);
                } else {
                    addHeader(text.substring(0, colon).trim(), text.substring(colon + 1).trim());
                }
            }
        }
    }
}
