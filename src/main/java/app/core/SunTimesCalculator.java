/*
 * Computes the sun's rise and set instants around a given time for a latitude and longitude, using
 * a mean-anomaly and solar-longitude series to find solar transit and declination. The hour angle
 * at which the sun reaches the chosen altitude gives both times as epoch milliseconds. status then
 * tells whether the sun is up at that time; days where the sun never reaches that altitude, or
 * never sinks below it, store -1 for both times.
 */
package app.core;

public final class SunTimesCalculator {
    public static SunTimesCalculator instance;
    public long sunriseMillis;
    public long sunsetMillis;
    // 0: sun is up, 1: sun is down
    public int status;

    public final void computeSunTimes(double latitude, double longitude, long now) {
        // 8.64E07 is milliseconds per day, so this is fractional days since the reference instant;
        // float keeps only about seven significant digits.
        float daysSinceJ2000 = (now - 946728000000L) / 8.64E07F;
        float meanAnomaly = 0.01720197F * daysSinceJ2000 + 6.24006F;
        double anomaly = meanAnomaly;
        double center1 = Math.sin(anomaly) * 0.03341960161924362 + anomaly;
        double center2 = Math.sin(2.0F * meanAnomaly) * 0.00034906598739326 + center1;
        double solarLongitude = Math.sin(meanAnomaly * 3.0F) * 5.236000106378924e-06 + center2 + 1.796593063
                + 3.141592653589793;
        double longitudeFraction = -longitude / 360.0;
        // Rounding picks the whole day number nearest the given time before the fractional offsets
        // are added back.
        double approxTransit = Math.round(daysSinceJ2000 - 0.0009F - longitudeFraction) + 0.0009F + longitudeFraction;
        double correctedTransit = Math.sin(anomaly) * 0.0053 + approxTransit;
        double transit = Math.sin(2.0 * solarLongitude) * -0.0069 + correctedTransit;
        double sinLongitude = Math.sin(solarLongitude);
        double declination = Math.asin(Math.sin(0.4092797040939331) * sinLongitude);
        // 0.01745329 is pi/180, converting latitude from degrees to radians.
        double latitudeRad = 0.01745329238474369 * latitude;
        // -0.1047 rad is -6 degrees, the altitude used to define rise and set.
        double sinAltitude = Math.sin(-0.10471975803375244);
        double sinLatitude = Math.sin(latitudeRad);
        double numerator = sinAltitude - Math.sin(declination) * sinLatitude;
        double cosLatitude = Math.cos(latitudeRad);
        double cosHourAngle = numerator / (Math.cos(declination) * cosLatitude);
        // A cosine of 1 or more means the sun never climbs to that altitude this day, so it counts
        // as down with no times.
        if (cosHourAngle >= 1.0) {
            this.status = 1;
            this.sunsetMillis = -1L;
            this.sunriseMillis = -1L;
            return;
        }
        // A cosine of -1 or less means it never sinks below that altitude, so it counts as up with
        // no times.
        if (cosHourAngle <= -1.0) {
            this.status = 0;
            this.sunsetMillis = -1L;
            this.sunriseMillis = -1L;
            return;
        }
        // Dividing by 2*pi turns the hour angle into a fraction of a day; for example 0.25 puts
        // sunrise 21,600,000 ms (six hours) before transit and sunset six hours after.
        double hourAngle = (float) (Math.acos(cosHourAngle) / 6.283185307179586);
        this.sunsetMillis = Math.round((transit + hourAngle) * 8.64E07) + 946728000000L;
        this.sunriseMillis = Math.round((transit - hourAngle) * 8.64E07) + 946728000000L;
        if (this.sunriseMillis < now && this.sunsetMillis > now) {
            this.status = 0;
            return;
        }
        this.status = 1;
    }
}
