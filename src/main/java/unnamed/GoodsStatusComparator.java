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
    * This never returns 0. The first item goes first when its status is "S" or matches the second
    * item's status. If the first status is null and not "S", this throws a NullPointerException.
    */
   public int compareGoods(TrxorderGoods trxoderGoods1, TrxorderGoods trxoderGoods2) {
        // goods with status "S", or with the same status as the other goods, are placed first
       if (COMPLETED_STATUS.equals(trxoderGoods1.goodsTrxStatus) || trxoderGoods1.goodsTrxStatus.equals(trxoderGoods2.goodsTrxStatus)) {
           return -1;
       } else {
           return 1;
       }
    }

}
