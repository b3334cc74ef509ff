package com.braberel.mobile.thousandsunny.module.goods.entity;

import com.braberel.mobile.thousandsunny.beans.branch.Branch;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.module.filter.entity.Region;
import com.braberel.mobile.thousandsunny.module.filter.entity.Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: GoodsSearchResult
 * @Description: 商品搜索结果
 */
public class GoodsSearchResult implements Serializable {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3950483868854056863L;

    /**
     * Public fields like this one are read and written directly; only the private fields below go
     * through accessors.
     */
    public String branch_id;

    /**
     * size
     */
    private String size;

    /**
     * total
     */
    private String total;

    /**
     * code
     */
    private String code;

    /**
     * branch_list
     */
    private List<Branch> branch_list;

    /**
     * goods_list
     */
    private List<Goods> goods_list;

    public String forward;

    public ArrayList<Region> regions;

    public ArrayList<Tag> tags;

    /**
     * @return the size
     */
    public String getSize() {
        // Size is held as text, so callers parse it before numeric use; null when never set.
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
        // Total is held as text as well and needs parsing before any arithmetic.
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
        // Returns the stored list itself, not a copy, so changes made through it show in this
        // object.
        return branch_list;
    }

    /**
     * @param branch_list the branch_list to set
     */
    public void setBranchList(List<Branch> branch_list) {
        // Keeps the caller's list reference as given; null is accepted and later returned
        // unchanged.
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
