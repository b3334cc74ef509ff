/*
 * Loads one goods item's detail in the background, refreshes its saved favorite copy, and binds
 * the item to the detail screen. doInBackground hands its arguments to queryGoodsDetail. Its
 * result, or a caught error in the inherited exception field, reaches showGoodsDetail through
 * onPostExecute. setDetailActivity must be called before the task finishes, because
 * showGoodsDetail calls stopRefresh on that activity outside its try block.
 */
package unnamed;

import android.app.Activity;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.beans.branch.Branch;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.module.goods.activitys.GoodsDetailActivity;
import com.braberel.mobile.thousandsunny.module.goods.entity.GoodsSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取商品详情的任务
 */
public class GoodsDetailTask extends TimedAsyncTask {

    @Inject
    private GoodsDetailService goodsApi;

    /**
     * 上下文实例
     */
    @Inject
    private Activity activity;

    private GoodsDetailActivity detailActivity;

    /**
     * 收藏管理实例
     */
    @Inject
    private GoodsCollectStore favoriteManager;

    @Override
    protected Object doInBackground(Object... objects) {
        return queryGoodsDetail(objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        showGoodsDetail((GoodsSearchResult) o);
    }

    /**
     * Expects objs[0] to be the goods id string. A code of "200" marks a good response, and only
     * its first goods is checked against favorites. When that goods is already collected, it is
     * removed and then re-added so the stored copy carries the fresh data; the re-add is skipped
     * if the removal fails.
     */
    protected GoodsSearchResult queryGoodsDetail(Object... objs) {
        GoodsSearchResult result = null;
        try {
            // 调用远程服务
            String goodsid = (String) objs[0];
            result = this.goodsApi.getGoodsDetail(goodsid);

            // 若返回信息正常，则检查当前商品是否已收藏(用新的商品信息更新收藏)
            if (result != null && "200".equals(result.getCode())) {
                List<Goods> good = result.getGoodsList();
                if (good != null && !good.isEmpty()) {
                    Goods goods = good.get(0);
                    if (this.favoriteManager.isCollected(goods)) {
                        // 移除收藏
                        boolean removed = this.favoriteManager.removeCollect(goods);
                        if (removed) {
                            // 加入新的商品信息
                            boolean added = this.favoriteManager.addCollect(goods);
                            LogUtils.debugAll("更新收藏中的商品信息:", added);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, including a bad cast of objs[0], is recorded and the result is set to
            // null, so showGoodsDetail shows the failure toast.
            exception = e;
            result = null;
        }
        return result;
    }

    protected void showGoodsDetail(GoodsSearchResult goodList) {
        super.onPostExecute(goodList);
        this.detailActivity.stopRefresh();
        try {
            if (exception != null) {
                ToastUtil2.show(activity, ("刷新商品详情失败!"));
            }
            else if (goodList != null && "200".equals(goodList.getCode())) {
                List<Goods> goods = goodList.getGoodsList();
                if (goods != null && !goods.isEmpty()) {
                    Goods good = goods.get(0);
                    // The response's branch list is attached to the first goods before binding. It
                    // must be an ArrayList; otherwise the ClassCastException is caught and logged
                    // below.
                    good.branchesList=(ArrayList<Branch>)goodList.getBranchList();
                    detailActivity.bindGoods(good);
                }
            }
            else {
                ToastUtil2.show(activity, ("刷新商品详情失败!"));
            }
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected String getLogTag() {
        return "团购详情";
    }

    public void setDetailActivity(GoodsDetailActivity detailActivity) {
        this.detailActivity = detailActivity;
    }

}
