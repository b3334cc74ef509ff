/*
 * Removes a goods item from the favorites store in the background and reports the result with a
 * toast. removeFavorite saves the button passed in, so that showRemoveResult, reached through
 * onPostExecute, can switch it back to the not-collected look on success.
 */
package unnamed;

import android.app.Activity;
import android.widget.Button;

import com.google.inject.Inject;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;

/**
 * 移除收藏的任务
 */
public class RemoveFavoriteTask extends TimedAsyncTask {

    /**
     * 商品数据管理
     */
    @Inject
    private GoodsCollectStore favoriteManager;

    /**
     * 上下文实例
     */
    @Inject
    private Activity activity;

    /**
     * 收藏按钮,需要的时候即时更新其状态
     */
    private Button collectButton;


    @Override
    protected Object doInBackground(Object... objects) {
        return removeFavorite(objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        showRemoveResult((Boolean) o);
    }

    @Override
    protected String getLogTag() {
        return "移除收藏的任务";
    }

    /**
     * Expects objs[0] to be the Goods and objs[1] the button, which may be null. The button is
     * stored before the removal, so it is set even when the removal throws.
     */
    protected Boolean removeFavorite(Object... objs) {
        Boolean result = false;
        try {

            // 1. 获取参数
            this.collectButton = (Button) objs[1];

            // 2. 移除收藏
            result = this.favoriteManager.removeCollect((Goods) objs[0]);
        } catch (Exception e) {
            result = false;
            exception = e;
            LogUtils.logException(e);
        }

        return result;
    }

    protected void showRemoveResult(Boolean result) {
        super.onPostExecute(result);
        // A recorded exception takes precedence over the result value.
        if (exception != null) {
            ToastUtil2.showMessage(activity, "移除收藏异常");
            return;
        }

        if (result) {
            ToastUtil2.showMessage(activity, "移除收藏成功");
            if (this.collectButton != null) {
                this.collectButton.setBackgroundResource(R.drawable.collect);
                // The tag under the collect_btn key is set to false together with the drawable.
                this.collectButton.setTag(R.id.collect_btn, false);
            }
        } else {
            ToastUtil2.showMessage(activity, "移除收藏失败");
        }
    }

}
