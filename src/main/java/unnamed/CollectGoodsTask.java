/*
 * Adds a Goods item to favourites on a background thread, then on the UI thread shows a toast for
 * error, success or failure. On success it also marks the passed button as collected. The argument
 * order is fixed: objects[0] is the Goods and objects[1] is the Button. The button is kept in a
 * field so onCollectResult can reach it after the background step returns.
 */
package unnamed;

import android.app.Activity;
import android.widget.Button;

import com.google.inject.Inject;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;

/**
 * 收藏商品
 */
public class CollectGoodsTask extends TimedAsyncTask {
    @Inject
    private GoodsCollectStore favoriteService;
    @Inject
    private Activity activity;
    private Button collectButton;

    @Override
    protected Object doInBackground(Object... objects) {
        return collectInBackground(objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        onCollectResult((Boolean) o);
    }

    @Override
    protected String getLogTag() {
        return "加入收藏的任务";
    }

    protected Boolean collectInBackground(Object... objects) {
        try {
            // The button is read before addCollect, so a missing or wrong-typed second argument
            // fails before any store call and is reported through exception.
            collectButton = (Button) objects[1];
            return favoriteService.addCollect((Goods) objects[0]);
        } catch (Exception e) {
            exception = e;
            LogUtils.logException(e);
        }
        return false;
    }

    protected void onCollectResult(Boolean isCollected) {
        super.onPostExecute(isCollected);
        // exception is checked first, so a stored error shows the error toast rather than the
        // failure toast, even though the returned value is false.
        if (exception != null) {
            ToastUtil2.show(activity, "收藏异常");
        } else if (isCollected) {
            ToastUtil2.show(activity, "收藏成功");
            if (collectButton != null) {
                collectButton.setBackgroundResource(R.drawable.collected);
                // The tag under R.id.collect_btn records the collected state on the view,
                // alongside the changed background.
                collectButton.setTag(R.id.collect_btn, true);
            }
        } else {
            ToastUtil2.show(activity, "收藏失败");
        }
    }
}
