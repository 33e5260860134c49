/*
 * Serves a fixed string as a character stream by advancing one index through it, with one saved
 * mark position that reset returns to. Single-char read, bulk read and skip all move the same
 * index and stop at the string's end.
 */
package com.sybase.afx.json;

import com.sybase.afx.AbstractOperationException;

public class JsonStringInputStream extends com.sybase.afx.json.JsonInputStream{

    private String _thisString = "";

    private int _thisStringLength = 0;

    private int _currentIndex = 0;

    private int _markedIndex = 0;

    public JsonStringInputStream() {
        super();
    }

    public static JsonStringInputStream streamWithString(String string){
        JsonStringInputStream s = new JsonStringInputStream();

        s._currentIndex = 0;
        s._markedIndex = 0;
        s._thisString = string;
        // The length is cached once here; a null string throws NullPointerException at this call.
        s._thisStringLength = string.length();

        return s;
    }

    public void close(){
        throw new AbstractOperationException();
    }

    public void mark(){
        _markedIndex = _currentIndex;
    }

    public boolean markSupported(){
        return true;
    }

    public char read(){
        char result;

        if(_currentIndex < _thisStringLength){

                result = _thisString.charAt(_currentIndex);
                _currentIndex++;

            }else{
                // At the end this returns char 0, unlike the bulk read, which returns -1.
                result = 0;
            }

        return result;

    }

    public int read(char[] buff,int offset,int length){
        int result;
            if(offset + length > buff.length){
               throw new IndexOutOfBoundsException();

            }

            if(_currentIndex < _thisStringLength){

                if(_thisStringLength - _currentIndex >= length){
                    char[] resultBuff;
                    resultBuff = _thisString.substring(_currentIndex,_currentIndex + length).toCharArray();
                    System.arraycopy(resultBuff,0,buff,offset,length);
                    result = length;
                    _currentIndex += length;
                }else{
                    char[] resultBuff;
                    resultBuff = _thisString.substring(_currentIndex).toCharArray();
                    System.arraycopy(resultBuff,0,buff,offset,resultBuff.length);
                    result = resultBuff.length;
                    _currentIndex = _thisStringLength;
                }
            }else{
                result = -1;
            }

        return result;
    }

    public void reset(){
        _currentIndex = _markedIndex;
    }

    public long skip(int skipLength){
        int p = skipLength;
        // A skip past the end is clamped to what remains; e.g. with length 5, index 3 and skip 10
        // it moves 2 and returns 2.
        if(_currentIndex + skipLength > _thisStringLength){
            p = _thisStringLength - _currentIndex;
        }
        _currentIndex += p;
        return p;
    }

    public JsonStringInputStream finishInit() {
        super.finishInit();
        return this;
    }

}
