/*
 * Checks on a background thread whether one Goods item is already in the favourites store. It
 * returns false and keeps the exception when the check fails.
 */
package unnamed;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;

/**
 * 判断商品是否已收藏
 *
 */
public class CheckCollectedTask extends RefreshAsyncTask {
    @Inject
    private GoodsCollectStore favoriteService;

    @Override
    protected Object doInBackground(Object... objects) {
        return checkCollected((Goods[]) objects);
    }

    protected Boolean checkCollected(Goods... goodses) {
        try {
            // Only the first element is checked. An empty array throws here, which is caught
            // below, so the result is false with exception set.
            return favoriteService.isCollected(goodses[0]);
        } catch (Exception e) {
            LogUtils.logException(e);
            exception = e;
        }
        return false;
    }

    @Override
    protected String getLogTag() {
        return "检查商品是否已收藏的任务";
    }
}
