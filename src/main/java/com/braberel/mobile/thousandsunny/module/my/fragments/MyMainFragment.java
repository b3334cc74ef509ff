/*
 * Builds the personal-center screen: it inflates the layout, hides the two count labels, and wires
 * each row to launch an activity through the injected host activity, so any startActivityForResult
 * result goes to that activity's onActivityResult rather than to this fragment. The order and
 * wallet rows check the login state on every tap and send a logged-out user to the login screen
 * under their own request-code constants, letting the host tell which row asked. The
 * recommended-app image is shown only when an online config value, read once here, starts with an
 * http link prefix.
 */
package com.braberel.mobile.thousandsunny.module.my.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.module.ad.activitys.RecommendedAppActivity;
import com.braberel.mobile.thousandsunny.module.my.activitys.MyCollectActivity;
import com.braberel.mobile.thousandsunny.module.my.activitys.MyOrderListActivity;
import com.braberel.mobile.thousandsunny.module.my.activitys.WallegeHistoryActivity;
import com.braberel.mobile.thousandsunny.module.sys.activitys.MoreActivity;
import com.braberel.mobile.thousandsunny.module.user.activitys.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import roboguice.fragment.RoboFragment;

import unnamed.LogUtils;
import unnamed.RequestCodes;
import unnamed.UserService;

public class MyMainFragment extends RoboFragment {

    @Inject
    private Activity activity;

    private View orderRow;
    private View collectRow;
    private View wallegeRow;
    private TextView orderCountText;
    private TextView collectCountText;

    @Inject
    private UserService loginManager;
    private ImageView recommendedAppImage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug("我的页面 onCreateView");
        View view = inflater.inflate(R.layout.my_main_fragment_2, container, false);
        orderCountText = ((TextView) view.findViewById(R.id.my_order_count_tv));
        collectCountText = ((TextView) view.findViewById(R.id.my_collect_count_tv));
        // Both count labels start hidden, and nothing in this class makes them visible again.
        orderCountText.setVisibility(View.GONE);
        collectCountText.setVisibility(View.GONE);
        //我的团券
        orderRow = view.findViewById(R.id.item_order_rl);
        orderRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at tap time, not at view creation, so logging in or out later
                // changes what the next tap opens without rebuilding the view.
                if (loginManager.isLoggedIn()) {
                    Intent intent = new Intent(activity, MyOrderListActivity.class);
                    activity.startActivityForResult(intent, RequestCodes.REQUEST_CODE_477);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    // This request-code constant differs from the one the wallet row uses for its
                    // login launch, so the host can tell the login started from the orders row.
                    activity.startActivityForResult(intent, RequestCodes.REQUEST_CODE_474);
                }
            }
        });
        //我的收藏
        collectRow = view.findViewById(R.id.item_collect_rl);
        collectRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the order and wallet rows, this row opens without a login check.
                Intent intent = new Intent(activity, MyCollectActivity.class);
                activity.startActivityForResult(intent, RequestCodes.REQUEST_CODE_477);
            }
        });


        wallegeRow = view.findViewById(R.id.item_wallege_rl);
        wallegeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginManager.isLoggedIn()) {
                    Intent intent = new Intent(activity, WallegeHistoryActivity.class);
                    // Plain startActivity, so the wallet history screen reports nothing back to
                    // the host, while the login fallback below still uses a request code.
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivityForResult(intent, RequestCodes.REQUEST_CODE_475);
                }
            }
        });

        // 更多(设置): 返回664304时主页刷新(MainTabActivity按请求码472处理)
        view.findViewById(R.id.go_setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(new Intent(activity, MoreActivity.class), RequestCodes.REQUEST_CODE_472);
            }
        });

        recommendedAppImage=((ImageView)view.findViewById(R.id.recommended_app));
        // The link is read once from MobclickAgent online config when the view is created and
        // captured as final by the click listener, so a changed config value takes effect only on
        // the next onCreateView.
        final String recommended_app_link= MobclickAgent.getConfigParams(activity,"recommended_app");
        LogUtils.write("recommended_app_link：",recommended_app_link);
        if(!TextUtils.isEmpty(recommended_app_link)&&recommended_app_link.startsWith("http://")){
            recommendedAppImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, RecommendedAppActivity.class);
                    intent.putExtra("url",recommended_app_link);
                    activity.startActivity(intent);
                }
            });
            recommendedAppImage.setVisibility(View.VISIBLE);
        }else{
            recommendedAppImage.setVisibility(View.GONE);
        }

        return view;
    }
}
