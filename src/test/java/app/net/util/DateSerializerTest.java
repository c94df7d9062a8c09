/*
 * Checks that DateSerializer writes a Date as its epoch milliseconds and reads the same Date back.
 */
package app.net.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import kotlinx.serialization.json.Json;

import org.junit.Test;

public class DateSerializerTest {

    @Test
    public void dateTravelsAsEpochMillis() {
        Date date = new Date(1_700_000_000_123L);

        String json = Json.Default.encodeToString(DateSerializer.instance, date);

        // The JSON is the bare number, 1700000000123, not a string.
        assertEquals("1700000000123", json);
        assertEquals(date, Json.Default.decodeFromString(DateSerializer.instance, json));
    }
}
