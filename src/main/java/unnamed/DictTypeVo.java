package unnamed;

import java.io.Serializable;

/**
 * 数据字典类型值对象
 *
 * 对应表：m_dict_type
 */
public class DictTypeVo implements Serializable {       
	
	/**
	 * Fixed so serialized instances stay readable.
	 */
	private static final long serialVersionUID = 4879999759008327271L;
	
	/** 数据字典类型表主键ID */
	private int _id;
	/** 类型名称，对应DictType枚举名 */
	private String name;
	/**
	 * desc and createTime are copied into the caller's object by DictTypeDao.findOrInsertTypeId when the
	 * type already exists.
	 */
	private String desc;
	
	/** 创建时间 */
	private String createTime;
	
	public int getId() {
		return _id;
	}
	public void setId(int id) {
		this._id = id;
	}
	
	public String getName() {
		return name;
	}

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
		return desc;
	}

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCreateTime() {
        return createTime;
    }
    
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
