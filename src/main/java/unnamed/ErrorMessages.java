/*
 * Maps string result codes to user-facing Chinese messages. A static initializer copies
 * ApiErrorMessages.MESSAGES into one LinkedHashMap, then puts this class's own entries. Any key
 * defined in both places ends up with the text put here. getMessage looks a code up and falls back
 * to a generic "failed due to network or other reasons" message when nothing is found. The
 * ERROR_CODE_ constants hold the same strings the map uses as keys, so callers can pass a named
 * constant instead of a literal.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 失败结果码错误消息
 */
public class ErrorMessages {

    /**
     * Each constant's value is the digits of its name. They are not kept in numeric order, so
     * search by value before adding one to avoid a second constant for the same code.
     */
    public static final String ERROR_CODE_1119 = "1119";
    public static final String ERROR_CODE_1120 = "1120";
    public static final String ERROR_CODE_1121 = "1121";
    public static final String ERROR_CODE_1122 = "1122";
    public static final String ERROR_CODE_1123 = "1123";
    public static final String ERROR_CODE_1124 = "1124";
    public static final String ERROR_CODE_1201 = "1201";
    public static final String ERROR_CODE_1202 = "1202";
    public static final String ERROR_CODE_1203 = "1203";
    public static final String ERROR_CODE_1204 = "1204";
    public static final String ERROR_CODE_1205 = "1205";
    public static final String ERROR_CODE_1206 = "1206";
    public static final String ERROR_CODE_1207 = "1207";
    public static final String ERROR_CODE_1208 = "1208";
    public static final String ERROR_CODE_1209 = "1209";
    public static final String ERROR_CODE_1301 = "1301";
    public static final String ERROR_CODE_1302 = "1302";
    public static final String ERROR_CODE_1303 = "1303";
    public static final String ERROR_CODE_1304 = "1304";
    public static final String ERROR_CODE_1400 = "1400";
    public static final String ERROR_CODE_9010 = "9010";
    public static final String ERROR_CODE_1500 = "1500";
    public static final String ERROR_CODE_1600 = "1600";
    public static final String ERROR_CODE_1601 = "1601";
    public static final String ERROR_CODE_1602 = "1602";
    public static final String ERROR_CODE_1603 = "1603";
    public static final String ERROR_CODE_9001 = "9001";
    public static final String ERROR_CODE_1604 = "1604";
    public static final String ERROR_CODE_1605 = "1605";
    public static final String ERROR_CODE_1606 = "1606";
    public static final String ERROR_CODE_1607 = "1607";
    public static final String ERROR_CODE_1700 = "1700";
    public static final String ERROR_CODE_1701 = "1701";
    public static final String ERROR_CODE_1702 = "1702";
    public static final String ERROR_CODE_1703 = "1703";
    public static final String ERROR_CODE_1704 = "1704";
    /**
     * Keys are compared as whole strings, so six-digit codes such as "100000" never collide with
     * shorter ones such as "1000" or with leading-zero variants.
     */
    public static final String ERROR_CODE_100000 = "100000";
    public static final String ERROR_CODE_100001 = "100001";

    /**
     * The 1800–1802 constants have no put in the static block. getMessage returns text for them
     * only if ApiErrorMessages.MESSAGES supplies it; otherwise it returns the fallback.
     */
    public static final String ERROR_CODE_1800 = "1800";
    public static final String ERROR_CODE_1801 = "1801";
    public static final String ERROR_CODE_1802 = "1802";
    public static final String ERROR_CODE_1900 = "1900";
    public static final String ERROR_CODE_1901 = "1901";
    public static final String ERROR_CODE_1902 = "1902";
    public static final String ERROR_CODE_1903 = "1903";
    public static final String ERROR_CODE_2000 = "2000";

    public static final String ERROR_CODE_9002 = "9002";

    public static final String ERROR_CODE_1001 = "1001";
    public static final String ERROR_CODE_1002 = "1002";
    public static final String ERROR_CODE_1003 = "1003";
    public static final String ERROR_CODE_1004 = "1004";
    public static final String ERROR_CODE_1005 = "1005";
    public static final String ERROR_CODE_1006 = "1006";

    public static final String ERROR_CODE_1007 = "1007";

    public static final String ERROR_CODE_1101 = "1101";
    public static final String ERROR_CODE_1102 = "1102";
    public static final String ERROR_CODE_1103 = "1103";
    public static final String ERROR_CODE_1104 = "1104";
    public static final String ERROR_CODE_1105 = "1105";


