package com.sybase.afx.json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Map;

public abstract class JsonWriter
{
    /**
     * Formats a Java object as JSON representation.
     * <p>
     * For a given {@code value}, the JSON format is (case-sensitive):
     * <table align='center' summary='' title='Java objects vs. JavaScript objects'>
     * <tr>
     * <th>{@code value}
     * <th>This method formats {@code value} as...
     * </tr>
     * <tr align='top'>
     * <td>{@code null}
     * <td>{@code null}
     * </tr>
     * <tr align='center'>
     * <td>{@code java.math.BigDecimal}
     * <td><i>plain string representation of value (i.e. &quot;0.00&quot; rather than &quot;0E-2&quot;)</i>
     * </tr>
     * <tr align='center'>
     * <td>{@code java.lang.Boolean}
     * <td><i>value.toString()</i>
     * </tr>
     * <tr align='center'>
     * <td>{@code java.lang.Character}
     * <td><i>quoted value.toString()</i>
     * </tr>
     * <tr align='center'>
     * <td>{@code java.lang.Number} (other than those above)
     * <td><i>value.toString()</i>
     * </tr>
     * <tr align='center'>
     * <td>{@code java.lang.String}
     * <td><i>quoted value.toString()</i>
     * </tr>
     * <tr align='center'>
     * <td>{@code byte[]}
     * <td>Binary string in base-64
     * </tr>
     * <tr align='center'>
     * <td>{@code com.sybase.afx.json.JsonArray}
     * <td><i>Array representation in JSON format</i>
     * </tr>
     * <tr align='center'>
     * <td>{@code com.sybase.afx.json.JsonObject}
     * <td><i>Object representation in JSON format</i>
     * </tr>
     * <tr align='center'>
     * <td>Any other object not mentioned above
     * <td><i>quoted value.toString()</i>
     * </tr>
     * </table>
     * 
     * @param value
     *            Java object to be formatted.
     * 
     * @return JSON format of value.
     */
    public static String format(Object value)
    {
        try {
            StringWriter output = new StringWriter();
            write(output, value);
            output.flush();
            return output.toString();
        }
        catch (IOException ex) {
            throw new RuntimeException(ex); // not expected, StringWriter does not throw IOException
        }
    }

