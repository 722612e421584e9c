package syvino.framework.utils;

import com.google.common.base.Strings;

import syvino.framework.diagnostics.LogManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides various helper methods for the <c>Date</c> class.
 * 
 * @see Date
 */
final public class DateUtil
{
	/**
	 * Matches text such as "/Date(1400000000000+0000)/". Group 2 holds the millisecond digits and
	 * group 3 any trailing offset, which is dropped.
	 */
	private static final Pattern JSON_DATE_PATTERN = Pattern.compile("\\/(Date\\((\\d*)(.*?)\\))\\/");

	/**
	 * Returns a default means of converting dates to their string representation.
	 * 
	 * @return An initialized <c>DateFormat</c> with default formatting specified.
	 */
	private static DateFormat getDefaultFormat()
	{
		final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
		// A new instance is made per call because SimpleDateFormat is not thread-safe. Locale.US
		// keeps digits and month names fixed whatever the device locale is.
		return new SimpleDateFormat(DEFAULT_DATE_FORMAT,Locale.US);
	}

	/**
	 * Parses a given <c>value</c> argument and create a <c>Date</c> based upon this value.
	 * @param value Object to parse into a <c>Date</c> object.
	 * @return A <c>Date</c> object representing the specified input.
	 * @throws ParseException Thrown when the specified <c>value</c> does not conform to the expected structure:
	 * 'YYYY-MM-DD HH:mm:ss.sss' (Year-Month-Day Hour24:Minute:Second.Millisecond)
	 * @throws ClassCastException Thrown when the specified <c>value</c> is not a <c>String</c> instance.
	 */
	public static Date toDate(Object value) throws ParseException,ClassCastException
	{
		// The text is read in the device's default time zone. A non-String value fails at the cast
		// before any parsing happens.
		return DateUtil.getDefaultFormat().parse((String)value);
	}

