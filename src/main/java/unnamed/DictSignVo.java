package unnamed;

import java.io.Serializable;

/**
 * 数据字典数据签名信息及其同步时间
 * 
 * 对应表：m_dict_sign
 */
public class DictSignVo implements Serializable {

	/**
	 * Fixed so serialized instances stay readable.
	 */
	private static final long serialVersionUID = -1726894698984721293L;
	
	/** 数据字典签名表主键ID*/
	private int _id;
	/** 类型ID*/
	private int tid;
	/**
	 * Compared with a city id in findSign for every type except citys; may be null.
	 */
	private String cid;
	/** 签名信息*/
	private String sn;
	/** 同步时间 */
	private long syncTime;
	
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
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
    public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
    public long getSyncTime() {
        return syncTime;
    }
	public void setSyncTime(long syncTime) {
		this.syncTime = syncTime;
	}

	/**
	 * 检查本地签名数据是否过期（超过24小时）
	 */
	public boolean isExpired() {
		// Expired is the default. A syncTime of 0 gives an interval far above 86400000 ms (24 × 60
		// × 60 × 1000); a syncTime in the future gives a negative interval, which counts as fresh.
		boolean expired = true;
		
		long nowTime = System.currentTimeMillis();
        // 距上次同步的时间间隔
        long expiredTime = nowTime - this.syncTime;
            
        // 未超过24小时则未过期
        if (expiredTime <= 86400000L) {
            expired = false; // 没有过期的数据
        }
	    
	    return expired;
	}
}
