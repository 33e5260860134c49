/*
 * Holds a string and renders it as a double-quoted JSON literal, building the output piece by
 * piece in a StringList and then joining it. Quotes, backslashes and control chars are escaped,
 * named escapes first, with a four-digit lowercase hex escape for the rest.
 */
package com.sybase.afx.json;

import com.sybase.collections.StringList;

public class StringValue     {

    /**
     * Starts empty, so toString on a fresh instance gives two quote chars; a null set later makes
     * toString throw at length().
     */
    private String __value = "";

    public StringValue initValue(String _value) {
        setValue(_value);
        return this;
    }

    public String getValue() {
        return __value;
    }

    public void setValue(String _value) {
        __value = _value;
    }

    public String toString() {
        String s = this.getValue();
        int n = s.length();
        StringList sb = new StringList();
        sb.add("\"");
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            int j = com.sybase.afx.util.StringUtil.charToInt(c);
            // Chars 32 to 126 and above 159 are copied as is, except '"' (34) and '\\' (92),
            // which are escaped below.
            if (((j >= 32 && j < 127) || j > 159) && c != '\"' && c != '\\') {
                sb.add(com.sybase.afx.util.StringUtil.toString_char(c));
            }
            else {
                // Only '"', '\\' and controls 0 to 31 and 127 to 159 reach this branch.
                char ch = c;
                if (ch == '\"')
                    sb.add("\\\"");
                else if (ch == '\\')
                    sb.add("\\\\");
                else if (ch == '\b')
                    sb.add("\\b");
                else if (ch == '\f')
                    sb.add("\\f");
                else if (ch == '\n')
                    sb.add("\\n");
                else if (ch == '\r')
                    sb.add("\\r");
                else if (ch == '\t')
                    sb.add("\\t");
                else {
                    sb.add("\\u");
                    writeHex4(sb, com.sybase.afx.util.StringUtil.charToInt(c));
                }
            }
        }
        sb.add("\"");
        return sb.join("");
    }

    private void writeHex1(StringList sb, int h)     {
        // Digits 10 to 15 map to 'a' to 'f'; e.g. 15 becomes char 102, which is 'f'.
        if (h < 10) {
            sb.add(com.sybase.afx.util.StringUtil.toString_int(h));
        }
        else {
            // 87 + 10 is 'a'
            sb.add(com.sybase.afx.util.StringUtil.toString_char(com.sybase.afx.util.StringUtil.intToChar(87 + h)));
        }
    }

    private void writeHex4(StringList sb, int h)     {
        // Splits h into four base-16 digits, least significant first, then writes them most
        // significant first; e.g. 127 gives 0, 0, 7, 15, written as 007f. h must be below 65536
        // for h1 to stay one digit.
        int h4 = h % 16;
        h /= 16;
        int h3 = h % 16;
        h /= 16;
        int h2 = h % 16;
        int h1 = h / 16;
        writeHex1(sb, h1);
        writeHex1(sb, h2);
        writeHex1(sb, h3);
        writeHex1(sb, h4);
    }

    public StringValue finishInit() {
        return this;
    }

}
