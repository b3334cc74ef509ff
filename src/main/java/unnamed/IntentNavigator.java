/*
 * Starts the app's screens, and the system dialer, through explicit Intents, passing model objects
 * as extras under fixed keys. Those keys are the contract the target activities read back. Two
 * methods use startActivityForResult, so results return to the calling activity's
 * onActivityResult: request code 100 for city selection and RequestCodes.REQUEST_CODE_101 for
 * login.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.braberel.mobile.thousandsunny.beans.branch.Branch;
import com.braberel.mobile.thousandsunny.beans.card.Card;
import com.braberel.mobile.thousandsunny.beans.card.Privilege;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.module.branches.activitys.BranchDetailActivity;
import com.braberel.mobile.thousandsunny.module.citys.activitys.SelectCityActivity;
import com.braberel.mobile.thousandsunny.module.goods.activitys.GoodsDetailActivity;
import com.braberel.mobile.thousandsunny.module.goods.activitys.GoodsIntroActivity;
import com.braberel.mobile.thousandsunny.module.user.activitys.LoginActivity;
import com.braberel.mobile.thousandsunny.module.user.activitys.ShareActivity;

import java.util.ArrayList;

public class IntentNavigator {
    /**
     *
     * 进入商品详情界面
     *
     */
    public static void openGoodsDetail(Context mCon, Goods goods, String city_id) {
        // With a null or empty city id nothing is started, and the caller gets no signal.
        if (!TextUtils.isEmpty(city_id)) {
            Intent intent = new Intent(mCon, GoodsDetailActivity.class);
            // The keys "goods" and "city_id" must match the names the detail screen reads.
            intent.putExtra("goods", goods);
            intent.putExtra("city_id", city_id);
            mCon.startActivity(intent);
        }
    }

    /**
     * 拨打电话
     */
    public static void dialPhone(final Activity mActivity, String strTel) {
        String str = "tel:" + strTel;
        // ACTION_DIAL only opens the dialer with the number filled in. The user still has to press
        // call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(str));
        mActivity.startActivity(intent);
    }

    @Deprecated
    public static void placeholder(final Activity mActivity) {
    }

    public static void openCitySelect(Activity context) {
        Intent intentLocate = new Intent(context, SelectCityActivity.class);

        // 选城市
        context.startActivityForResult(intentLocate, 100);
    }

    public static void applyPrivilege(Activity mActivity, Privilege privilege, Card pcard) {
    }

    /**
     * 进入门店详情
     *
     */
    public static void openBranchDetail(Activity mCon, ArrayList<Branch> branch_list) {
        Intent intent = new Intent(mCon, BranchDetailActivity.class);
        // ArrayList goes through the Serializable overload of putExtra, so every Branch in it must
        // be serializable for the extra to be written.
        intent.putExtra("branches", branch_list);
        mCon.startActivity(intent);
    }

    /**
     * 进入商品介绍界面
     *
     */
    public static void openGoodsIntro(Activity mCon, Goods goods) {

        Intent intent = new Intent(mCon, GoodsIntroActivity.class);
        intent.putExtra("goods", goods);
        mCon.startActivity(intent);

    }

    public static void openShare(Activity mCon) {
        Intent in = new Intent(mCon, ShareActivity.class);
        mCon.startActivity(in);
    }

    public static void openLogin(Activity mCon) {
        Intent intentLogin = new Intent(mCon, LoginActivity.class);
        // Started for a result, so the calling activity learns the login outcome under this
        // request code.
        mCon.startActivityForResult(intentLogin, RequestCodes.REQUEST_CODE_101);
    }

}
