/*
 * Computes the great-circle distance in meters between two {longitude, latitude} points, using the
 * haversine formula on a sphere of EARTH_RADIUS meters.
 */
package unnamed;

public class GeoUtils {
    public static final double EARTH_RADIUS = 6378137;

    /**
     * 根据两点间经纬度坐标（double值），计算两点间距离
     * @param src 第一个坐标, {经度, 纬度}
     * @param dest 第二个坐标, {经度, 纬度}
     * @return 距离（米）
     */
    public static double getDistance(double[] src, double[] dest) {
        double radLngDiff = (src[0] * Math.PI / 180.0) - (dest[0] * Math.PI / 180.0);
        double radLat1 = src[1] * Math.PI / 180.0;
        double radLat2 = dest[1] * Math.PI / 180.0;
        double a = radLat1 - radLat2;
        double b = radLngDiff;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s *= EARTH_RADIUS;
        // Rounds to four decimals, so 1234.567891 becomes 1234.5679.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }
}