	/**
	 * Parses a UTC date string in the format 'yyyy-MM-ddTHH:mm:ss.SSSZ' into a <c>Date</c>.
	 * @param value String to parse.
	 * @return A <c>Date</c> object representing the specified input.
	 * @throws IllegalArgumentException
	 * @throws NullPointerException
	 * @throws ParseException Thrown when the specified <c>value</c> does not conform to the expected structure.
	 * @throws ClassCastException Thrown when the specified <c>value</c> is not a <c>String</c> instance.
	 */
	public static Date toWebUTCDate(Object value) throws IllegalArgumentException,NullPointerException,ParseException,ClassCastException
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",Locale.US);
		// The trailing 'Z' is matched as a literal, not read as an offset, so UTC must be set here
		// or the time would be read in the device's local zone.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse((String)value);
	}

	/**
	 * Converts the specified <c>date</c> to a string representation.
	 * @param date Date to convert to it's string representation.
	 * @return The string representation of the specified <c>date</c>. If null, an empty string is returned.
	 */
	public static String toString(Date date)
	{
		DateFormat format = DateUtil.getDefaultFormat();
		// The format is built even when the date is null, and an empty string is returned in that
		// case.
		return (null == date) ? "" : format.format(date);
	}
	
	/**
	 * Parses a date string into a <c>Date</c> instance. Expected date format is MM/dd/yyyy.
	 * @param date Date string to parse into a <c>Date</c> instance.
	 * @return A <c>Date</c> instance based upon the specified <c>date</c> value. If the 
	 * specified <c>date</c> value is invalid or unable to parse, null is returned.
	 */
	public static Date parseMMDDYYYY(String date)
	{
	    final String DATE_FORMAT = "MM/dd/yyyy";

		Date parsedDate = null;

		try
		{
			// Null or empty input returns null without logging.
			if(!Strings.isNullOrEmpty(date))
			{
				// Parsing is lenient by default, so a month of 13 rolls into January of the next
				// year instead of failing.
				parsedDate = new SimpleDateFormat(DATE_FORMAT,Locale.US).parse(date);
			}
		}
		catch(Throwable e)
		{
			LogManager.logError(e,"Exception while parsing date: %s",date);
		}

		return parsedDate;
	}

	/**
	* Parses a date string into a <c>Date</c> instance. Expected date format is YYYY-MM-DD.
	* @param date Date string to parse into a <c>Date</c> instance.
	* @return A <c>Date</c> instance based upon the specified <c>date</c> value. If the
	* specified <c>date</c> value is invalid or unable to parse, null is returned.
	*/
	public static Date parseYYYYMMDD(String date)
	{
		final String DATE_FORMAT = "yyyy-MM-dd";
	
		Date parsedDate = null;
	
		try
		{
			if(!Strings.isNullOrEmpty(date))
			{
				parsedDate = new SimpleDateFormat(DATE_FORMAT,Locale.US).parse(date);
			}
		}
		catch(Throwable e)
		{
			LogManager.logError(e,"Exception while parsing date: %s",date);
		}
	
		return parsedDate;
	}
	
	/**
	 * Parses a WCF date string into a valid <c>Date</c> object.
	 * @param value Date string to parse.
	 * @return A <c>Date</c> object representing the parsed value. If <c>null</c> or empty is 
	 * provided, the date representing by `0` is returned.
	 * @throws ParseException Thrown when the provided <c>value</c> is an invalid format.
	 */
	public static Date parseWCFDate(String value) throws ParseException
	{
		Date parsedDate;
		if(Strings.isNullOrEmpty(value))
		{
			// An empty value maps to the epoch, 1970-01-01T00:00:00Z.
			parsedDate = new Date(0);
		}
		else
		{
			try
			{
				Matcher match = JSON_DATE_PATTERN.matcher(value);
				// The value is reassigned here, so the fallback below parses the substituted text.
				// Input the pattern does not match passes through unchanged, and a bare digit
				// string is read as milliseconds.
				value = match.replaceAll("$2");
				parsedDate = new Date(Long.valueOf(value));
			}
			catch(NumberFormatException e)
			{
				// non-json pattern
				final String DATE_FORMAT = "MMM d, yyyy hh:mm:ss aaa";
				// A ParseException thrown here escapes to the caller, because the Throwable
				// handler below does not cover this catch block. Expected text looks like "Jan 5,
				// 2014 03:04:05 PM".
				parsedDate = new SimpleDateFormat(DATE_FORMAT,Locale.US).parse(value);
			}
			catch(Throwable thr)
			{
				// Any other failure yields the epoch and is logged only when verbose logging is
				// on.
				parsedDate = new Date(0);
				if(LogManager.getVerboseLogging())
				{
					LogManager.logVerbose(thr,"Failed to parse wcf date %s", value);
				}
			}
		}
		return parsedDate;
	}

	/**
	 * Converts the specified date values into a readable string representation.
	 * @param dateA First <c>Date</c> to use to determine offset.
	 * @param dateB Second <c>Date</c>  to use to determine offset.
	 * @return String value representing how long ago one date occurred in comparison to another.
	 */
	public static String timeSpanToString(Date dateA,Date dateB)
	{

		String value = "";
		if(null == dateA)
		{
			LogManager.logWarning("Received invalid dateA");
		}
		else if(null == dateB)
		{
			LogManager.logWarning("Received invalid dateB");
		}
		else
		{
			// The difference is positive when dateB is later. Integer division drops partial
			// seconds.
			long diff = dateB.getTime() - dateA.getTime();
			long diffSeconds = diff / 1000;
			final double secondsInDay = 60 * 60 * 24;
			if(diffSeconds >= secondsInDay)
			{
				// secondsInDay is a double, so this division keeps the fraction and the ceiling
				// rounds up. 86400 s gives 1 day ("yesterday"), and 86401 s gives 2 days.
				double diffInDays = diffSeconds / secondsInDay;
				diffInDays = Math.ceil(diffInDays);
				if(1 == diffInDays)
				{
					value = "yesterday";
				}
				else if(0 == diffInDays)
				{
					value = "today";
				}
				else
				{
					String days = (1 == diffInDays) ? "day" : "days";
					value = StringUtil.format("%d %s ago",(int)diffInDays,days);
				}
			}
			else
			{
				// Anything under a day ends up here, including negative spans where dateB is
				// earlier. Those produce "0 hours ago".
				value = DateUtil.secondsToMinutesThenHours(diffSeconds);
				value = StringUtil.format("%s ago",value);
			}
		}
		
		return value;
	}

	/**
	 * Converts a specified <c>seconds</c> value into a string representing either minutes
	 * or hours.
	 * @param seconds Seconds to be used to calculate the bigger value.
	 * @return String description of how many minutes or hours there are.
	 */
	public static String secondsToMinutesThenHours(long seconds)
	{

		final int SECONDS_IN_HOUR = 60 * 60;
		final int SECONDS_IN_MINUTE = 60;
		String minutes;
		// Returned for anything under 60 seconds, including negative values.
		String currentValue = "0 hours";
		if(seconds >= SECONDS_IN_HOUR)
		{
			// Long division happens before widening to double, so the count is already truncated.
			// 5400 s gives "1 hour".
			double value = seconds / SECONDS_IN_HOUR;
			value = Math.ceil(value);
			minutes = (1 == value) ? "hour" : "hours";
			currentValue = StringUtil.format("%d %s",(int)value,minutes);
		}
		else if(seconds >= SECONDS_IN_MINUTE)
		{
			double value = seconds / SECONDS_IN_MINUTE;
			value = Math.ceil(value);
			minutes = (1 == value) ? "minute" : "minutes";
			currentValue = StringUtil.format("%d %s",(int)value,minutes);
		}

		return currentValue;
	}
	
	/**
	 * Converts a specified <c>seconds</c> value into a string representing either minutes
	 * or hours, and using the abbreviated format.
	 * @param seconds Seconds to be used to calculate the bigger value.
	 * @param defaultText The default value to return if the seconds are less than one minute.
	 * @return String description of how many minutes or hours there are.
	 */
	public static String secondsToMinutesThenHoursAbbrev(long seconds, String defaultText)
	{
		final int SECONDS_IN_HOUR = 60 * 60;
		final int SECONDS_IN_MINUTE = 60;
		
		// Returned unchanged for anything under 60 seconds, including negative values.
		String currentValue = defaultText;
		
		if (seconds >= SECONDS_IN_HOUR)
		{
			// Long division truncates before the ceiling, so 7199 s gives "1 hr".
			double numHours = seconds / SECONDS_IN_HOUR;
			numHours = Math.ceil(numHours);
			
			currentValue = StringUtil.format("%d %s", (int)numHours, "hr");
		}
		else if (seconds >= SECONDS_IN_MINUTE)
		{
			double numMinutes = seconds / SECONDS_IN_MINUTE;
			numMinutes = Math.ceil(numMinutes);
			
			currentValue = StringUtil.format("%d %s", (int)numMinutes, "min");
		}
	
		return currentValue;
	}
	
	/**
	 * Returns the current time offset by the specified number of minutes.
	 * @param minutes Minutes to add to the current time.
	 * @return The resulting <c>Date</c>.
	 */
	public static Date add(int minutes)
	{
		Date date=new Date();
		// The calendar starts at the current time in the default zone. A negative minute count
		// moves it backward.
		Calendar   c   =   Calendar.getInstance();   
		c.add(Calendar.MINUTE,minutes);               
		return c.getTime(); 
	}
	
	/**
	 * Compares era, year and day of year in the device's default time zone. The same two instants
	 * can be the same day in one zone and different days in another. Null arguments throw
	 * IllegalArgumentException.
	 */
	public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null) {
            throw new IllegalArgumentException("date1 cannont be null.");
        }
        if (date2 == null) {
            throw new IllegalArgumentException("date2 cannont be null.");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        if (cal1 == null) {
            throw new IllegalArgumentException("cal1 cannont be null.");
        }
        if (cal2 == null) {
            throw new IllegalArgumentException("cal2 cannont be null.");
        }
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                          cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }
}
