/*
 * Checks order numbers counting in base 36, digits before letters, with next wrapping within the
 * last three places and fullNext carrying into the first, plus time zone handling of YYMMDD.
 */
package de.garvovio.bcs.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class OrderNumberTest {

    @Test
    void orderNumbersCountInDigitsThenLetters() {
        assertEquals("A00A", OrderNumber.next("A009"));
        assertEquals("A010", OrderNumber.next("A00Z"));
        assertEquals("A9A0", OrderNumber.next("A99Z"));
        // next keeps the first letter, so AZZZ wraps to A000, while fullNext carries: 0ZZZ to 1000
        // and 9ZZZ to A000.
        assertEquals("A000", OrderNumber.next("AZZZ"));
        assertEquals("1000", OrderNumber.fullNext("0ZZZ"));
        assertEquals("A000", OrderNumber.fullNext("9ZZZ"));
        assertEquals("A99Z", OrderNumber.previous("A9A0"));
        assertEquals("AZZZ", OrderNumber.previous("A000"));
        OrderNumber n = new OrderNumber("B0Z9");
        // previous undoes next: B0Z9 goes to B0ZA and back.
        assertEquals(n, n.next().previous());
        assertEquals(new OrderNumber("B0ZA"), n.next());
        assertThrows(IllegalArgumentException.class, () -> new OrderNumber("A0001"));
    }

    @Test
    void datesKeepTheirTimeZone() {
        TimeZone tokyo = TimeZone.getTimeZone("Asia/Tokyo");
        YYMMDD date = YYMMDD.getInstance("240229", tokyo);
        assertEquals("240229", date.toString());
        // Tokyo is nine hours ahead of UTC, so its midnight falls on the previous UTC day, which
        // is why the same instant prints as 240228 in UTC.
        assertEquals(1709132400000L, date.getTime());
        assertEquals("240228", new YYMMDD(date.getTime(), TimeZone.getTimeZone("UTC")).toString());
        assertThrows(IllegalArgumentException.class, () -> new YYMMDD("2402"));
    }
}
