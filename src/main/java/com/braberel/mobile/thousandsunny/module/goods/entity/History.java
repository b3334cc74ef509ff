/*
 * A serializable search keyword record; _id stays 0 for an instance built from a keyword alone.
 */
package com.braberel.mobile.thousandsunny.module.goods.entity;

import java.io.Serializable;

/**
 * 搜索关键字历史, 对应表 m_history_keyword
 */
public class History implements Serializable {

    private static final long serialVersionUID = 1L;

    public int _id;
    public String keyword;

    public History() {
    }

    public History(String keyword) {
        this.keyword = keyword;
    }
}
