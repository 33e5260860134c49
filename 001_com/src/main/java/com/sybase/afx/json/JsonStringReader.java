/*
 * Reads a string char by char; unread steps back one position and ignores its argument.
 */
package com.sybase.afx.json;

class JsonStringReader  {

    private String _str = null;
    private int _pos = 0;

    public JsonStringReader(String str){
        _str = str;
        _pos = 0;
    }

    public int read(){
        return _str.charAt(_pos++);
    }

    public void unread(int c){
        _pos--;
    }

}
