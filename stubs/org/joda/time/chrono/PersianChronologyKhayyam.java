/*
 * Stand-in for the Persian chronology of an outside joda-time add-on that no registry serves.
 * A small working replacement written from the app's callers: getInstance(DateTimeZone) gives a
 * joda-time Chronology of the Persian (Solar Hijri) calendar, so DateTimes made with it print and
 * report Persian year, month and day. Leap years follow an arithmetic 33-year cycle: year y is leap
 * when (25 * y + 11) mod 33 < 8. Months 1-6 have 31 days, 7-11 have 30, month 12 has 29 (30 in a
 * leap year). It sits in org.joda.time.chrono because BasicChronology is package-private.
 */
package org.joda.time.chrono;

import org.joda.time.Chronology;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeField;
import org.joda.time.DateTimeZone;

import java.util.concurrent.ConcurrentHashMap;

public final class PersianChronologyKhayyam extends BasicChronology {

    private static final long MILLIS_PER_DAY = DateTimeConstants.MILLIS_PER_DAY;

    /** 1 Farvardin 1, as days from 1970-01-01 (0622-03-21 proleptic Gregorian). */
    private static final long EPOCH_DAY = -492268L;
    private static final long EPOCH_MILLIS = EPOCH_DAY * MILLIS_PER_DAY;

    private static final long CYCLE_YEARS = 33L;
    private static final long CYCLE_LEAPS = 8L;
    private static final long CYCLE_DAYS = CYCLE_YEARS * 365L + CYCLE_LEAPS;

    private static final long MILLIS_PER_YEAR = CYCLE_DAYS * MILLIS_PER_DAY / CYCLE_YEARS;
    private static final long MILLIS_PER_MONTH = MILLIS_PER_YEAR / 12;

    private static final int MIN_YEAR = -292000000;
    private static final int MAX_YEAR = 292000000;

    private static final DateTimeField ERA_FIELD = new BasicSingleEraDateTimeField("AP");

    private static final ConcurrentHashMap<DateTimeZone, PersianChronologyKhayyam> cCache =
            new ConcurrentHashMap<DateTimeZone, PersianChronologyKhayyam>();

    private static final PersianChronologyKhayyam INSTANCE_UTC = new PersianChronologyKhayyam(null, null);

    public static PersianChronologyKhayyam getInstance(DateTimeZone zone) {
        if (zone == null) {
            zone = DateTimeZone.getDefault();
        }
        if (zone == DateTimeZone.UTC) {
            return INSTANCE_UTC;
        }
        PersianChronologyKhayyam chrono = cCache.get(zone);
        if (chrono == null) {
            chrono = new PersianChronologyKhayyam(ZonedChronology.getInstance(INSTANCE_UTC, zone), null);
            PersianChronologyKhayyam old = cCache.putIfAbsent(zone, chrono);
            if (old != null) {
                chrono = old;
            }
        }
        return chrono;
    }

    PersianChronologyKhayyam(Chronology base, Object param) {
        super(base, param, 4);
    }

    @Override
    public Chronology withUTC() {
        return INSTANCE_UTC;
    }

    @Override
    public Chronology withZone(DateTimeZone zone) {
        if (zone == null) {
            zone = DateTimeZone.getDefault();
        }
        if (zone == getZone()) {
            return this;
        }
        return getInstance(zone);
    }

    @Override
    protected void assemble(Fields fields) {
        if (getBase() == null) {
            super.assemble(fields);
            fields.era = ERA_FIELD;
            fields.monthOfYear = new BasicMonthOfYearDateTimeField(this, 12);
            fields.months = fields.monthOfYear.getDurationField();
        }
    }

    /** Number of leap years among years 1..n (negative for n below 0). */
    private static long leapsThrough(long n) {
        long count = Math.floorDiv(n, CYCLE_YEARS) * CYCLE_LEAPS;
        long rest = Math.floorMod(n, CYCLE_YEARS);
        for (long y = 1; y <= rest; y++) {
            if (isLeap(y)) {
                count++;
            }
        }
        return count;
    }

    private static boolean isLeap(long year) {
        return Math.floorMod(25L * year + 11L, CYCLE_YEARS) < CYCLE_LEAPS;
    }

    private static long firstDayOfYear(long year) {
        return EPOCH_DAY + 365L * (year - 1) + leapsThrough(year - 1);
    }

    @Override
    boolean isLeapYear(int year) {
        return isLeap(year);
    }

    @Override
    long calculateFirstDayOfYearMillis(int year) {
        if (year > MAX_YEAR || year < MIN_YEAR) {
            throw new ArithmeticException("Year out of range: " + year);
        }
        return firstDayOfYear(year) * MILLIS_PER_DAY;
    }

    @Override
    int getYear(long instant) {
        long day = Math.floorDiv(instant, MILLIS_PER_DAY);
        long cycles = Math.floorDiv(day - EPOCH_DAY, CYCLE_DAYS);
        long year = cycles * CYCLE_YEARS + 1;
        while (firstDayOfYear(year + 1) <= day) {
            year++;
        }
        return (int) year;
    }

    @Override
    int getMonthOfYear(long millis, int year) {
        int dayOfYear0 = (int) ((millis - getYearMillis(year)) / MILLIS_PER_DAY);
        if (dayOfYear0 < 186) {
            return dayOfYear0 / 31 + 1;
        }
        return Math.min(12, (dayOfYear0 - 186) / 30 + 7);
    }

    @Override
    int getDaysInYearMonth(int year, int month) {
        if (month == 12) {
            return isLeap(year) ? 30 : 29;
        }
        return getDaysInMonthMax(month);
    }

    @Override
    int getDaysInMonthMax(int month) {
        return month <= 6 ? 31 : 30;
    }

    @Override
    long getTotalMillisByYearMonth(int year, int month) {
        long days = month <= 7 ? 31L * (month - 1) : 186L + 30L * (month - 7);
        return days * MILLIS_PER_DAY;
    }

    @Override
    long setYear(long instant, int year) {
        int thisYear = getYear(instant);
        int dayOfYear = getDayOfYear(instant, thisYear);
        int millisOfDay = getMillisOfDay(instant);
        if (dayOfYear > 365 && !isLeap(year)) {
            dayOfYear--;
        }
        return getYearMillis(year) + (dayOfYear - 1) * MILLIS_PER_DAY + millisOfDay;
    }

    @Override
    long getYearDifference(long minuendInstant, long subtrahendInstant) {
        int minuendYear = getYear(minuendInstant);
        int subtrahendYear = getYear(subtrahendInstant);
        long minuendRem = minuendInstant - getYearMillis(minuendYear);
        long subtrahendRem = subtrahendInstant - getYearMillis(subtrahendYear);
        int difference = minuendYear - subtrahendYear;
        if (minuendRem < subtrahendRem) {
            difference--;
        }
        return difference;
    }

    @Override
    int getMinYear() {
        return MIN_YEAR;
    }

    @Override
    int getMaxYear() {
        return MAX_YEAR;
    }

    @Override
    long getAverageMillisPerYear() {
        return MILLIS_PER_YEAR;
    }

    @Override
    long getAverageMillisPerYearDividedByTwo() {
        return MILLIS_PER_YEAR / 2;
    }

    @Override
    long getAverageMillisPerMonth() {
        return MILLIS_PER_MONTH;
    }

    @Override
    long getApproxMillisAtEpochDividedByTwo() {
        return (MILLIS_PER_YEAR - EPOCH_MILLIS) / 2;
    }
}
