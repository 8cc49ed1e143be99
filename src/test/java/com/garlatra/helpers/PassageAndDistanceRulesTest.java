/*
 * Checks the pure helpers: GarlatraUtil builds passage links that LinkHandler splits back into
 * parts, and gps2m measures distance in metres.
 */
package com.garlatra.helpers;

import com.garlatra.handlers.LinkHandler;
import com.garlatra.helpers.utility.GarlatraUtil;

import org.junit.Test;

import static org.junit.Assert.*;

/** The rules that daily inspirations, tools links and the church distances rest on. */
public class PassageAndDistanceRulesTest {
    @Test
    public void passageReferencesBecomeLinksToBookChapterAndFirstVerse() {
        // A verse range keeps only its first verse in the link.
        assertTrue(GarlatraUtil.makePassageLink("2 20:3-17").endsWith("pass/2/20/3"));
        // With no verse, the link ends at the chapter.
        assertTrue(GarlatraUtil.makePassageLink("19 23").endsWith("pass/19/23"));
        // The daily inspiration reads book, chapter and verse back out of the link.
        assertArrayEquals(new String[]{"pass", "19", "23", "1"},
                LinkHandler.getUrlVals(GarlatraUtil.makePassageLink("19 23:1"), "pass/"));
    }

    @Test
    public void distanceBetweenTwoPointsIsInMetres() {
        // Ottawa to Toronto is about 352 km; one degree of latitude about 111 km.
        assertEquals(352000, GarlatraUtil.gps2m(45.4215, -75.6972, 43.6532, -79.3832), 2000);
        // 111195 m is π/180 of a 6371 km radius, so the 10 m tolerance ties gps2m to that radius.
        assertEquals(111195, GarlatraUtil.gps2m(0, 0, 1, 0), 10);
        // Equal points must give exactly zero, not NaN, which would fail this assert.
        assertEquals(0, GarlatraUtil.gps2m(10, 10, 10, 10), 0.001);
    }
}
