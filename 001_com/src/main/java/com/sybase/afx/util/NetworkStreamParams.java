/*
 * Parses semicolon-separated key=value or key="value" strings with regular expressions.
 * extractValue returns the first value for a key, extractListValue returns every value in order,
 * and parse returns all pairs as KeyValuePair objects. Null or empty input yields null.
 */
package com.sybase.afx.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A utility class for parsing network stream parameters.
 * 
 *
 */
public abstract class NetworkStreamParams {
	
	public static String extractValue(String key, String params) {
	    if (key != null && key.length() != 0 && params != null && params.length() != 0) {
	    	params += ";";
	    	// key=value or key="value", terminated by ';'
	    	String expr = "(?<![^;])" + key + "=(\"?)([^=]*)\\1;";
	    	Pattern p = Pattern.compile( expr );
	    	Matcher m = p.matcher( params );
	    	if ( m.find()) {
	    		return m.group(2);
	    	} else {
	    		return null;
	    	}
	    } else {
	        return null;
	    }
	}
	
	public static List<String> extractListValue(String key, String params) {
	    if (key != null && key.length() != 0 && params != null && params.length() != 0) {
	        List<String> list = new ArrayList<String>();
	        
	    	params += ";";
	    	// key=value or key="value", terminated by ';'
	    	String expr = "(?<![^;])" + key + "=(\"?)([^=]*)\\1;";
	    	Pattern p = Pattern.compile( expr );
	    	Matcher m = p.matcher( params );
	    	// Every match is added, duplicates included, and no match returns an empty list rather
	    	// than null.
	    	while ( m.find() ) {
	    		list.add(m.group(2));
	    	}
	    	return list;
	    } else {
	        return null;
	    }
	}
	
	public static class KeyValuePair {
		public String key;
		public String value;
		
		public KeyValuePair(String k, String v) {
			key = k;
			value = v;
		}
	}
	

	
	public static List<KeyValuePair> parse(String params) {
		if (params == null || params.length() == 0) {
			return null;
		} else {
	        List<KeyValuePair> list = new ArrayList<KeyValuePair>();
	    	params += ";";
	    	// any key=value or key="value" pair, terminated by ';'
	    	String expr = "([^=;]*)=(\"?)([^=]*)\\2;";
	    	Pattern p = Pattern.compile( expr );
	    	Matcher m = p.matcher( params );
	    	while ( m.find() ) {
	    		KeyValuePair kv = new KeyValuePair(m.group(1), m.group(3));
	    		list.add(kv);
	    	}
	    	return list;			
		}

	}
	
}
