/*
 * A Date that keeps a time zone and converts to and from six-digit yyMMdd text in that zone, so a
 * value parsed in one zone is printed in the same zone. When no zone is given, the JVM default is
 * used.
 */
package de.garvovio.bcs.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class YYMMDD extends Date {

	private static final long serialVersionUID = 1L;
	private TimeZone timeZone;
	
	public YYMMDD() {
		this(System.currentTimeMillis());
	}
	
	public YYMMDD(long when) {
		this(when, TimeZone.getDefault());
	}
	
	public YYMMDD(long when, TimeZone timeZone) {
		super(when);
		this.timeZone = timeZone;
	}
	
	public YYMMDD(String yymmdd) {
		this(yymmdd, TimeZone.getDefault());
	}
	
	public YYMMDD(String yymmdd, TimeZone timeZone) {
		super(parseDate(yymmdd, timeZone));
		this.timeZone = timeZone;
	}
	
	public TimeZone getTimeZone() {
		return timeZone;
	}
	
	public static YYMMDD getInstance(String yymmdd) {
		return new YYMMDD(yymmdd, TimeZone.getDefault());
	}
	
	public static YYMMDD getInstance(String yymmdd, TimeZone timezone) {
		return new YYMMDD(yymmdd, timezone);
	}
	
	private static long parseDate(String yymmdd, TimeZone timezone) {
		try {
			// A new formatter is built on each call because SimpleDateFormat is not thread-safe.
			// The yy pattern places two-digit years in a century window around the present, and a
			// parse failure becomes an IllegalArgumentException.
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
			sdf.setTimeZone(timezone);
			return sdf.parse(yymmdd).getTime();
		} catch (ParseException pe) {
			throw new IllegalArgumentException(yymmdd + " is not a valid date");
		}
	}
	
	@Override
	public String toString() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		sdf.setTimeZone(timeZone);
		return sdf.format(this);
	}
}
