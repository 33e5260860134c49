/*
 * Defines int codes for the events a JSON stream parser reports, each one more than the last, and
 * maps codes back to names for messages through the static stateName; instances carry no state,
 * and finishInit just returns the same object.
 */
package com.sybase.afx.json;

public class JsonStreamParserState{

    public static final int END_STREAM = 0;
    /**
     * Each code is derived from the previous one, so END_STREAM is 0, NULL_VALUE is 9 and
     * CLOB_LENGTH_FIELD_NAME is 16; inserting a constant mid-chain shifts every later value.
     */
    public static final int START_ARRAY = END_STREAM + 1;
    public static final int END_ARRAY = START_ARRAY + 1;
    public static final int START_OBJECT = END_ARRAY + 1;
    public static final int END_OBJECT = START_OBJECT + 1;
    public static final int NAME = END_OBJECT + 1;
    public static final int STRING_VALUE = NAME + 1;
    public static final int BOOLEAN_VALUE = STRING_VALUE + 1;
    public static final int NUMERIC_VALUE = BOOLEAN_VALUE +1;
    public static final int NULL_VALUE = NUMERIC_VALUE + 1;
    public static final int START_BLOB_CLOB_CONTENT = NULL_VALUE + 1;
    public static final int END_BLOB_CLOB_CONTENT = START_BLOB_CLOB_CONTENT + 1;
    public static final int IN_BLOB_CLOB_CONTENT = END_BLOB_CLOB_CONTENT + 1;
    public static final int BLOB_FIELD_NAME = IN_BLOB_CLOB_CONTENT + 1;
    public static final int BLOB_LENGTH_FIELD_NAME = BLOB_FIELD_NAME + 1;
    public static final int CLOB_FIELD_NAME = BLOB_LENGTH_FIELD_NAME + 1;
    public static final int CLOB_LENGTH_FIELD_NAME = CLOB_FIELD_NAME + 1;

    public JsonStreamParserState finishInit(){
        return this;
    }
    
    public static String stateName(int state) {
        switch (state) {
        case (END_STREAM):
            return "END_STREAM";
        case (START_ARRAY):
            return "START_ARRAY";
        case (END_ARRAY):
            return "END_ARRAY";
        case (START_OBJECT):
            return "START_OBJECT";
        case (END_OBJECT):
            return "END_OBJECT";
        case (NAME):
            return "NAME";
        case (STRING_VALUE):
            return "STRING_VALUE";
        case (BOOLEAN_VALUE):
            return "BOOLEAN_VALUE";
        case (NUMERIC_VALUE):
            return "NUMERIC_VALUE";
        case (NULL_VALUE):
            return "NULL_VALUE";
        // Only codes 0 to 9 have names; the LOB codes 10 to 16 and any other int reach this fixed
        // text.
        default:
            return "Unknown JsonStreamParserState value";
        }
    }
    
}
