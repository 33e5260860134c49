package com.sybase.afx.json;

import com.sybase.afx.util.Base64Encoding;
import com.sybase.afx.util.BooleanUtil;
import com.sybase.afx.util.DateTimeUtil;
import com.sybase.afx.util.DateUtil;
import com.sybase.afx.util.NumberUtil;
import com.sybase.afx.util.StringUtil;
import com.sybase.afx.util.TimeUtil;
import com.sybase.collections.IntList;
import com.sybase.collections.StringList;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
* A parser used to parse JSON mesasage within smooth sync 
*
*/
public class JsonStreamParser
{
   // states
   /** invalid or unknown token state */
   static final private int S_UNKNOWN  = 0;
   
   /** array start token state */
   static final private int S_AODB     = 1;
   
   /** array end token state */
   static final private int S_AODE     = 2;
   
   /** object start token state */
   static final private int S_OODB     = 3;
   
   /** object end token state */
   static final private int S_OODE     = 4;
   
   /** object field name token state */
   static final private int S_FLDN     = 5;
   
   /** string token state */
   static final private int S_STR      = 6;
   
   /** boolean token state */
   static final private int S_BOO      = 7;
   
   /** number token state */
   static final private int S_NUM      = 8;
   
   /** null token state */
   static final private int S_NULL     = 9;
   
   // states for reading big values in chunks
   /** opening quote of a big value has been read */
   private static final int S_BIGVALBEG   = 10;
   
   /** big value fully read */
   private static final int S_STRVALBRK   = 11;
   
   /** big value read stopped at a chunk break */
   private static final int S_BLOBVALBRK   = 12;
   
   // additional states to support fetching avl as blob chunks
   /** field holding a blob value */
   private static final int S_BLOBVAL     = 13;
   
   /** "#blob" size field */
   private static final int S_FLDBLOB     = 14;
   
   /** field holding a clob value */
   private static final int S_CLOBVAL     = 15;
   
   /** "#clob" size field */
   private static final int S_FLDCLOB     = 16;
   

   /**
    * Holds the state of the current token. The getters check it, and nextState and the chunk
    * readers update it.
    */
   public int _state = S_UNKNOWN;

   /** the last field name read */
   private String _lastFieldName = "";

   /**
    * Declared length of the next big value, read from a "#blob" or "#clob" size field.
    */
   private long           _bigValSize = 0;

   /**
    * Blob size scaled to Base64 length. For example, 300 bytes gives 300/3*4 = 400 chars. Integer
    * division drops the padding for sizes that are not multiples of 3.
    */
   private long            _estimbigValSizeInBase64 = 0;

   /**
    * Number of chars of the current big value consumed so far. It is reset to 0 when the value
    * ends.
    */
   private long            _currentPos = 0;

   /** the currenlty parsed token */
   public String _token = null;

   /** last character read from stream */
   private char   _lastChar = 0;
   
   /** input message */
   private JsonInputStream _stream  = null;
   
   /** stack of states for nested collections */
   private IntList _nestedStates = null;
   
   /** name of the field holding the next blob value */
   private String _nextBlobField;

   /** name of the field holding the next clob value */
   private String _nextClobField;

   /** used to parse strings */
   private StringBuilder _stringBuilder = new StringBuilder();
   
   /**
    * create a parser reading from a stream and move to its first state
    * @param stream input stream for parser
    * @return the parser
    */
   public static JsonStreamParser parserFromInputStream( JsonInputStream stream )
   {
      if( stream == null )
      {
         throw newException( "attempt to parse null stream" );
      }
      JsonStreamParser p = new JsonStreamParser();
      p._stream = stream;
      p._nestedStates = new IntList();
      p._lastChar = 0;
      // Reads the first token, so after creation the parser already reflects the opening bracket
      // of the document.
      p.nextState();
      return p;
   }
   
