package ir.quaderel.ihomakex.models;

/**
 * Converts a Persian (Solar Hijri) date to the Gregorian calendar with the arithmetic 33-year
 * leap cycle. Call persianToGregorian first, then read the result with getDay and getMonth.
 */
public class DateConverter {
    private int month;
    private int day;

    /**
     * For example 1403/1/1 gives 2024-03-20 and 1404/1/1 gives 2025-03-21. A day past the end of
     * its Persian month carries into the following days.
     */
    public void persianToGregorian(int y, int m, int d) {
        int py = y + 1595;
        // days since a fixed epoch, counting 31-day months 1..6 and 30-day months after them
        long days = -355668 + 365L * py + (py / 33) * 8 + ((py % 33) + 3) / 4 + d
                + ((m < 7) ? (m - 1) * 31 : ((m - 7) * 30) + 186);

        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) {
                days++;
            }
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }

        int gd = (int) days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 12 && gd > monthDays[gm]) {
            gd -= monthDays[gm];
            gm++;
        }

        month = gm + 1;
        day = gd;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }
}
