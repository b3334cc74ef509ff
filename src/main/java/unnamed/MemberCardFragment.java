/*
 * Tab fragment that lists the logged-in user's member cards from CardWalletTask and takes the
 * results through its TaskCallback methods. Every load passes through loadCards, whether it comes
 * from view creation, a header pull, the retry button or refreshCards. loadCards either shows a
 * login tip or records the refresh mode and starts a new task. The recorded mode decides in
 * onTaskStart whether the tip area shows a loading message. onError and onSuccess always end the
 * header refresh, clear the list, and then fill it or show a tip.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.card.Card;
import com.braberel.mobile.thousandsunny.module.user.activitys.LoginActivity;
import com.qm.core.view.PullToRefreshView;

import java.util.ArrayList;

import roboguice.RoboGuice;
import roboguice.fragment.RoboFragment;

/**
 * 会员卡标签页: the logged-in user's member cards (card/wallet), with pull to refresh. Logged out,
 * the tip opens the login screen with request code 168; MainTabActivity then calls refreshCards().
 */
public class MemberCardFragment extends RoboFragment implements TaskCallback<Void, Void, CardListResponse> {

    /**
     * The login screen is started through the host activity, so the result reaches
     * MainTabActivity.onActivityResult.
     */
    @Inject
    private Activity activity;

    /**
     * Checked on each load, and again after a failed one, to decide whether to show the login tip.
     */
    @Inject
    private UserService loginManager;

    private LinearLayout tipsLayout;
    private TextView tipsText;
    private Button tryAgainButton;

    private PullToRefreshView pullRefreshView;
    private CardWalletAdapter cardAdapter;

    /**
     * Written by loadCards before each task starts; onTaskStart reads it.
     */
    private RefreshMode refreshMode = RefreshMode.NormalRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug("会员卡 onCreateView ");
        View view = inflater.inflate(R.layout.card_main_fragment, container, false);

        tipsLayout = (LinearLayout) view.findViewById(R.id.tips);
        tipsText = (TextView) view.findViewById(R.id.tips_context);
        tryAgainButton = (Button) view.findViewById(R.id.tips_try_agent);
        pullRefreshView = (PullToRefreshView) view.findViewById(R.id.cardwallet_main_pull_refresh_view);
        ListView cardListView = (ListView) view.findViewById(R.id.cardwallet_listview);

        cardAdapter = new CardWalletAdapter(activity, new ArrayList<Card>());
        cardListView.setAdapter(cardAdapter);

        pullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView pullToRefreshView) {
                loadCards(RefreshMode.HeaderRefresh);
            }
        });
        // Only header pulls reload; the footer pull is turned off.
        pullRefreshView.disableFooterView(true);

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCards(RefreshMode.NormalRefresh);
            }
        });

        // The first load runs as soon as the view exists.
        refreshCards();
        return view;
    }

    /**
     * Reloads the card list; logged out, shows the login tip instead.
     */
    public void refreshCards() {
        loadCards(RefreshMode.NormalRefresh);
    }

    private void loadCards(RefreshMode mode) {
        if (!loginManager.isLoggedIn()) {
            // Ends a header pull that led to this call, so its indicator does not keep spinning.
            pullRefreshView.onHeaderRefreshComplete();
            showLoginTips();
            return;
        }
        // Without this, a login link left by showLoginTips would stay on the tip text after
        // logging in.
        tipsText.setOnClickListener(null);
        // A new task instance is taken from the injector for every load.
        CardWalletTask cardWalletTask = RoboGuice.getInjector(activity).getInstance(CardWalletTask.class);
        // Set before execute so that onTaskStart sees this load's mode.
        refreshMode = mode;
        cardWalletTask.setRefreshType(refreshMode);
        cardWalletTask.execute(MemberCardFragment.this);
    }

    private void showLoginTips() {
        // Cards from an earlier session are removed while logged out.
        cardAdapter.clear();
        tipsLayout.setVisibility(View.VISIBLE);
        tryAgainButton.setVisibility(View.GONE);
        tipsText.setText(Html.fromHtml("您需先 <U>登录</U> 账号信息，才可查看您的会员卡哦!"));
        tipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivityForResult(intent, RequestCodes.REQUEST_CODE_168);
            }
        });
    }

    @Override
    public void onTaskStart() {
        // A header pull relies on the pull view's own indicator.
        if (refreshMode == RefreshMode.NormalRefresh) {
            tipsLayout.setVisibility(View.VISIBLE);
            tryAgainButton.setVisibility(View.GONE);
            tipsText.setText("正在加载会员卡数据...");
        }
    }

    @Override
    public void onProgress(Void... values) {
    }

    @Override
    public void onError(CardListResponse result, Exception exception) {
        // Stopped on every outcome, also when the load did not come from a pull.
        pullRefreshView.onHeaderRefreshComplete();
        // A "401" answer has logged the user out.
        if (!loginManager.isLoggedIn()) {
            showLoginTips();
            return;
        }
        cardAdapter.clear();
        tipsLayout.setVisibility(View.VISIBLE);
        tryAgainButton.setVisibility(View.VISIBLE);
        // A ServiceException's message is shown as it is; any other failure shows the network
        // message.
        if (exception instanceof ServiceException) {
            tipsText.setText(exception.getMessage());
        } else {
            tipsText.setText("加载失败，目前网络不可用，请稍候重试...");
        }
    }

    @Override
    public void onSuccess(CardListResponse result) {
        pullRefreshView.onHeaderRefreshComplete();
        cardAdapter.clear();
        // A null or empty card list shows the no-cards tip, with no retry button.
        if (result.getCardList() == null || result.getCardList().isEmpty()) {
            tipsLayout.setVisibility(View.VISIBLE);
            tryAgainButton.setVisibility(View.GONE);
            tipsText.setText("您还没有会员卡");
            return;
        }
        tipsLayout.setVisibility(View.GONE);
        for (Card card : result.getCardList()) {
            cardAdapter.add(card);
        }
    }
}