   /**
    * create a JSON exception
    * @param text exception message
    * @return the exception
    */
   private static JsonException newException( String text )
   {
      JsonException ex = new JsonException();
      ex.setMessage( text );
      return ex.finishInit();
   }
   
   /** 
    * get next state and token from input
     * @return the next state
    */
   public int nextState()
   {
      // check for end after parsing scalar field in object
      if( _lastChar == '}' && _state == S_NUM )
      {
         _state = S_OODE;              // state is object end
         _token = StringUtil.toString_char( _lastChar ); // end of object indicator
         // check for end of nested object array state
         _nestedStates.removeItemAt( _nestedStates.size() - 1 );
         return _state;
      }
      else if( _lastChar == ']' && _state == S_NUM )
      {
         _state = S_AODE;              // state is array end
         _token = StringUtil.toString_char( _lastChar ); // end of array indicator
         // check for end of nested object array state
         _nestedStates.removeItemAt( _nestedStates.size() - 1 );
         return _state;
      }

      // find function token in stream
      char c = 0;
      // A 0 char means end of stream, so the loop exits with S_UNKNOWN.
      while( ( c = _stream.read() ) != 0 )
      {
         // skip white space
         while( isSpace( c ) )
         {
            c = _stream.read();
         }
         switch( c )
         {
            case '[' : // array begin
               _token = StringUtil.toString_char( c );
               _state = S_AODB;
               _lastChar = c;
               
               // push current up level state to state stack
               _nestedStates.add( _state );
               return _state;
            case ']': // array end
               _lastChar = c;
               _state = S_AODE;
               // pop nested state
               _nestedStates.removeItemAt( _nestedStates.size() - 1 );
               _token = StringUtil.toString_char( c );
               return _state;
            case '{': // object begin
               _token = StringUtil.toString_char( c );
               _state = S_OODB;
               _lastChar = c;
               
               // push current up level state to state stack
               _nestedStates.add( _state );
               return _state;
            case '}': // object end
               _token = StringUtil.toString_char( c );
               _lastChar = c;
               _state = S_OODE;
               
               // pop nested state
               _nestedStates.removeItemAt( _nestedStates.size() - 1 );
               return _state;
            case '"': // property name or string value
               _stringBuilder.setLength( 0 );
               boolean eos = false;

               while( !eos )
               {
                  c = _stream.read();
                  if( c == 0 )
                  {
                     throw newException( "unexpected end of JSON stream" );
                  }
                  if( c == '"' )
                  {
                     // don't end string if the double-quote is escaped
                     int nbs = 0;
                     // Counts the backslashes right before the quote. An even count means they
                     // escape each other and the quote ends the string. For example, ab\\" ends,
                     // but ab\" does not.
                     for( int k = _stringBuilder.length() - 1;
                          k >= 0 && _stringBuilder.charAt( k ) == '\\'; k-- )
                     {
                        nbs += 1;
                     }
                     if( nbs % 2 == 0 )
                     {
                        eos = true;
                     }
                     else
                     {
                        _stringBuilder.append( c );
                     }
                  }
                  else
                  {
                     _stringBuilder.append( c );
                  }
               }
               
               // The token is still escaped. The getters unescape it through parseString.
               _token = _stringBuilder.toString();
               // a string right after a field name is its value
               if( _state == S_FLDN )
               {
                  _state = S_STR;
               }
               else if( inObject() )
               {
                  _state = S_FLDN;
                  _lastFieldName = _token;
                  if( _token.startsWith( "#blob" ) )
                  {
                      // Skips "#blob" plus one more char. For example, "#blob_photo" names the
                      // field photo, which a later field name is then matched against.
                      _nextBlobField = _token.substring( 6 );
                      _state = S_FLDBLOB;
                  }
                  else if( _token.startsWith( "#clob" ) )
                  {
                      _nextClobField = _token.substring( 6 );
                      _state = S_FLDCLOB;
                  }
                  else if( _token.equals( _nextBlobField ) )
                  {
                      _state = S_BLOBVAL;
                  }
                  else if( _token.equals( _nextClobField ) )
                  {
                      _state = S_CLOBVAL;
                  }
               }
               else
               {
                  _state = S_STR;
               }
               _lastChar = c;               
               return _state;
            case ':': // field value separator
               _token = StringUtil.toString_char( c );
               // A ':' is accepted only after a field name. It leaves the state as it is, so the
               // value token that follows sees S_FLDN, S_FLDBLOB or S_FLDCLOB.
               if( _state != S_FLDN && _state != S_FLDBLOB && _state != S_FLDCLOB )
               {
                  throw newException( "Unexpected character in JSON stream - ':'" );
               }
               // Separators do not return. The loop goes on to the next significant token.
               break;
            case ',': // field separator separator
               _token = StringUtil.toString_char( c );
               if( ( _state == S_AODB ) || ( _state == S_OODB ) )
               {
                  throw newException( "Unexpected character in JSON stream - ','" );
               }
               if( inObject() && _state == S_FLDN )
               {
                  throw newException( "Unexpected character in JSON stream - ','" );
               }
               break;
            case 'f': // false
               c = _stream.read();
               if( 'a' != c )
               {
                  throw newException( "corrupt boolean in JSON stream" );
               }
               c = _stream.read();
               if( 'l' != c )
               {
                  throw newException( "corrupt boolean in JSON stream" );
               }
               c = _stream.read();
               if( 's' != c )
               {
                  throw newException( "corrupt boolean in JSON stream" );
               }
               c = _stream.read();
               if( 'e' != c )
               {
                  throw newException( "corrupt boolean in JSON stream" );
               }
               _token = "false";
               _state = S_BOO;
               return _state;
            case 't': // true
               c = _stream.read();
               if( 'r' != c )
               {
                  throw newException( "corrupt boolean in JSON stream" );
               }
               c = _stream.read();
               if( 'u' != c )
               {
                  throw newException( "corrupt boolean in JSON stream" );
               }
               c = _stream.read();
               if( 'e' != c )
               {
                  throw newException( "corrupt boolean in JSON stream" );
               }
               _token = "true";
               _state = S_BOO;
               return _state;
            case 'n': // null
               c = _stream.read();
               if( 'u' != c )
               {
                  throw newException( "corrupt boolean in JSON stream" );
               }
               c = _stream.read();
               if( 'l' != c )
               {
                  throw newException( "corrupt boolean in JSON stream" );
               }
               c = _stream.read();
               if( 'l' != c )
               {
                  throw newException( "corrupt boolean in JSON stream" );
               }
               _token = "null";
               _state = S_NULL;
               return _state;
            // Any other char is read as a number. This also reads the char after the number, which
            // is kept in _lastChar so that a closing bracket is handled on the next call.
            default: // must be a number
               _stringBuilder.setLength( 0 );
               while( ( c == '+' ) || ( c == '-' ) || ( c == '.' ) 
                       || ( c == 'e' ) || ( c == 'E' ) || isDigit( c ) )
               {
                  _stringBuilder.append( c );
                  c = _stream.read();
               }
               // An empty number means the char that was read is not a valid token start.
               if( _stringBuilder.length() == 0 )
               {
                  throw newException( "unexpected character in JSON stream, expected number" );
               }
               else
               {
               	  _token = _stringBuilder.toString();
               	  
               	  // Smooth Sync
               	  if( _state == S_FLDBLOB )
               	  {
               		  // set BigVal size
               		  _bigValSize = Long.valueOf( _token ).longValue();
               		  _estimbigValSizeInBase64 = ( _bigValSize / 3 ) * 4;
               	  }
               	  else if( _state == S_FLDCLOB )
               	  {
               		  // set BigVal size
               		  _bigValSize = Long.valueOf( _token ).longValue();
               	  }
               	  
               	   _state = S_NUM;
               }
               _lastChar = c;
               
               return _state;
         }
      }
      _state = S_UNKNOWN;
      _token = null;

      return _state;
   }

