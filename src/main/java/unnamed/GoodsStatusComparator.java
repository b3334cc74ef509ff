package unnamed;

import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoods;

import java.util.Comparator;

public class GoodsStatusComparator implements Comparator {
    
    private static final String COMPLETED_STATUS = "S";

    @Override
    public int compare(Object object1, Object object2) {
        TrxorderGoods trxoderGoods1 = (TrxorderGoods) object1;
        TrxorderGoods trxoderGoods2 = (TrxorderGoods) object2;
        return this.compareGoods(trxoderGoods1, trxoderGoods2);
    }
    
   /**
    * Returns 0 when both items or neither have status "S", so a stable sort keeps their order;
    * otherwise the item with status "S" goes first. A null status counts as not "S".
    */
   public int compareGoods(TrxorderGoods trxoderGoods1, TrxorderGoods trxoderGoods2) {
        // goods with status "S" are placed before the others
       if (COMPLETED_STATUS.equals(trxoderGoods1.goodsTrxStatus) == COMPLETED_STATUS.equals(trxoderGoods2.goodsTrxStatus)) {
           return 0;
       } else if (COMPLETED_STATUS.equals(trxoderGoods1.goodsTrxStatus)) {
           return -1;
       } else {
           return 1;
       }
    }

}
