/*
 * Hands out shared, precomputed String instances for small chars and integers, falling back to
 * String.valueOf outside the cached ranges. Both tables are built once in the static initializer,
 * before any valueOf call.
 */
package com.sybase.afx.util;

public abstract class StringCache
{
    private static final int MAX_CHAR = 0xFF;   // Cache all 8bit characters
    private static final int MIN_INT = -128;    // Min int value to cache
    private static final int MAX_INT = 127;     // Max int value to cache
    private static final String[] CHAR_CACHE;
    private static final String[] INT_CACHE;

    static
    {
        CHAR_CACHE = getCharCache();
        INT_CACHE = getIntCache();
    }

    public static String valueOf( char c )
    {
        // Characters up to 0x7F are read from the table by their code; larger ones allocate a new
        // String.
        if( c <= '\u007f' )
            return CHAR_CACHE[c];
        
        return String.valueOf( c );
    }

    public static String valueOf( int i )
    {
        // Subtracting MIN_INT maps -128 to index 0 and 127 to index 255.
        if( i >= MIN_INT && i <= MAX_INT )
            return INT_CACHE[i - MIN_INT];

        return String.valueOf( i );
    }

    public static String valueOf( long i )
    {
        // The range check comes first, so the cast to int cannot overflow.
        if( i >= MIN_INT && i <= MAX_INT )
            return INT_CACHE[(int)i - MIN_INT];

        return String.valueOf( i );
    }

    private static String[] getCharCache()
    {
    	String[] cache = new String[MAX_CHAR + 1];

        for( int i = 0; i <= MAX_CHAR; i++ )
            cache[i] = String.valueOf( (char)i );

        return cache;
    }

    private static String[] getIntCache()
    {
        String[] cache = new String[MAX_INT - MIN_INT + 1];

        for( int i = MIN_INT; i <= MAX_INT; i++ )
            cache[i - MIN_INT] = String.valueOf( i );

        return cache;
    }
}
