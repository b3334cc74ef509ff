/*
 * Contract for storing favourite goods: add, remove, list and membership test, each of which may
 * throw.
 */
package unnamed;

import com.braberel.mobile.thousandsunny.beans.goods.Goods;

import java.util.ArrayList;

public abstract interface
        GoodsCollectStore {

    public abstract boolean addCollect(Goods paramGoods) throws Exception;

    public abstract boolean removeCollect(Goods paramGoods) throws Exception;

    public abstract ArrayList<Goods> getCollectedGoods() throws Exception;

    public abstract boolean isCollected(Goods paramGoods) throws Exception;
}
