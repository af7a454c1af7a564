/*
 * Unit checks of Utils' byte packing, elapsed-time text and epoch-second decoding, each pinned by
 * one known value.
 */
package kr.fendenex.voc_sensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void floatGoesIntoFourBytes() {
        // 1.5 is 0x3FC00000 in IEEE 754, written most significant byte first.
        assertArrayEquals(new byte[]{0x3F, (byte) 0xC0, 0, 0}, Utils.floatByteArray(1.5f));
    }

    @Test
    public void durationOverADayShowsTheHoursOfTheLastDay() {
        // 90061 s is one day plus 3661 s, which is 01:01:01.
        assertEquals("Meas Start Time (hh:mm:ss) 1D:01:01:01", Utils.Display_Process_Time_From_Sec(1, 90061));
    }

    @Test
    public void timestampFrom2028OnKeepsItsYear() {
        int seconds = (int) LocalDateTime.of(2028, 12, 31, 23, 59, 58).toEpochSecond(ZoneOffset.UTC);
        assertArrayEquals(new int[]{2028, 12, 31, 23, 59, 58}, Utils.BinaryToData(seconds));
    }
}
