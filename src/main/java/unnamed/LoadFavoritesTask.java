/*
 * Refresh task that loads the locally stored collected goods from the injected GoodsCollectStore
 * in the background. On failure it records the exception, logs it and returns null.
 */
package unnamed;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;

import java.util.ArrayList;

public class LoadFavoritesTask extends RefreshAsyncTask {

	@Inject
	private GoodsCollectStore favoriteDao;

	@Override
	protected Object doInBackground(Object... params) {
		return loadFavorites((Void[]) params);
	}

	@Override
	protected String getLogTag() {
		return "加载本地已收藏的商品数据";
	}

	protected ArrayList<Goods> loadFavorites(Void... params) {
		ArrayList<Goods> favorites = null;

		try {
			favorites = favoriteDao.getCollectedGoods();
		} catch (Exception e) {
			exception = e;
			LogUtils.logException(e);
		}

		return favorites;
	}
}
