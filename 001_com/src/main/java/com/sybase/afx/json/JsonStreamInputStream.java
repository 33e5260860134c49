package com.sybase.afx.json;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/** this class uses an InputStream object to read the input stream
 */
public class JsonStreamInputStream extends JsonInputStream
{
    private InputStream _inputStream = null;

    public JsonStreamInputStream( InputStream reader )
    {
        _inputStream = reader;
    }

    /**
     * Returns 0 at end of stream and after an IOException. Callers treat 0 as end of input, so a
     * NUL in the data also ends it.
     */
    @Override
    public char read ()
    {
        char c = 0;

        try
        {
            final int result = _inputStream.read();
            if( result != -1 )
            {
                // Only values 0 to 255 get here, so the cast cannot lose data.
                c = ( char ) result;
            }
        }
        catch( final IOException e )
        {
            Log.e( "Read fail", "Get exception during reading" );
        }

        return c;
    }

    @Override
    public int read ( char [] buff, int offset, int length )
    {
        int result = -1;

        try
        {
            // The byte buffer matches buff in size so the same offset and length index both
            // arrays.
            byte [] bbuff = new byte[buff.length];
            // A result of -1 at end of stream makes the copy loop below run zero times.
            result = _inputStream.read( bbuff, offset, length );
            for( int i=offset; i<result+offset; i++ )
            {
                // Bytes are signed, so values of 0x80 and above become chars near 0xFFFF rather
                // than 0x80 to 0xFF.
                buff[i] = (char) bbuff[i];
            }
        }
        catch( final IOException e )
        {
            Log.e( "Read fail", "Get exception during reading" );
        }

        // Returns -1 after an IOException as well as at end of stream.
        return result;
    }
}