   /*
    * Read the blob in chunks. Read whole chunks while within the estimated size, measured in Base64 encoding,
    * then read char by char until the closing quote is encountered
    */
   public int readBlobChunk( char[] buff )
   {
      if( _state != S_BLOBVAL 
    		  && _state != S_BLOBVALBRK )
      {
         return -1;
      }
      if( _state == S_BLOBVAL )
      {
    	 char c = 0;
    	 // search to the start of a string
    	 while( ( c = _stream.read() ) != '"' )
         {
            if( c == 0 )
            {
               throw newException( "unexpected end of JSON stream" );
            }
        	 if( c == 'n' ) // just found null
            {
        		c = _stream.read();
        		if( 'u' != c )
                {
                   throw newException( "corrupt boolean in JSON stream" );
                }
                c = _stream.read();
                if( 'l' != c )
                {
                   throw newException( "corrupt boolean in JSON stream" );
                }
                c = _stream.read();
                if( 'l' != c )
                {
                   throw newException( "corrupt boolean in JSON stream" );
                }
            	_state = S_STRVALBRK;
            	_currentPos = 0;
            	return -2;
            }
         }
    	 _lastChar='"';
    	 _state = S_BIGVALBEG; 
       }

      // read buff.length or _estimbigValSizeInBase64 - _currentpos
      
      int count = 0;
      int numOfCharRead = 0;
      // Near the end of the estimated size, chars are read one at a time so the closing quote is
      // found and left out of the buffer. Before that, bulk reads fill buff whole.
      if( _currentPos + buff.length > _estimbigValSizeInBase64 )
      {
         // for now do char by char read
         int i = 0;

         char new_char = _stream.read();

         while( new_char != '"' )
         {
            if( new_char == 0 )
            {
               throw newException( "unexpected end of JSON stream" );
            }
            buff[ i++ ] = new_char;
            if( i == buff.length )
            {
               break;
            }
            new_char = _stream.read();
         }
         
         // save the last terminating/breaking character
         _lastChar = new_char;
         count = i; // count of chars read
         // The unused tail is zeroed, so callers can also find the end by the first 0.
         if( i < buff.length )
         {
            // need to write after count
            for( int j = count; j < buff.length; j++ )
            {
               buff[ j ] = 0;
            }
         }
         // inc number of chars read excluding terminating char
         numOfCharRead = count;
      }
      else
      {
         int length = buff.length;
         int offset = 0;
         while( true )
         {
            final int n = _stream.read( buff, offset, length );
            // Negative means end of stream, so a partial read is never accepted.
            if( n < 0 )
            {
               throw newException( "unexpected end of JSON stream" );
            }
            numOfCharRead += n;
            if( numOfCharRead >= buff.length )
            {
               break;
            }
        	 offset = numOfCharRead;
        	 length = buff.length - numOfCharRead;
         }
         _currentPos += numOfCharRead;
         // A quote is never in Base64 text, so a bulk chunk ending in a quote is taken as the end
         // of the value.
         _lastChar = buff[ numOfCharRead - 1 ]; // remember the last processed char
         
      }
      
      if( _lastChar == '"' )
      {
    	 _state = S_STRVALBRK;
    	 _currentPos = 0;
      }
      else
      {
    	 _state = S_BLOBVALBRK;
      }
    	 
      return numOfCharRead;
   }
   
