/*
 * Checks that DataValue.parse builds a value of each type code from 2 to 16 out of text, and reads
 * some of them back through typed getters and toString. Reading a value as a type other than the
 * one it was parsed as throws WrongDataTypeException. ObserverManager is checked to notify every
 * registered observer and to stop notifying one after deleteObserver.
 */
package com.sybase.reflection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.sybase.afx.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.Test;

public class DataValueTest {

    @Test
    public void dataValueOfEachTypeCode() {
        // The array is indexed by type code; entries 0 and 1 are placeholders, because the loop
        // starts at 2.
        String[] texts = {null, null, "true", "abc", "0aff", "c", "-5", "300", "70000", "5000000000",
            "123456789012345678901", "1.25", "1.5", "2.5", "2024-02-29", "10:11:12", "2024-02-29 10:11:12"};
        for (int code = 2; code <= 16; code++) {
            DataValue value = DataValue.parse(code, texts[code]);
            // The type code is read by reflection, so it works for any DataValue subclass that has
            // a public typeCode().
            assertEquals(code, typeCode(value));
        }
        assertEquals((short) 300, DataValue.getShort(DataValue.parse(7, "300")));
        assertEquals("300", DataValue.parse(7, "300").toString());
        assertEquals(TimeUtil.getTime(10, 11, 12), ((TimeValue) DataValue.parse(15, "10:11:12")).getValue());
        assertEquals("abc", DataValue.getString(DataValue.parse(3, "abc")));
        assertEquals("0aff", DataValue.parse(4, "0aff").toString());
    }

    private static int typeCode(DataValue value) {
        try {
            // getMethod finds only public methods. Any lookup or call failure becomes an
            // AssertionError, so the test fails without having to declare checked exceptions.
            return (Integer) value.getClass().getMethod("typeCode").invoke(value);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    @Test
    public void readingAsAnotherTypeIsAnError() {
        try {
            // A value parsed with code 8 is not readable through getShort, unlike the code 7 value
            // above.
            DataValue.getShort(DataValue.parse(8, "1"));
            fail();
        } catch (WrongDataTypeException ex) {
            assertEquals(WrongDataTypeException.WRONG_DATA_TYPE, ex.getErrorCode());
        }
    }

    @Test
    public void observersAreToldOfEachChange() {
        ObserverManager observers = new ObserverManager();
        List<Object> told = new ArrayList<Object>();
        Observer first = (o, arg) -> told.add("first " + arg);
        observers.addObserver(first);
        observers.addObserver((o, arg) -> told.add("second " + arg));

        observers.notifyObservers("a");
        observers.deleteObserver(first);
        observers.notifyObservers("b");

        assertEquals(3, told.size());
        // Only membership is checked, so the order in which the two observers are told is not
        // assumed.
        assertEquals(true, told.contains("first a") && told.contains("second a") && told.contains("second b"));
        // Both sides box to the cached Integer for 1, so assertSame holds when the count is 1.
        assertSame(1, observers.countObservers());
    }
}
