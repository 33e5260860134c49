package com.sybase.afx.json;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/** this class uses an InputStream object to read the input stream, whose JSON text is UTF-8
 */
public class JsonStreamInputStream extends JsonInputStream
{
    private Reader _inputStream = null;

    public JsonStreamInputStream( InputStream reader )
    {
        _inputStream = new InputStreamReader( reader, StandardCharsets.UTF_8 );
    }

    /**
     * Returns 0 at end of stream; an IOException is rethrown unchecked. Callers treat 0 as end of
     * input, so a NUL in the data also ends it.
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
                // The reader gives one decoded char, 0 to 0xFFFF, so the cast cannot lose data.
                c = ( char ) result;
            }
        }
        catch( final IOException e )
        {
            Log.e( "Read fail", "Get exception during reading" );
            throw new RuntimeException( e );
        }

        return c;
    }

    @Override
    public int read ( char [] buff, int offset, int length )
    {
        int result = -1;

        try
        {
            // -1 at end of stream.
            result = _inputStream.read( buff, offset, length );
        }
        catch( final IOException e )
        {
            Log.e( "Read fail", "Get exception during reading" );
            throw new RuntimeException( e );
        }

        // Returns -1 at end of stream; an IOException is rethrown unchecked.
        return result;
    }
}