   /*
    * Read the clob in chunks, unescaping characters, until the declared size is reached
    */
   public int readClobChunk( char[] buff )
   {
      // S_BLOBVALBRK is shared by the blob and clob readers as the mid-value state.
      if( _state != S_CLOBVAL 
    		  && _state != S_BLOBVALBRK )
      {
         return -1;
      }

      // search for the start of the clob value
      
      if( _state == S_CLOBVAL )
      {
    	 char c = 0;
    	 // search to the start of a string
    	 while( ( c = _stream.read() ) != '"' )
         {
            if( c == 0 )
            {
               throw newException( "unexpected end of JSON stream" );
            }
        	 if( c == 'n' ) // just found null
            {
        		c = _stream.read();
        		if( 'u' != c )
                {
                   throw newException( "corrupt boolean in JSON stream" );
                }
                c = _stream.read();
                if( 'l' != c )
                {
                   throw newException( "corrupt boolean in JSON stream" );
                }
                c = _stream.read();
                if( 'l' != c )
                {
                   throw newException( "corrupt boolean in JSON stream" );
                }
            	_state = S_STRVALBRK;
            	_currentPos = 0;
            	return -2;
            }
         }
    	 _lastChar='"';
    	 _state = S_BIGVALBEG; 
      }

      int k = 0;
      while( k < buff.length && _currentPos < _bigValSize )
      {
    	 char c = _stream.read();
    	 if( c == 0 )
    	 {
    		 throw newException( "unexpected end of JSON stream" );
    	 }
    	 if( c  != '\\')
    	 {
    		 // copy to buff
    		 buff[ k++ ] = c;
			 _currentPos += 1;
    	 }
    	 else
    	 {
	       c = _stream.read();
	       switch( c )
	       {
		       case '"':
						 buff[ k++ ] = '\"';
						 _currentPos += 1;
		          break;
		       case '\\':
						 buff[ k++ ] = '\\';
						 _currentPos += 1;
		        break;
		       case '/':
						 buff[ k++ ] = '/';
						 _currentPos += 1;
		        break;
		       case 'b':
						 buff[ k++ ] = '\b';
						 _currentPos += 1;
		        break;
		       case 'f':
						 buff[ k++ ] = '\f';
						 _currentPos += 1;
		        break;
		       case 'n':
						 buff[ k++ ] = '\n';
						 _currentPos += 1;
		        break;
		       case 'r':
						 buff[ k++ ] = '\r';
						 _currentPos += 1;
		       	break;
		       case 't':
						 buff[ k++ ] = '\t';
						 _currentPos += 1;
		       	break;
		       case 'u':
		       {
		          final char c1 = _stream.read();
		          final char c2 = _stream.read();
		          final char c3 = _stream.read();
		          final char c4 = _stream.read();
		          buff[ k++ ] = ( char ) parseHex4( c1, c2, c3, c4 );
		          _currentPos += 1;
		          break;
		       }
		   default:
		       	throw newException( "invalid string escape character" );
	       }
    	 }
      }
      
      if( _currentPos == _bigValSize )
      {
    	  // Consumes the closing quote once the declared size has been read.
    	  char c = _stream.read();
    	  _lastChar = c;
          _state = S_STRVALBRK;
          _currentPos = 0;
      }
      else
      {
 	     _state = S_BLOBVALBRK;
      }
    	 
      return k;
   }
   
