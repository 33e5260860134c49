/*
 * Checks parsing and formatting of dates, times and timestamps in the util classes, including
 * through JSON writing and reading and through BindUtil's text form. The before-method fails every
 * test unless the default zone is two hours ahead of UTC, because the zone-suffix cases compare a
 * shifted UTC text with local time.
 */
package com.sybase.afx.util;

import static org.junit.Assert.assertEquals;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonReader;
import com.sybase.afx.json.JsonValue;
import com.sybase.afx.json.JsonWriter;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;

public class DateTimeUtilTest {

    /** The tests run in the zone GMT+02:00 (surefire's argLine), so local time is not UTC. */
    @Before
    public void zone() {
        // Only raw offsets are compared, so any zone at +02:00 passes, not just that ID.
        assertEquals(TimeZone.getTimeZone("GMT+02:00").getRawOffset(), TimeZone.getDefault().getRawOffset());
    }

    @Test
    public void datesTimesAndDateTimesToAndFromText() {
        Date date = DateUtil.getDate("2024-02-29");
        assertEquals(DateUtil.getDate(2024, 2, 29), date);
        Time time = TimeUtil.getTime("13:45:07.5");
        Timestamp ts = DateTimeUtil.getDateTime("2024-02-29 13:45:07.120");
        // The text's .120 becomes 120 milliseconds added to the whole-second value.
        assertEquals(DateTimeUtil.getDateTime(2024, 2, 29, 13, 45, 7).getTime() + 120, ts.getTime());

        // through JSON, as entities are sent and received
        String json = JsonWriter.format(new JsonArray() {{ add(date); add(time); add(ts); }});
        // The written forms differ by type: the time gets three fraction digits (.5 becomes .500),
        // while the timestamp drops the trailing zero (.120 becomes .12).
        assertEquals("[\"2024-02-29\",\"13:45:07.500\",\"2024-02-29 13:45:07.12\"]", json);
        JsonArray back = (JsonArray) JsonReader.parse(json);
        assertEquals(date, JsonValue.getDate(back.get(0)));
        assertEquals(time, JsonValue.getTime(back.get(1)));
        assertEquals(ts, JsonValue.getDateTime(back.get(2)));

        // what BindUtil writes (Timestamp.toString, to the nanosecond) reads back the same
        ts.setNanos(123456789);
        assertEquals(ts, BindUtil.parseDateTime(BindUtil.formatDateTime(ts)));
    }

    @Test
    public void dateTimeTextForms() {
        Timestamp local = DateTimeUtil.getDateTime("2024-02-29 13:45:07");
        assertEquals(local, DateTimeUtil.getDateTime("2024-02-29T13:45:07"));
        // 11:45 UTC is 13:45 at +02:00, and 08:45 at -03:00 is 11:45 UTC, so all three name the
        // same instant.
        assertEquals(local, DateTimeUtil.getDateTime("2024-02-29T11:45:07Z"));
        assertEquals(local, DateTimeUtil.getDateTime("2024-02-29T08:45:07-03:00"));
        // A plain number is read as epoch milliseconds.
        assertEquals(local, DateTimeUtil.getDateTime(String.valueOf(local.getTime())));
        assertEquals(local, DateTimeUtil.getDateTime("2024-02-29 13:45:07.0"));
        // SqlTrace pads a fraction back to three digits from these lengths
        assertEquals("2024-02-29 13:45:07", DateTimeUtil.toString(local));
        local.setNanos(500000000);
        assertEquals("2024-02-29 13:45:07.5", DateTimeUtil.toString(local));
        // A null JSON value reads as the epoch, not as null.
        assertEquals(new Timestamp(0), JsonValue.getDateTime(null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAnUnknownZone() {
        DateTimeUtil.getDateTime("2024-02-29 13:45:07 CET");
    }

    @Test
    public void timeTakesAZoneSuffix() {
        // 11:00 at +00:00 is 13:00 in the +02:00 local zone.
        assertEquals(TimeUtil.getTime("13:00:00"), TimeUtil.getTime("11:00:00+00:00"));
    }
}
