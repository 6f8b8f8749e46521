/*
 * Computes the haversine great-circle distance between two points given in degrees, on a sphere of
 * radius 6371, so results are in kilometres.
 */
package com.quadelin.android.utils;

public class LocationUtil {
    static double earthRadius = 6371;

    public static double HaverSin(double theta) {
        double v = Math.sin(theta / 2);
        return v * v;
    }

    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {


        //用haversine公式计算球面两点间的距离。
        //经纬度转换成弧度方便运算
        double lat1Rad = ConvertDegreesToRadians(lat1);
        double lon1Rad = ConvertDegreesToRadians(lon1);
        double lat2Rad = ConvertDegreesToRadians(lat2);
        double lon2Rad = ConvertDegreesToRadians(lon2);

        //计算两点的距离
        double vLon = Math.abs(lon1Rad - lon2Rad);
        double vLat = Math.abs(lat1Rad - lat2Rad);

        double h = HaverSin(vLat) + Math.cos(lat1Rad) * Math.cos(lat2Rad) * HaverSin(vLon);
        // Example from (0, 0) to (1, 0): vLat is 0.017453 rad, h = sin²(0.0087266) ≈ 7.615e-5,
        // asin(sqrt(h)) ≈ 0.0087266, so the distance is 2 × 6371 × 0.0087266 ≈ 111.19 km.
        double distance = 2 * earthRadius * Math.asin(Math.sqrt(h));
        return distance;
    }

    public static double ConvertDegreesToRadians(double degrees) {
        return degrees * Math.PI / 180;
    }

    public static double ConvertRadiansToDegrees(double radian) {
        return radian * 180.0 / Math.PI;
    }
}
