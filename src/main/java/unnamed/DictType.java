package unnamed;

/** 
 * 字典数据类型
 */
public enum DictType {
    /** 城市 */
    citys, 
    /** 商业区域 */
    businessArea,
    /** 商品标签 */
    goodsTags
}
