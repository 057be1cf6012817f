package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Sun and moon for the sky picture: Julian days, moon phase, rise and set times (low-precision formulas
 * of the Astronomical Almanac, good to a few minutes). Times are UT hours, longitudes east positive.
 */
public final class Astronomy {

    private static final double RAD = Math.PI / 180.0;

    public static double toJulianDay(int year, int month, int day, int hour, int minute, int second) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int a = year / 100;
        int b = 2 - a + a / 4;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5
                + (hour + minute / 60.0 + second / 3600.0) / 24.0;
    }

    /**
     * {year, month 1..12, day} of the Julian day.
     */
    public static int[] toDate(double jd) {
        double z = Math.floor(jd + 0.5);
        double a = z;
        if (z >= 2299161) {
            double alpha = Math.floor((z - 1867216.25) / 36524.25);
            a = z + 1 + alpha - Math.floor(alpha / 4);
        }
        double b = a + 1524;
        double c = Math.floor((b - 122.1) / 365.25);
        double d = Math.floor(365.25 * c);
        double e = Math.floor((b - d) / 30.6001);
        int day = (int) (b - d - Math.floor(30.6001 * e));
        int month = (int) (e < 14 ? e - 1 : e - 13);
        int year = (int) (month > 2 ? c - 4716 : c - 4715);
        return new int[]{year, month, day};
    }

    /**
     * {hour, minute, second} of the Julian day.
     */
    public static int[] toTime(double jd) {
        int seconds = (int) Math.floor(timeOfDay(jd) * 86400.0 + 0.5);
        if (seconds >= 86400) {
            seconds = 86399;
        }
        return new int[]{seconds / 3600, seconds / 60 % 60, seconds % 60};
    }

    /**
     * The part of the day gone since midnight, 0..1.
     */
    public static double timeOfDay(double jd) {
        return jd + 0.5 - Math.floor(jd + 0.5);
    }

    /**
     * {phase, illuminated}: phase 0 new moon, 0.5 full moon, growing to 1; the lit part of the disk 0..1.
     */
    public static double[] moonPhase(double jd) {
        double elongation = normalize(moonPosition(jd)[0] - sunLongitude(jd));
        return new double[]{elongation / 360.0, (1.0 - Math.cos(elongation * RAD)) / 2.0};
    }

    /**
     * The phone's offset from UT at jd, summer time included, in hours.
     */
    public static double zone(double jd) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date((long) Math.floor((jd - 2440587.5) * 86400000.0 + 0.5)));
        double local = toJulianDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        return Math.floor((local - jd) * 1440.0 + 0.5) / 60.0;
    }

    /**
     * {rise, highest, set} of the sun on the phone's local day that holds jd, in UT hours from the UT midnight
     * before jd (so below 0 or past 24 where the local day begins or ends on another UT day); -1 where there is none.
     */
    public static double[] sunRiseSet(double jd, double latitude, double longitude) {
        return riseSet(jd, latitude, longitude, false);
    }

    public static double[] moonRiseSet(double jd, double latitude, double longitude) {
        return riseSet(jd, latitude, longitude, true);
    }

    // Steps through the local day in 10 minutes and interpolates where the altitude crosses the horizon
    private static double[] riseSet(double jd, double latitude, double longitude, boolean moon) {
        // the horizon: refraction and the disk's radius; for the moon also its parallax
        double horizon = Math.sin((moon ? 0.125 : -0.833) * RAD);
        double midnight = Math.floor(jd - 0.5) + 0.5;
        // the local midnight that begins the day, in UT hours from the UT midnight
        double zone = zone(jd) / 24.0;
        double local = Math.floor(jd + zone - 0.5) + 0.5;
        double start = (local - zone(local - zone) / 24.0 - midnight) * 24.0;
        // 10-minute steps to the next local midnight (23 or 25 hours on a day when summer time begins or ends)
        int steps = (int) Math.floor((local + 1 - zone(local + 1 - zone) / 24.0 - midnight) * 144.0 - start * 6.0 + 0.5);
        double[] result = {-1, -1, -1};
        double[] values = new double[steps + 1];
        int top = 0;
        double highest = -2;
        double previous = Math.sin(altitude(midnight + start / 24.0, latitude, longitude, moon)) - horizon;
        values[0] = previous;
        for (int i = 1; i <= steps; i++) {
            double hour = start + i / 6.0;
            double value = Math.sin(altitude(midnight + hour / 24.0, latitude, longitude, moon)) - horizon;
            double crossing = hour - 1 / 6.0 * value / (value - previous);
            if (previous < 0 && value >= 0 && result[0] == -1) {
                result[0] = crossing;
            } else if (previous >= 0 && value < 0 && result[2] == -1) {
                result[2] = crossing;
            }
            if (value > highest) {
                highest = value;
                result[1] = hour;
                top = i;
            }
            previous = value;
            values[i] = value;
        }
        if (top < steps && values[top - 1] < values[top]) {
            // the top of the parabola through the highest step and its neighbours
            double a = values[top - 1];
            double c = values[top + 1];
            result[1] += (a - c) / (a - 2 * values[top] + c) / 12.0;
        }
        if (highest < 0) {
            result[1] = -1;
        }
        return result;
    }

    // altitude in radians above the horizon of (latitude, longitude) at jd
    private static double altitude(double jd, double latitude, double longitude, boolean moon) {
        double rightAscension;
        double declination;
        if (moon) {
            double[] position = moonPosition(jd);
            double l = position[0] * RAD;
            double b = position[1] * RAD;
            double x = Math.cos(b) * Math.cos(l);
            double y = 0.9175 * Math.cos(b) * Math.sin(l) - 0.3978 * Math.sin(b);
            double z = 0.3978 * Math.cos(b) * Math.sin(l) + 0.9175 * Math.sin(b);
            rightAscension = atan2(y, x);
            declination = asin(z);
        } else {
            double l = sunLongitude(jd) * RAD;
            double e = (23.439 - 0.0000004 * (jd - 2451545.0)) * RAD;
            rightAscension = atan2(Math.cos(e) * Math.sin(l), Math.cos(l));
            declination = asin(Math.sin(e) * Math.sin(l));
        }
        double siderealTime = normalize(280.46061837 + 360.98564736629 * (jd - 2451545.0) + longitude) * RAD;
        double hourAngle = siderealTime - rightAscension;
        double phi = latitude * RAD;
        return asin(Math.sin(phi) * Math.sin(declination) + Math.cos(phi) * Math.cos(declination) * Math.cos(hourAngle));
    }

    // ecliptic longitude of the sun, degrees
    private static double sunLongitude(double jd) {
        double n = jd - 2451545.0;
        double g = (357.528 + 0.9856003 * n) * RAD;
        return normalize(280.460 + 0.9856474 * n + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
    }

    // {ecliptic longitude, latitude} of the moon, degrees
    private static double[] moonPosition(double jd) {
        double t = (jd - 2451545.0) / 36525.0;
        double l = 218.32 + 481267.881 * t
                + 6.29 * Math.sin((135.0 + 477198.87 * t) * RAD) - 1.27 * Math.sin((259.3 - 413335.36 * t) * RAD)
                + 0.66 * Math.sin((235.7 + 890534.22 * t) * RAD) + 0.21 * Math.sin((269.9 + 954397.74 * t) * RAD)
                - 0.19 * Math.sin((357.5 + 35999.05 * t) * RAD) - 0.11 * Math.sin((186.5 + 966404.03 * t) * RAD);
        double b = 5.13 * Math.sin((93.3 + 483202.02 * t) * RAD) + 0.28 * Math.sin((228.2 + 960400.89 * t) * RAD)
                - 0.28 * Math.sin((318.3 + 6003.15 * t) * RAD) - 0.17 * Math.sin((217.6 - 407332.21 * t) * RAD);
        return new double[]{normalize(l), b};
    }

    private static double normalize(double degrees) {
        return degrees - 360.0 * Math.floor(degrees / 360.0);
    }

    // CLDC has no atan2 or asin
    private static double atan2(double y, double x) {
        if (x > 0) {
            return ImageScaler.atan(y / x);
        }
        if (x < 0) {
            return y >= 0 ? ImageScaler.atan(y / x) + Math.PI : ImageScaler.atan(y / x) - Math.PI;
        }
        return y >= 0 ? Math.PI / 2 : -Math.PI / 2;
    }

    private static double asin(double x) {
        return atan2(x, Math.sqrt(Math.max(0, 1 - x * x)));
    }
}
