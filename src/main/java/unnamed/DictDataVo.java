/*
 * Holds one row of m_dict_data, filled from a cursor by DictDataDao and inserted in batches by its
 * saveData. Accessor names drop the leading underscore of their fields: getId and setId back _id,
 * getKey and setKey back _key, getOrder and setOrder back _order.
 */
package unnamed;

import java.io.Serializable;

/**
 * 数据字典数据值对象
 * 
 * 对应表：m_dict_data
 */
public class DictDataVo implements Serializable {

    private static final long serialVersionUID = -7954154841565861327L;

    private int _id;
    /** 类型ID：关联DictTypeVo(_id) */
    private int tid;
    /**
     * Matched by findByValue and findByValueAndCity, and used as the sort key in findByPid.
     */
    private String value;
    /** 父ID */
    private int pid;
    /**
     * findByKey matches _key; findByValueAndCity compares remark with a city id.
     */
    private String _key;
    /** 排序索引 */
    private int _order;
    /** 备注*/
    private String remark;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        this._key = key;
    }

    public int getOrder() {
        return _order;
    }

    public void setOrder(int _order) {
        this._order = _order;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    
}
