/*
 * Helpers for store locations: show the distance from the device's stored position to a store,
 * build a privilege lookup keyed by id, and open a map marker page for a store through an
 * ACTION_VIEW intent. Coordinates arrive as a single "longitude-latitude" string split on '-', so
 * the format only carries non-negative values. All public methods are static, and none of them
 * reads the context field set by the constructor.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.braberel.mobile.thousandsunny.beans.card.Privilege;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapHelper {

    public Context context;

    public MapHelper(Context c) {
        context = c;
    }

    /**
     * 判断卡类型, 目前总是返回0
     * 
     * @param cardno 卡号
     */
    public static int getCardType(String cardno) {
        return 0;
    }

    /**
     * @param coord
     *            门店经纬度, 格式: 经度-纬度
     * @param mTvDistance
     *            显示与当前位置距离的控件
     */
    public static void showDistance(String coord, TextView mTvDistance) {
        try {
            // The position counts as known only when both stored values are positive; otherwise
            // the text view is left unchanged.
            boolean isEffectiveDate = (AppConfig.latitude > 0 && AppConfig.longitude > 0);

            if (isEffectiveDate && !TextUtils.isEmpty(coord)) {
                String[] coords = coord.split("-");
                double lng = Double.parseDouble(coords[0]);
                double lat = Double.parseDouble(coords[1]);

                // The device position goes first, in the same {longitude, latitude} order that
                // GeoUtils expects.
                double distance = GeoUtils.getDistance(new double[] { AppConfig.longitude, AppConfig.latitude }, new double[] { lng, lat });

                // Distances above 1000 m are shown in kilometres, e.g. 2345.6 m becomes 2.3456
                // before PriceUtils.format; shorter distances are shown in meters.
                if (distance > 1000.0) {
                    mTvDistance.setText(StringUtil.join(PriceUtils.format(distance / 1000), "公里"));
                } else {
                    mTvDistance.setText(StringUtil.join(PriceUtils.format(distance), "米"));
                }
            }
        } catch (Exception ex) {
            // Any parse or index failure is printed and leaves the view as it was.
            ex.printStackTrace();
        }
    }

    public static Map<String, Privilege> buildPrivilegeMap(ArrayList<Privilege> privilege_list) {
        Map<String, Privilege> map = new HashMap<String, Privilege>();
        for (int i = 0; i < privilege_list.size(); i++) {
            Privilege temp = privilege_list.get(i);
            // If a privilege_id repeats, the last entry in list order wins; a null list throws.
            map.put(temp.privilege_id, temp);
        }
        return map;
    }

    /**
     * 百度地图：门店详情
     * 
     */
    public static void openMapFromTag(Activity activity, TextView mTvStoreAddr) {
        try {
            // The store's "longitude-latitude" string is expected in the view's tag, and the
            // view's text becomes the marker title.
            String coord = (String) mTvStoreAddr.getTag();
            if (!TextUtils.isEmpty(coord)) {
                String[] location = coord.split("-");
                if (location != null && location.length == 2) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    // The marker query takes latitude before longitude, so the two parts are
                    // swapped from their stored order.
                    intent.setData(Uri.parse(StringUtil.join("http://api.map.baidu.com/marker?location=", location[1], ",", location[0], "&title=",
                            mTvStoreAddr.getText(), "&content=&output=html")));
                    activity.startActivity(intent);
                } else {
                    ToastUtil2.show(activity, "该店铺经纬度异常");
                }
            } else {
                ToastUtil2.show(activity, "该店铺经纬度异常");
            }
        } catch (ActivityNotFoundException ex) {
            // Raised when no app on the device handles the VIEW intent.
            ToastUtil2.show(activity, "您的手机尚未安装地图工具，建议您安装地图软件！");
        }
    }

    /**
     * 百度地图：门店列表
     * 
     */
    public static void openMap(Activity activity, String coord, String storeAddr) {
        try {
            // Unlike openMapFromTag, an empty address also counts as bad data and shows the same
            // coordinate toast.
            if (!TextUtils.isEmpty(coord) && !TextUtils.isEmpty(storeAddr)) {
                String[] location = coord.split("-");
                if (location != null && location.length == 2) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(StringUtil.join("http://api.map.baidu.com/marker?location=", location[1], ",", location[0], "&title=", storeAddr,
                            "&content=&output=html")));
                    activity.startActivity(intent);
                } else {
                    ToastUtil2.show(activity, "该店铺经纬度异常");
                }
            } else {
                ToastUtil2.show(activity, "该店铺经纬度异常");
            }
        } catch (ActivityNotFoundException ex) {
            ToastUtil2.show(activity, "您的手机尚未安装地图工具，建议您安装地图软件！");
        }
    }
}
