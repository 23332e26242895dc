/*
 * Checks that a partner hands out order IDs in sequence from a counter that can be set, that
 * saving clears the pending-save flag, and that a partner read back continues the sequence.
 */
package de.garvovio.ebics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class EbicsPartnerImplTest {

    @Test
    void orderIdsRunInSequenceAcrossTheSkipsAndSurviveSaving() throws Exception {
        EbicsPartnerImpl partner = new EbicsPartnerImpl(null, "PARTNER1");
        // A new partner starts at A000; getLastOrderID gives the ID just issued.
        assertEquals("A000", partner.nextOrderID("FUL"));
        assertEquals("A001", partner.nextOrderID("FUL"));
        assertEquals("A001", partner.getLastOrderID());
        // Set to 35, the counter yields A00Z, and the next ID carries to A010.
        partner.setNextOrderId(35);
        assertEquals("A00Z", partner.nextOrderID("FUL"));
        assertEquals("A010", partner.nextOrderID("FUL"));
        // after A0ZZ..AZZY the four digit numbers starting with a digit are skipped
        partner.setNextOrderId(46654);
        // 46654 is 36^3 - 2, so two IDs on the last three places overflow and the count moves to
        // B000.
        assertEquals("AZZY", partner.nextOrderID("FUL"));
        assertEquals("AZZZ", partner.nextOrderID("FUL"));
        assertEquals("B000", partner.nextOrderID("FUL"));
        // after ZZZZ the count starts again
        partner.setNextOrderId(1679614);
        // 1679614 is 36^4 - 2, the last two four-place values before the count starts over.
        assertEquals("ZZZY", partner.nextOrderID("FUL"));
        assertEquals("ZZZZ", partner.nextOrderID("FUL"));
        assertEquals("A000", partner.nextOrderID("FUL"));

        // Issuing IDs changes state, so needsSave stays true until save writes it.
        assertTrue(partner.needsSave());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            partner.save(oos);
        }
        assertFalse(partner.needsSave());
        EbicsPartnerImpl read;
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
            read = new EbicsPartnerImpl(null, ois);
        }
        assertFalse(read.needsSave());
        assertEquals("PARTNER1", read.getPartnerID());
        // The last ID issued before saving was A000, so the partner read back continues with A001.
        assertEquals("A001", read.nextOrderID("FUL"));
    }
}
