package com.braberel.mobile.thousandsunny.module.goods.entity;

import java.io.Serializable;

/**
 * Fields are public and also have accessors; both routes read and write the same value.
 */
public class CollectedGoods implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -2192645289219773377L;

    public int _id;

    public int goods_id;

    /**
     * The goods data is kept as a raw string; nothing here checks that it matches goods_id.
     */
    public String goods_json;

    /**
     * @return the _id
     */
    public int getId() {
        return _id;
    }

    /**
     * @param _id
     *            the _id to set
     */
    public void setId(int _id) {
        this._id = _id;
    }

    /**
     * @return the goods_id
     */
    public int getGoodsId() {
        return goods_id;
    }

    /**
     * @param goods_id
     *            the goods_id to set
     */
    public void setGoodsId(int goods_id) {
        this.goods_id = goods_id;
    }

    /**
     * @return the goods_json
     */
    public String getGoodsJson() {
        return goods_json;
    }

    /**
     * @param goods_json
     *            the goods_json to set
     */
    public void setGoodsJson(String goods_json) {
        this.goods_json = goods_json;
    }

}
