/*
 * Keeps the user's favourite goods in the local table m_goods_collect, one row per goods_id, with
 * the whole Goods stored as JSON. Rows are read back through mapRow, which fills a CollectedGoods
 * via the inherited fillRow. getCollectedGoods turns each stored JSON back into a Goods.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.module.goods.entity.CollectedGoods;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class GoodsCollectDatabase extends BaseDao implements GoodsCollectStore, RowMapper<CollectedGoods> {

	private final static String TABLE_NAME = "m_goods_collect";

	// 数据库操作对象
	private SqliteTemplate db = null;

	@SuppressWarnings("unchecked")
	@Override
	public CollectedGoods mapRow(Cursor cursor, int cursorPosition) {
		return this.readCollect(cursor, cursorPosition);
	}

	/**
	 * 构造方法
	 */
	@Inject
	public GoodsCollectDatabase(Context context) {
		// The database handle comes from DbManager, keyed by the table name, and is reused for
		// every query of this context-scoped instance.
		db = new SqliteTemplate(DbManager.getDatabase(context, TABLE_NAME));
	}

	/**
	 * 添加收藏
	 */
	public boolean addCollect(Goods goods) throws Exception {
		boolean isAdd = false;

        CollectedGoods goodsCollect = new CollectedGoods();
        // The whole object is serialised so the list can later be rebuilt without a network
        // request.
        goodsCollect.setGoodsJson(InstanceHolder.getInstance().toJson(goods));

		if (!TextUtils.isEmpty(goods.goodsid)) {
			
			// goodsid must be numeric; a value such as "abc" throws NumberFormatException out of
			// addCollect.
			goodsCollect.setGoodsId(Integer.parseInt(goods.goodsid));
			
			// Duplicates are refused: an existing goods_id leaves the table unchanged and the
			// method returns false.
			if(db.exists(TABLE_NAME, "goods_id", goods.goodsid)){
				LogUtils.debug("收藏的商品已经存在!!");
			}else{
				isAdd = db.insert(TABLE_NAME, goodsCollect);
			}
		} else {

			// Goods without an id are never inserted, so the method returns false for them.
			goodsCollect.setGoodsId(-1);
			
			LogUtils.debugAll("收藏的商品ID为", goods.goodsid);
		}

		return isAdd;
	}

	/**
	 * 删除收藏
	 */
	@Override
	public boolean removeCollect(Goods goods) throws Exception {

		int affected = 0;
		if (!TextUtils.isEmpty(goods.goodsid)) {
			// Without an id nothing is deleted and the result is false.
			affected = db.deleteWhere(TABLE_NAME, "goods_id", goods.goodsid);
		}

		return affected > 0;
	}

	/**
	 * 获取收藏的所有商品
	 */
	@Override
	public ArrayList<Goods> getCollectedGoods() throws Exception {

		List<CollectedGoods> queryLists = db.queryList(this,
                StringUtil.join(new Object[] { "select * from ", TABLE_NAME }));
		Goods goods = null;

		ArrayList<Goods> resultGoods = null;
		// An empty table, or one whose rows all parse to null, yields null rather than an empty
		// list, so callers must check for null.
		if ((null != queryLists) && !(queryLists.isEmpty())) {
			resultGoods = new ArrayList<Goods>();
			for (CollectedGoods goodsCollect : queryLists) {
                goods = InstanceHolder.getInstance().fromJson(goodsCollect.getGoodsJson(),
						Goods.class);
				if (goods != null) {
					resultGoods.add(goods);
				}
			}
			if (resultGoods.isEmpty()) {
				resultGoods = null;
			}
		}

		return resultGoods;
	}

	public CollectedGoods readCollect(Cursor cursor, int cursorPosition) {
		return super.fillRow(cursor, cursorPosition, new CollectedGoods());
	}

	@Override
	public boolean isCollected(Goods goods) throws Exception {

		boolean isCollected = false;
		if (!TextUtils.isEmpty(goods.goodsid)) {
			if (goods != null) {
				isCollected = db.exists(TABLE_NAME, "goods_id", goods.goodsid);
			}
		}
		return isCollected;
	}
}
