/*
 * One store's entry in the nearby list, built by NearbyBranchTask from a Branch joined with the
 * Goods it sells.
 */
package unnamed;

import com.braberel.mobile.thousandsunny.beans.goods.Goods;

import java.io.Serializable;
import java.util.ArrayList;

public class BranchGroup implements Serializable{

	private static final long serialVersionUID = -7685200128227343669L;
	public String brandId;
    public String storeid;
    public String storeName;
    public String cardName;
    public String brandlogo;
    public String distance;
    /**
     * Size of goodsList, or 0 when the store has no matching goods.
     */
    public int tuanNumber;
    public String tuanTitle;
    public double brandCurrentPrice;
    public ArrayList<String> sellsgoods;
    public ArrayList<Goods> goodsList;
    /**
     * Raw "lng-lat" text, kept for the map.
     */
    public String coord;
}
