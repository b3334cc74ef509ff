package unnamed;

import com.braberel.mobile.thousandsunny.beans.branch.Branch;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.module.filter.entity.Region;
import com.braberel.mobile.thousandsunny.module.filter.entity.Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Parsed from the branch search body. Code "200" means success. size and total are parsed with
 * Integer.parseInt by NearbyBranchTask, so non-numeric text there throws.
 */
public class BranchListResponse implements Serializable{
	private static final long serialVersionUID = -8126792136135612654L;
	private  String code;
	private  String size;
	private  String total;
	
	private  List<Branch> branch_list;
	private  List<Goods> goods_list;
	
	/**
	 * Public and possibly null; callers copy them only when present.
	 */
	public ArrayList<Region> regions;
	public ArrayList<Tag> tags;
	/**
	 * @return the size
	 */
	public String getSize() {
		return size;
	}

	/**
	 * @param size the size to set
	 */
	public void setSize(String size) {
		this.size = size;
	}
	
	/**
	 * @return the total
	 */
	public String getTotal() {
		return total;
	}

	/**
	 * @param total the total to set
	 */
	public void setTotal(String total) {
		this.total = total;
	}
	
	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the branch_list
	 */
	public List<Branch> getBranchList() {
		return branch_list;
	}

	/**
	 * @param branch_list the branch_list to set
	 */
	public void setBranchList(List<Branch> branch_list) {
		this.branch_list = branch_list;
	}

	/**
	 * @return the goods_list
	 */
	public List<Goods> getGoodsList() {
		return goods_list;
	}

	/**
	 * @param goods_list the goods_list to set
	 */
	public void setGoodsList(List<Goods> goods_list) {
		this.goods_list = goods_list;
	}
	
}