    public static final String ERROR_CODE_1107 = "1107";
    public static final String ERROR_CODE_1108 = "1108";
    public static final String ERROR_CODE_1109 = "1109";
    public static final String ERROR_CODE_1110 = "1110";
    public static final String ERROR_CODE_1111 = "1111";
    public static final String ERROR_CODE_1112 = "1112";
    public static final String ERROR_CODE_1113 = "1113";
    public static final String ERROR_CODE_1114 = "1114";
    public static final String ERROR_CODE_1115 = "1115";
    public static final String ERROR_CODE_1116 = "1116";
    public static final String ERROR_CODE_1117 = "1117";
    public static final String ERROR_CODE_1118 = "1118";


    /**
     * Filled once when the class loads and read afterwards only through getMessage.
     */
    private static Map<String, String>  ERROR_MESSAGES = new LinkedHashMap<String, String>();
    static{
        // putAll runs first so the put calls below overwrite any API text with the same key. For
        // example, if the API map holds "1001", the local account-status message replaces it.
        ERROR_MESSAGES.putAll(ApiErrorMessages.MESSAGES);
        
        // Because lookups are keyed, the order of these puts matters only when one key is put
        // twice, where the later put wins.
        ERROR_MESSAGES.put("9001", "交易表达式解析出错");
        ERROR_MESSAGES.put("9002", "乐观锁异常");
        
        ERROR_MESSAGES.put("1001", "账户状态无效");
        ERROR_MESSAGES.put("1002", "帐户未发现");
        ERROR_MESSAGES.put("1003", "金额无效");
        ERROR_MESSAGES.put("1004", "账户类型状态无效");
        ERROR_MESSAGES.put("1005", "账户余额不足");
        ERROR_MESSAGES.put("1006", "账户已存在");
        ERROR_MESSAGES.put("1007", "用户不存在");
        
        ERROR_MESSAGES.put("1101", "返现记录交易流水不能重复");
        ERROR_MESSAGES.put("1102", "交易订单交易流水不能重复");
        ERROR_MESSAGES.put("1103", "返现记录状态无效");
        ERROR_MESSAGES.put("1104", "支付信息序列好不能重复");
        ERROR_MESSAGES.put("1105", "订单明细序列号不能重复");
       
        ERROR_MESSAGES.put("1107", "支付请求号不能重复");
        ERROR_MESSAGES.put("1108", "往支付结构请求的金额必须>=0.01元");
        ERROR_MESSAGES.put("1109", "支付结构回调金额和下单金额不一致");
        ERROR_MESSAGES.put("1110", "交易订单未发现");
        // This text, like those for 1113 and 1118, reads as an internal diagnostic. getMessage
        // returns it unchanged to whatever displays it.
        ERROR_MESSAGES.put("1111", "payment金额大于交易订单金额。如果出现此错误码，则为大BUG");
        ERROR_MESSAGES.put("1112", "VCACTpayment");
        ERROR_MESSAGES.put("1113", "余额触发时，VCPAYMENT和交易金额不一致。如果出现此错误码，则为大BUG");
        ERROR_MESSAGES.put("1114", "订单商品明细不存在");
        ERROR_MESSAGES.put("1115", "订单商品明细状态无效");
        ERROR_MESSAGES.put("1116", "返现-交易订单状态无效");
        ERROR_MESSAGES.put("1117", "返现订单号重复");
        ERROR_MESSAGES.put("1118", "个人购买限制:LIST比对不等（内部系统错误，放在这里便于排错）");
        ERROR_MESSAGES.put("1119", "个人购买限制:超出系统约定数量");
        // 1119 and 1120 carry identical text, so the message alone does not tell the two codes
        // apart.
        ERROR_MESSAGES.put("1120", "个人购买限制:超出系统约定数量");
        ERROR_MESSAGES.put("1121", "不支持此通道或通道未开通");
        ERROR_MESSAGES.put("1122", "总量限制:超出系统约定数量");
        ERROR_MESSAGES.put("1123", "商品订单归属鉴权失败");
        ERROR_MESSAGES.put("1124", "下单时商品ID和数量ID元素长度不一致或需唯一的元素有重复");
        
        ERROR_MESSAGES.put("1201", "退款申请条件状态不满足");
        ERROR_MESSAGES.put("1202", "已经退款成功过");
        ERROR_MESSAGES.put("1203", "内部金额核对不平");
        ERROR_MESSAGES.put("1204", "退款明细不存在");
        ERROR_MESSAGES.put("1205", "退款记录不存在");
        ERROR_MESSAGES.put("1206", "已经申请过账户退款。运营处理中。");
        ERROR_MESSAGES.put("1207", "该笔商品订单没有现金支付");
        ERROR_MESSAGES.put("1208", "退款到银行卡疑似成功，有资金风险，请联系技术处理");
        ERROR_MESSAGES.put("1209", "已经退款失败 过");
        
        ERROR_MESSAGES.put("1301", "库存凭证不足");
        ERROR_MESSAGES.put("1302", "凭证状态不足");
        ERROR_MESSAGES.put("1303", "凭证未发现");
        ERROR_MESSAGES.put("1304", "凭证发放商品订单状态不足");
        
        ERROR_MESSAGES.put("1400", "一次抽奖活动下不能超过一次");
        
        ERROR_MESSAGES.put("9010", "短信模板没有找到");
        
        ERROR_MESSAGES.put("1500", "过期条件状态不满足");
        
        ERROR_MESSAGES.put("1600", "虚拟款项帐户未发现");
        ERROR_MESSAGES.put("1601", "虚拟款项帐在同一类别下只能有一个");
        ERROR_MESSAGES.put("1602", "虚拟款项帐下发订单号重复");
        ERROR_MESSAGES.put("1603", "虚拟款项帐下发订单号不能为空");
        ERROR_MESSAGES.put("1604", "过期时间小于当前时间");
        ERROR_MESSAGES.put("1605", "虚拟款项账户余额不足");
        ERROR_MESSAGES.put("1606", "虚拟款项交易关联记录不存在");
        ERROR_MESSAGES.put("1607", "虚拟款项交易关联记录和退款关联数据错误");
        
        ERROR_MESSAGES.put("1700", "卡被使用过");
        ERROR_MESSAGES.put("1701", "卡密无效");
        ERROR_MESSAGES.put("1702", "卡过期");
        ERROR_MESSAGES.put("1703", "卡状态无效(除了‘已使用’，‘过期’)");
        // The 1700–1704 entries cover gift-card use, validity, expiry, status and key lookup.
        ERROR_MESSAGES.put("1704", "礼品卡加密/解密密钥没有找到");
        
        ERROR_MESSAGES.put("100000", "EM 短信");
        ERROR_MESSAGES.put("100001", "GD 短信异常");
        
        ERROR_MESSAGES.put("1900", "添加购物车失败");
        ERROR_MESSAGES.put("1901", "没找到购物车");
        ERROR_MESSAGES.put("1902", "购物车list不等");
        ERROR_MESSAGES.put("1903", "商品已存在");
        
        /*限购异常*/
        ERROR_MESSAGES.put("2000", "限购异常");
        
        /*支付宝错误码*/
        ERROR_MESSAGES.put("{4000}", "支付宝安全支付系统异常");
        // These Alipay keys, including {4000} just above, contain the braces. A lookup must pass
        // "{4001}" with braces; a bare "4001" finds no entry and returns the fallback.
        ERROR_MESSAGES.put("{4001}", "支付宝安全支付数据格式不正确");
        ERROR_MESSAGES.put("{4003}", "支付宝安全支付用户绑定的支付宝账户被冻结或不允许支付");
        ERROR_MESSAGES.put("{4004}", "支付宝安全支付用户已解除绑定");
        ERROR_MESSAGES.put("{4005}", "支付宝安全支付绑定失败或没有绑定");
        ERROR_MESSAGES.put("{4006}", "支付宝安全支付订单支付失败");
        ERROR_MESSAGES.put("{4010}", "支付宝安全支付需重新绑定账户");
        ERROR_MESSAGES.put("{6000}", "支付宝安全支付服务正在进行升级操作");
        ERROR_MESSAGES.put("{6001}", "用户中途取消操作");
        ERROR_MESSAGES.put("{6002}", "支付宝安全支付网络连接异常");
    }

    /**
     * A missing key and a key mapped to null both give the fallback. LinkedHashMap accepts a null
     * key, so getMessage(null) also returns the fallback unless some entry was put under null.
     */
    public static String getMessage(String code){
        return ERROR_MESSAGES.get(code)!=null?ERROR_MESSAGES.get(code):"错误,由于网络或其他原因未能成功!";
    }
}
