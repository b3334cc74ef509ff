/*
 * Edits and posts a microblog message. onCreate fills the editor with the "text" extra and shows
 * how many characters are left, and the TextWatcher keeps that count current on every edit. The
 * send button refuses text over MAX_LENGTH and otherwise calls send, which posts through
 * ShareUtil.post on a background task using the channel, image, token and secret extras. A visible
 * sending indicator and a disabled button mark a post in progress, and a successful post closes
 * the page.
 */
package com.braberel.mobile.thousandsunny.module.user.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

import unnamed.LogUtils;
import unnamed.LoginType;
import unnamed.ShareUtil;
import unnamed.TimedAsyncTask;
import unnamed.ToastUtil2;

/**
 * 分享编辑页: 显示要分享的文字(可修改)和剩余字数, 点发送后发到新浪微博或腾讯微博
 */
@ContentView(R.layout.share_mblog_view)
public class ShareActivity extends BaseActionBarActivity {

    /** 一条微博最多140字 */
    private static final int MAX_LENGTH = 140;

    @InjectView(R.id.title_go_back_btn)
    private Button backButton;
    @InjectView(R.id.title_tv)
    private TextView titleView;
    @InjectView(R.id.etEdit)
    private EditText contentEdit;
    @InjectView(R.id.tv_text_limit)
    private TextView limitView;
    @InjectView(R.id.btnSend)
    private Button sendButton;
    @InjectView(R.id.weibo_sending)
    private View sendingView;

    /** sina 或 tencent */
    @InjectExtra(optional = true, value = "type")
    private String channel;
    @InjectExtra(optional = true, value = "text")
    private String text;
    @InjectExtra(optional = true, value = "image_url")
    private String imageUrl;
    @InjectExtra(optional = true, value = "token")
    private String token;
    @InjectExtra(optional = true, value = "token_secret")
    private String tokenSecret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupBackButton(backButton);
        // Any channel other than tencent, including a missing extra, gets the sina title.
        titleView.setText(LoginType.tencent.name().equals(channel) ? R.string.share_title_tencent
                : R.string.share_title_sina);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showLimit();
            }
        });
        // The text is set after the watcher is attached, so the count updates here; the showLimit
        // call that follows makes sure the count shows even if setText changed nothing.
        contentEdit.setText(text);
        showLimit();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // length counts chars, so 141 chars shows -1 remaining and is refused, while
                // exactly 140 is allowed.
                if (contentEdit.length() > MAX_LENGTH) {
                    ToastUtil2.show(activity, getString(R.string.share_limit));
                    return;
                }
                send(contentEdit.getText().toString());
            }
        });
    }

    /** 剩余可输入的字数 */
    private void showLimit() {
        // Goes negative once the text is over the limit; for example, 150 chars shows -10.
        limitView.setText(String.valueOf(MAX_LENGTH - contentEdit.length()));
    }

    private void send(String content) {
        new TimedAsyncTask<String, Void, Boolean>() {

            @Override
            protected String getLogTag() {
                return "分享到微博";
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the UI thread before the post starts, so the button is
                // disabled before a second tap can send again.
                sendingView.setVisibility(View.VISIBLE);
                sendButton.setEnabled(false);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // Runs off the UI thread; any exception is logged, stored in the task's
                    // exception field, and reported as false.
                    return ShareUtil.post(channel, imageUrl, params[0], token, tokenSecret);
                } catch (Exception e) {
                    exception = e;
                    LogUtils.logException(e);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean sent) {
                super.onPostExecute(sent);
                // The indicator and the button are restored on both outcomes, so a failed post can
                // be retried.
                sendingView.setVisibility(View.GONE);
                sendButton.setEnabled(true);
                if (sent) {
                    ToastUtil2.show(activity, getString(R.string.send_sucess));
                    // Finishes only on success; after a failure the edited text stays on screen
                    // for another try.
                    finish();
                } else {
                    ToastUtil2.show(activity, getString(R.string.send_failed));
                }
            }
        }.execute(content);
    }
}
