/*
 * Checks two framework rules on their own. JsonSerializer writes and reads dates as
 * "/Date(millis)/" strings, and DateUtil.isSameDay compares local calendar days rather than
 * instants.
 */
package syvino.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import syvino.framework.io.JsonSerializer;
import syvino.framework.utils.DateUtil;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

// A plain application: these rules need none of the layers above the framework.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FrameworkRulesTest {

    @Test
    public void datesTravelInTheWcfFormatBothWays() throws Exception {
        String json = JsonSerializer.toJson(Collections.singletonMap("at", new Date(1500)),
                JsonSerializer.STANDARD_SERIALIZATION_MANAGER);
        assertEquals("{\"at\":\"/Date(1500)/\"}", json);

        // The "+0100" suffix does not move the instant: "/Date(86400000+0100)/" parses back to
        // exactly 86400000 ms, so only the millisecond part sets the time.
        Map<String, Date> parsed = JsonSerializer.getInstance().parseJson(
                "{\"at\":\"/Date(86400000+0100)/\"}", new TypeReference<Map<String, Date>>() {});
        assertEquals(86400000L, parsed.get("at").getTime());
        // An empty string is expected to give time 0 rather than an exception.
        assertEquals(0L, DateUtil.parseWCFDate("").getTime());
    }

    @Test
    public void sameDayComparesTheCalendarDayNotTheInstant() {
        Calendar morning = Calendar.getInstance();
        // morning is 00:05, night is 23:05 on the same date, and nextDay is 00:05 on the following
        // date. Twenty-three hours apart counts as the same day, but one hour apart across
        // midnight does not.
        morning.set(2024, Calendar.MARCH, 3, 0, 5);
        // The clones keep the same date and minute, so only the field changed on the next line
        // differs.
        Calendar night = (Calendar) morning.clone();
        night.set(Calendar.HOUR_OF_DAY, 23);
        Calendar nextDay = (Calendar) morning.clone();
        nextDay.add(Calendar.DAY_OF_YEAR, 1);

        assertTrue(DateUtil.isSameDay(morning.getTime(), night.getTime()));
        assertFalse(DateUtil.isSameDay(night.getTime(), nextDay.getTime()));
    }
}
