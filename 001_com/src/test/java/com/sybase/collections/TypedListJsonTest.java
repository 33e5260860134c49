/*
 * Round-trips the typed lists through JsonReader and their static fromJSON and toJSON methods,
 * checking both the parsed elements and the text written back. Nullable lists must keep JSON
 * nulls, and push and pop must act as a stack.
 */
package com.sybase.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sybase.afx.json.JsonReader;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.AttributeMetaDataList;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;

import org.junit.Test;

public class TypedListJsonTest {

    @Test
    public void typedListsToAndFromJson() {
        // Parsing yields boxed Integer elements, so the list equals Arrays.asList of the same
        // ints. Writing back puts no spaces after the commas.
        IntList ints = IntList.fromJSON(JsonReader.parse("[1,-2,3]"));
        assertEquals(Arrays.asList(1, -2, 3), ints);
        assertEquals("[1,-2,3]", IntList.toJSON(ints).toString());

        StringList strings = StringList.fromJSON(JsonReader.parse("[\"a\",\"\\u00e9\"]"));
        assertEquals("[\"a\",\"\\u00e9\"]", StringList.toJSON(strings).toString());

        // Each element is Base64. "AQI=" has one pad character and holds two bytes; "Aw==" has two
        // and holds one.
        BinaryList binaries = BinaryList.fromJSON(JsonReader.parse("[\"AQI=\",\"Aw==\"]"));
        assertEquals("[\"AQI=\",\"Aw==\"]", BinaryList.toJSON(binaries).toString());
        // concat joins the decoded arrays, so 2 + 1 = 3 bytes.
        assertEquals(3, binaries.concat().length);

        // The second value has more significant digits than a double holds. Equality with a
        // BigDecimal built from the same text shows the number was read without passing through
        // double.
        DecimalList decimals = DecimalList.fromJSON(JsonReader.parse("[0.1,12345678901234567890.5]"));
        assertEquals(Arrays.asList(new BigDecimal("0.1"), new BigDecimal("12345678901234567890.5")), decimals);
        // A null JSON value gives a null list, not an empty one.
        assertNull(IntList.fromJSON(null));
    }

    @Test
    public void nullableListsKeepNulls() {
        // Both list types read the same parsed array, so only the treatment of the null element
        // differs.
        Object json = JsonReader.parse("[\"2024-02-29\",null]");
        NullableDateList nullable = NullableDateList.fromJSON(json);
        assertEquals(Arrays.asList(Date.valueOf("2024-02-29"), null), nullable);
        // the plain list gives the epoch for a null
        assertEquals(new Date(0), DateList.fromJSON(json).get(1));

        assertEquals(Arrays.asList(5, null), NullableIntList.fromJSON(JsonReader.parse("[5,null]")));
        // Each string maps to its first character. The empty string and the JSON null both give a
        // null element.
        assertEquals(Arrays.asList('x', null, null), NullableCharList.fromJSON(JsonReader.parse("[\"xy\",\"\",null]")));
        assertEquals(Arrays.asList(new BigDecimal("0.1"), null), NullableDecimalList.fromJSON(JsonReader.parse("[0.1,null]")));
        assertEquals(Arrays.asList(true, null), NullableBooleanList.fromJSON(JsonReader.parse("[true,null]")));
    }

    @Test
    public void pushedItemsPopInReverseUntilTheListIsEmpty() {
        AttributeMetaDataList attributes = new AttributeMetaDataList();
        AttributeMetaData first = new AttributeMetaData(null), second = new AttributeMetaData(null);
        attributes.push(first);
        // push returns the size after adding, so the second push gives 2.
        assertEquals(2, attributes.push(second));
        assertSame(second, attributes.pop());
        assertSame(first, attributes.pop());
        assertTrue(attributes.isEmpty());

        IntList ints = new IntList();
        ints.push(1);
        ints.push(2);
        assertEquals(2, ints.pop());
        assertEquals(1, ints.pop());
        assertTrue(ints.isEmpty());
    }
}
