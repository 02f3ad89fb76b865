/*
 * Checks that DateUtil.getCurrentTimeTime returns a two-digit hours:minutes:seconds string,
 * showing the value when it doesn't.
 */
package com.pribevo.app.aikf.util;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class DateUtilTest {

    @Test
    public void currentTimeIsTheTimeOfDay() {
        String time = DateUtil.getCurrentTimeTime();
        assertTrue(time, time.matches("\\d\\d:\\d\\d:\\d\\d"));
    }
}