   /** 
    * get name associated with an object field
     * @return the field name
    */
   public String getFieldName()
   {
      // In a blob or clob field state the token is still the field name, so the name is available
      // there too.
      switch( _state )
      {
         case S_FLDN:
         case S_BLOBVAL:
         case S_CLOBVAL:
            return _token; // name of field
         default:
            throw newException(
               "getFieldName called in invalid JSON state"
            );
      }
   }
   
   public String getLastFieldName()
   {
	      return _lastFieldName;
   }
   
   /** 
    * get boolean from stream
     * @return boolean
    */
   public boolean getBooleanValue()
   {
      switch( _state )
      {
         case S_BOO:
            return BooleanUtil.getBoolean( _token );
         default:
            throw newException(
               "getBooleanValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get nullable Boolean from stream
     * @return nullable boolean
    */
   public Boolean getNullableBooleanValue()
   {
      switch( _state )
      {
         case S_BOO:
            return BooleanUtil.getNullableBoolean( _token );
         case S_NULL:
            return null;
         default:
            throw newException(
               "getNullableBooleanValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get string from stream
     * @return string
    */
   public String getStringValue()
   {
      switch( _state )
      {
         case S_STR:
            return parseString( _token );
         default:
            throw newException(
               "getStringValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get nullable string from stream
     * @return nullable string
    */
   public String getNullableStringValue()
   {
      switch( _state )
      {
         case S_STR:
            return parseString( _token );
         case S_NULL:
            return null;
         default:
            throw newException(
               "getNullableStringValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get binary value from stream
     * @return binary value
    */
   public byte [] getBinaryValue()
   {
      switch( _state )
      {
         case S_STR:
            return Base64Encoding.decode( parseString( _token ) );
         default:
            throw newException(
               "getBinaryValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get nullable binary value from stream
     * @return nullable binary value
    */
   public byte [] getNullableBinaryValue()
   {
      switch( _state )
      {
         case S_STR:
            return Base64Encoding.decode( parseString( _token ) );
         case S_NULL:
            return null;
         default:
            throw newException(
               "getNullableBinaryValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get char from stream
     * @return char from stream
    */
   public char getCharValue()
   {
      switch( _state )
      {
         case S_STR:
            return StringUtil.getChar( parseString( _token ) );
         default:
            throw newException(
               "getCharValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get nullable char from stream
     * @return nullable char from stream
    */
   public Character getNullableCharValue()
   {
      switch( _state )
      {
         case S_STR:
            return StringUtil.getNullableChar( parseString( _token ) );
         case S_NULL:
            return null;
         default:
            throw newException(
               "getNullableCharValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get byte from stream
     * @return byte from stream
    */
   public byte getByteValue()
   {
      switch( _state )
      {
         case S_NUM:
            return NumberUtil.getByte( _token );
         default:
            throw newException(
               "getByteValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get nullable byte from stream
     * @return nullable byte from stream
    */
   public Byte getNullableByteValue()
   {
      switch( _state )
      {
         case S_NUM:
            return NumberUtil.getNullableByte( _token );
         case S_NULL:
            return null;
         default:
            throw newException(
               "getNullableByteValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get short from stream
     * @return short from stream
    */
   public short getShortValue()
   {
      switch( _state )
      {
         case S_NUM:
            return NumberUtil.getShort( _token );
         default:
            throw newException(
               "getShortValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get nullable short from stream
     * @return nullable short from stream
    */
   public Short getNullableShortValue()
   {
      switch( _state )
      {
         case S_NUM:
            return NumberUtil.getNullableShort( _token );
         case S_NULL:
            return null;
         default:
            throw newException(
               "getNullableShortValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get integer from stream
     * @return integer from stream
    */
   public int getIntValue()
   {
      switch( _state )
      {
         case S_NUM:
            return NumberUtil.getInt( _token );
         default:
            throw newException(
               "getIntValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get nullable integer from stream
     * @return nullable integer from stream
    */
   public Integer getNullableIntValue()
   {
      switch( _state )
      {
         case S_NUM:
            return NumberUtil.getNullableInt( _token );
         case S_NULL:
            return null;
         default:
            throw newException(
               "getNullableIntValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get long from stream
     * @return long from stream
    */
   public long getLongValue()
   {
      switch( _state )
      {
         case S_NUM:
            return NumberUtil.getLong( _token );
         default:
            throw newException(
               "getLongValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get nullable long from stream
     * @return nullable long from stream
    */
   public Long getNullableLongValue()
   {
      switch( _state )
      {
         case S_NUM:
            return NumberUtil.getNullableLong( _token );
         case S_NULL:
            return null;
         default:
            throw newException(
               "getNullableLongValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get a big integer from stream
     * @return a big integer from stream
    */
   public BigInteger getIntegerValue()
   {
      switch( _state )
      {
         case S_NUM:
            return NumberUtil.getInteger( _token );
         default:
            throw newException(
               "getIntegerValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get a nullable big integer from stream
     * @return a nullable big integer from stream
    */
   public BigInteger getNullableIntegerValue()
   {
      switch( _state )
      {
         case S_NUM:
            return NumberUtil.getNullableInteger( _token );
         case S_NULL:
            return null;
         default:
            throw newException(
               "getNullableIntegerValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get a big decimal number from stream
     * @return big decimal number
    */
   public BigDecimal getDecimalValue()
   {
      switch( _state )
      {
         case S_NUM:
            return NumberUtil.getDecimal( _token );
         default:
            throw newException(
               "getDecimalValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get a nullable big decimal number from stream
     * @return a big nullable decimal number
    */
   public BigDecimal getNullableDecimalValue()
   {
      switch( _state )
      {
         case S_NUM:
            return NumberUtil.getNullableDecimal( _token );
         case S_NULL:
            return null;
         default:
            throw newException(
               "getNullableDecimalValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get a float number from stream
     * @return float number
    */
   public float getFloatValue()
   {
      switch( _state )
      {
         case S_NUM:
            return NumberUtil.getFloat( _token );
         default:
            throw newException(
               "getFloatValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get a nullable float number from stream
     * @return a nullable float number from stream
    */
   public Float getNullableFloatValue()
   {
      switch( _state )
      {
         case S_NUM:
            return NumberUtil.getNullableFloat( _token );
         case S_NULL:
            return null;
         default:
            throw newException(
               "getNullableFloatValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get a double number from stream
     * @return double number
    */
   public double getDoubleValue()
   {
      switch( _state )
      {
         case S_NUM:
            return NumberUtil.getDouble( _token );
         default:
            throw newException(
               "getDoubleValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get a nullable double from stream
     * @return a nullable double
    */
   public Double getNullableDoubleValue()
   {
      switch( _state )
      {
         case S_NUM:
            return NumberUtil.getNullableDouble( _token );
         case S_NULL:
            return null;
         default:
            throw newException(
               "getNullableDoubleValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get date from stream
     * @return date from stream
    */
   public Date getDateValue()
   {
      switch( _state )
      {
         case S_STR:
            return DateUtil.getDate( _token );
         default:
            throw newException(
               "getDateValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get a nullable date from stream
     * @return a nullbale date from stream
    */
   public Date getNullableDateValue()
   {
      switch( _state )
      {
         case S_STR:
            return DateUtil.getNullableDate( _token );
         case S_NULL:
            return null;
         default:
            throw newException(
               "getNullableDateValue called in invalid JSON state"
            );
      }
   }
   
   /** get time from stream.
     * @return time
    */
   public Time getTimeValue()
   {
      switch( _state )
      {
         case S_STR:
            return TimeUtil.getTime( _token );
         default:
            throw newException(
               "getTimeValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get nullable time from stream
     * @return nullable time
    */
   public Time getNullableTimeValue()
   {
      switch( _state )
      {
         case S_STR:
            return TimeUtil.getNullableTime( _token );
         case S_NULL:
            return null;
         default:
            throw newException(
               "getNullableTimeValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get date time from stream
     * @return date time
    */
   public Timestamp getDateTimeValue()
   {
      switch( _state )
      {
         case S_STR:
            return DateTimeUtil.getDateTime( _token );
         default:
            throw newException(
               "getDateTimeValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * get nullable date time from stream
     * @return nullable date time
    */
   public Timestamp getNullableDateTimeValue()
   {
      switch( _state )
      {
         case S_STR:
            return DateTimeUtil.getNullableDateTime( _token );
         case S_NULL:
            return null;
         default:
            throw newException(
               "getNullableDateTimeValue called in invalid JSON state"
            );
      }
   }
   
   /**
    * @return true if currently in an object
    */
   private boolean inObject()
   {
      // Looks only at the innermost collection. Before any bracket is read, the stack is empty and
      // this call fails.
      return _nestedStates.item( _nestedStates.size() - 1 ) == S_OODB;
   }
   
   /**
    * is this character a digit?
    * @param c the character
     * @return true if c is a digit
    */
   private static boolean isDigit( char c )
   {
      return c >= '0' && c <= '9';
   }
   
   /**
    * is a character a space?
     * @return true if c is a space
     * FIXME: This should support all white space according to the RFC
    */
   
   private static boolean isSpace( char c )
   {
      // Only the space char is skipped. Tabs and newlines between tokens reach the number branch
      // and throw.
      return c == ' ';
   }
   
   /**
    * parse the escapes of a string
     * @param text string text
    * @return unescaped string
    */
   private String parseString( String text )
   {
       _stringBuilder.setLength( 0 );
      int n = text.length();
      for( int i = 0; i < n; i++ )
      {
         char c = text.charAt( i );
         if( ( c == '\\' ) && ( ( i + 1 ) < n ) )
         {
            c = text.charAt( ++i );
            switch( c )
            {
               case '"' :
            	   _stringBuilder.append("\"");
                  continue;
               case '\\' :
            	   _stringBuilder.append("\\");
                  continue;
               case '/' :
            	   _stringBuilder.append("/");
                  continue;
               case 'b' :
            	  _stringBuilder.append("\b");
                  continue;
               case 'f' :
            	  _stringBuilder.append("\f");
                  continue;
               case 'n' :
            	  _stringBuilder.append("\n");
                  continue;
               case 'r' :
            	  _stringBuilder.append("\r");
                  continue;
               case 't' :
            	  _stringBuilder.append("\t");
                  continue;
               case 'u' :
               {
                  if( ( i + 4 ) >= n )
                  {
                     throw newException( "invalid unicode escape sequence" );
                  }
                  final char c1 = text.charAt( ++i );
                  final char c2 = text.charAt( ++i );
                  final char c3 = text.charAt( ++i );
                  final char c4 = text.charAt( ++i );
                  c = ( char ) parseHex4( c1, c2, c3, c4 );
                  _stringBuilder.append( c );
                  break;
               }
               default:
                  throw newException( "invalid string escape character" );
            }
         }
         else if( ( c < 0x20 || c >= 0x7F ) && c <= 0x9F )
         {
            throw newException( "invalid string character" );
         }
         else
         {
        	 _stringBuilder.append( c );
         }
      }
      return  _stringBuilder.toString();
   }
   
   /**
    * parse a hexadecimal digit
     * @param c hexadecimal digit
    * @return digit value
    */
   private static int parseHex1( char c )
   {
      if( c >= '0' && c <= '9' )
      {
         return  ( int ) c - ( int ) '0';
      }
      if( c >= 'a' && c <= 'f' )
      {
         return 10 + ( int ) c - ( int ) 'a';
      }
      if( c >= 'A' && c <= 'F' )
      {
         return 10 + ( int ) c - ( int ) 'A';
      }
      throw newException( new StringList( 2 ).addThis(
         "invalid hexadecimal digit: "
      ).addThis( StringUtil.toString_char( c ) ).concat() );
   }
   
   /**
    * parse 4 hexadecimal digits
     * @param c1 first digit
    * @param c2 second digit
    * @param c3 third digit
    * @param c4 fourth digit
     * @return unicode value of 4 digits
    */
   private static int parseHex4( char c1, char c2, char c3, char c4 )
   {
      final int h1 = parseHex1( c1 );
      final int h2 = parseHex1( c2 );
      final int h3 = parseHex1( c3 );
      final int h4 = parseHex1( c4 );
      // Combines four hex digits into one UTF-16 code unit. For example, 0,0,4,1 gives 0x41.
      // Surrogate pairs come through as two separate escapes.
      return ( h1 * 0x1000 + h2 * 0x100 + h3 * 0x10 + h4 );
   }

   /**
     * finish initializing this parser
     * @return this parser
     */
    public JsonStreamParser finishInit()
    {
       return this;
    }

}
