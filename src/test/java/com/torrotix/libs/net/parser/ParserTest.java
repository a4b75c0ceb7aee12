package com.torrotix.libs.net.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.JsonParseException;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A plain JUnit class, so that it owns this class loader's Parser and sets its date formats
 * before the first parse. The default format is read in the Repository tests.
 */
public class ParserTest {

    public static class Event {
        public String name;
        public Date when;
    }

    @Test
    public void dateFormatsSetBeforeFirstParseAreTheOnesAccepted() throws Exception {
        Parser.setDateFormats(new String[]{"dd/MM/yyyy", "yyyy.MM.dd"});

        ArrayList<Event> events = Parser.parseArray(
                "[{\"name\":\"a\",\"when\":\"17/12/2026\"},{\"name\":\"b\",\"when\":\"2026.12.18\"}]",
                Event.class);

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        assertEquals("a", events.get(0).name);
        assertEquals(day.parse("2026-12-17"), events.get(0).when);
        assertEquals(day.parse("2026-12-18"), events.get(1).when);
        assertThrows(JsonParseException.class,
                () -> Parser.parseObject("{\"when\":\"2026-12-17 10:00:00\"}", Event.class));
    }
}