    /**
     * Type checks run in order: BigDecimal must come before Number so it is written in plain form,
     * e.g. 0.00 not 0E-2.
     */
    public static void write(Writer output, Object value) throws IOException
    {
        if (value == null)
            output.write("null");
        else
        {
            if (value instanceof java.math.BigDecimal) {
                output.write(((java.math.BigDecimal)value).toPlainString());
                return;
            }
            // Number and Boolean are written unquoted through toString.
            if (value instanceof Number || value instanceof Boolean) {
                output.write(value.toString());
                return;
            }
            if (value instanceof Character || value instanceof String) {
                writeQuoted(output, value.toString());
                return;
            }
            if (value instanceof byte[]) {
                writeQuoted(output, com.sybase.afx.util.BinaryUtil.toStringBase64((byte[])value));
                return;
            }
            if (value instanceof JsonArray) {
                JsonArray list = (JsonArray)value;
                output.write('[');
                boolean first = true;
                for (Object item : list) {
                    if (!first)
                        output.write(',');
                    JsonWriter.write(output, item);
                    first = false;
                }
                output.write(']');
                return;
            }
            if (value instanceof LargeBinaryObject ){
                LargeBinaryObject binaryObj  = (LargeBinaryObject)value;
                // Write null instead of the LOB content if the LOB is empty
                if(binaryObj.isNull()){
                    output.write("null");
                }else{
                    ((LargeBinaryObject)value).openForRead();
                    // 768 is a multiple of 3, so each chunk base-64 encodes without padding and
                    // chunks can be concatenated into one valid base-64 string.
                    byte[] content = ((LargeBinaryObject)value).read(768);
                    output.write("\"");
                    // A null or empty read ends the LOB content.
                    while (content != null && content.length > 0) {
                        // NO_WRAP keeps line breaks out of the JSON string.
                        content = android.util.Base64.encode(content, android.util.Base64.NO_WRAP);
                        String s = new String(content);
                        char[] c = s.toCharArray();
                        output.write(c);
                        content = ((LargeBinaryObject)value).read(768);
                    }
                    output.write("\"");
                    ((LargeBinaryObject)value).close();
                }
                return;
            }
            if (value instanceof LargeStringObject ){
            	LargeStringObject stringObj = (LargeStringObject)value;
            	// Write null instead of the LOB content if the LOB is empty
            	if(stringObj.isNull()){
            		output.write("null");
            	}else{
            		output.write("\"");
            		((LargeStringObject)value).openForRead();
            		// Each chunk is escaped on its own, which works because escaping is per char.
            		int buffsize = 512;
            		String content = ((LargeStringObject)value).read(buffsize);
            		// Reading stops at the first null or empty chunk.
            		while(content!=null && !content.isEmpty()){
            			writeWithEscape(output, content);
            			content = ((LargeStringObject)value).read(buffsize);
            		}
            		((LargeStringObject)value).close();
            		output.write("\"");
            	}
            	return;
            }
            if (value instanceof JsonObject) {
                JsonObject map = (JsonObject)value;
                output.write('{');
                boolean first = true;
                // Entries are written in three passes: plain values first, then JsonArray values,
                // then LOB values, so the order differs from the map's iteration order.
                ArrayList<Map.Entry> bigAttribute = new ArrayList<Map.Entry>();
                ArrayList<Map.Entry> assoAttribute = new ArrayList<Map.Entry>(); 
                // Array attributes follow the plain ones, LOB attributes come at the end of the object
                for (Map.Entry entry : map.entrySet()) {
                    // Keys must be Strings; any other key throws ClassCastException.
                    String name = (String)entry.getKey();
                    Object item = entry.getValue();
                    if(item instanceof LargeBinaryObject 
                    		|| item instanceof LargeStringObject){
                    	bigAttribute.add(entry);
                    	continue;
                    }
                    if(item instanceof JsonArray){
                    	assoAttribute.add(entry);
                    	continue;
                    }
                    // The first flag is shared across all three passes so commas are placed
                    // correctly however the entries are split.
                    if (!first)
                        output.write(',');
                    writeQuoted(output, name);
                    output.write(':');
                    JsonWriter.write(output, item);
                    first = false;
                }
                for(Map.Entry entry : assoAttribute){
                	Object item = entry.getValue();
	                String name = (String)entry.getKey();
	            	if (!first)
	                    output.write(',');
	                writeQuoted(output, name);
	                output.write(':');
	                JsonWriter.write(output, item);
	                first = false;
                }
                //write LOB type attributes at last.
                for(Map.Entry entry : bigAttribute){
                    Object item = entry.getValue();
                    String name = (String)entry.getKey();
                    if (!first)
                        output.write(',');
                    writeQuoted(output, name);
                    output.write(':');
                    JsonWriter.write(output, item);
                    first = false;
                }
                output.write('}');
                
                return;
            }
            if (value instanceof java.sql.Date) {
                String s = com.sybase.afx.util.DateUtil.toString((java.sql.Date)value);
                writeQuoted(output, s);
                return;
            }
            if (value instanceof java.sql.Time) {
                String s = com.sybase.afx.util.TimeUtil.toString((java.sql.Time)value);
                writeQuoted(output, s);
                return;
            }
            if (value instanceof java.sql.Timestamp) {
                String s = com.sybase.afx.util.DateTimeUtil.toString((java.sql.Timestamp)value);
                writeQuoted(output, s);
                return;
            }

            // Anything else is written as its quoted toString.
            String s = value.toString();
            writeQuoted(output, s);
            return;
        }
    }

    private static void writeQuoted(Writer output, String value) throws IOException
    {
        // Double quote, backslash, controls below 0x20 and every char from 0x80 up are escaped;
        // other ASCII passes through unchanged.
        output.write('\"');
        writeWithEscape(output, value);
        output.write('\"');
    }

    private static void writeWithEscape(Writer output, String value) throws IOException
    {
        int n = value.length();
        for (int i = 0; i < n; i++) {
            char c = value.charAt(i);
            if (c < ' ') {
                if (c == '\b')
                    output.write("\\b");
                else if (c == '\f')
                    output.write("\\f");
                else if (c == '\n')
                    output.write("\\n");
                else if (c == '\r')
                    output.write("\\r");
                else if (c == '\t')
                    output.write("\\t");
                else
                     writeUnicodeEscape(output, c);
            }
            else if (c == '\\')
                output.write("\\\\");
            else if (c == '\"')
                output.write("\\\"");
            else if (c < 0x80)
                output.write(c);
            else
                writeUnicodeEscape(output, c);
        }
    }

    private static void writeUnicodeEscape(Writer output, char c) throws IOException
    {
        output.write("\\u");
        String h = Integer.toHexString(c);
        final int n = h.length();
        final int s = 4 - n;
        for (int i = 0; i < s; i++)
            output.write('0');
        output.write(h);
    }
}
