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
        double radLat1 = (src[0] * Math.PI / 180.0) - (dest[0] * Math.PI / 180.0);
        double radLat2 = src[1] * Math.PI / 180.0;
        double radLat3 = dest[1] * Math.PI / 180.0;
        double a = radLat2 - radLat3;
        double b = radLat1;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat2) * Math.cos(radLat3)
                * Math.pow(Math.sin(b / 2), 2)));
        s *= EARTH_RADIUS;
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }
}
