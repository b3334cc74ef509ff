/*
 * Sends the app's purchase and payment-status requests to the shop server and turns the JSON
 * replies into results. Each method builds a request body, serializes it to JSON, posts it as one
 * form field named "json" through HttpHelper, then parses the reply body into a bean. The uuid and
 * city id come from App's preferences, and the injected Context is used only to generate each
 * request's random value. Every method hands its locals to Sink.release in a finally block, so
 * that call runs on success, on early return and on exceptions alike.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.thousandsunny.BaseEntity;
import com.braberel.mobile.thousandsunny.ResultCode;
import com.braberel.mobile.thousandsunny.beans.trade.CheckStatus;
import com.braberel.mobile.thousandsunny.beans.trade.Pay;
import com.braberel.mobile.thousandsunny.beans.trade.PayGoods;
import com.braberel.mobile.thousandsunny.beans.trade.PayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import roboguice.inject.ContextSingleton;

/**
 * RoboGuice shares one instance per Context; apart from the Context the class holds no fields, so
 * repeated calls do not affect each other.
 */
@ContextSingleton
public class PayApiImpl implements PayApi {

    private Context context;

    @Inject
    public PayApiImpl(Context context) {
        this.context = context;
    }

    @Override
    public CheckStatus getCheckStatus(String goodsId) throws Exception {

        // A missing uuid falls back to an empty string, so the request is still sent rather than
        // failing on the client.
        String uuid = App.getPrefs().getString("uuid", "");
        String json = null;
        String resultStr = null;
        ArrayList<NameValuePair> nameValuePairs = null;
        CheckStatus result = null;
        Map<String, String> param = new HashMap<String, String>();

        try {
            param.put("uuid", uuid);
            param.put("goodsId", goodsId);
            json = InstanceHolder.getInstance().toJson(param);

            LogUtils.debug("请求服务端:" + json);

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("json", json));

            // Uses post with no timeout argument, unlike the purchase calls below, which pass
            // 60000 ms to postForResult.
            HttpResult httpResult = HttpHelper.post("https://api.shop.example/app/app/pay/check_goods", nameValuePairs);
            // Returns null when there is no HTTP result or the body is null or empty; otherwise it
            // returns the parsed CheckStatus without checking any code inside it.
            if (null != httpResult) {
                resultStr = httpResult.getBody();

                LogUtils.debug("服务器返回：" + resultStr);

                if (!TextUtils.isEmpty(resultStr)) {
                    result = InstanceHolder.getInstance().fromJson(resultStr, CheckStatus.class);
                }
            }

            return result;
        } finally {
            // Runs on every exit path, including exceptions from serialization or the HTTP call.
            Sink.release(uuid, json, resultStr, nameValuePairs, result, param);
        }

    }

    /**
     * 调用服务端,提交购买请求
     * 
     * @param goodsId
     *            商品id
     * @param goodsCount
     *            商品数量
     */
    @Override
    public boolean buy(String goodsId, int goodsCount) throws Exception {
        // Locals are declared before the try so the finally block can still pass them to
        // Sink.release when an exception is thrown part way through.
        Pay pay = null;
        PayGoods payGoods = null;
        String json = null;
        ArrayList<NameValuePair> nameValuePairs = null;
        String resultStr = null;
        PayResult result = null;

        try {

            pay = new Pay();
            // The city id defaults to "101" when the preference is unset.
            pay.setCityId(App.getPrefs().getString(PrefKeys.CITY_ID_KEY, "101"));
            pay.uuid = App.getPrefs().getString("uuid", "");
            pay.payGoods = new ArrayList<PayGoods>();
            pay.randomValue = CacheUtils.generateRandomValue(context);

            payGoods = new PayGoods();
            payGoods.goodsCount = goodsCount;
            payGoods.goodsId = goodsId;
            // The order always carries exactly one PayGoods entry, built from the two arguments.
            pay.payGoods.add(payGoods);

            json = InstanceHolder.getInstance().toJson(pay);

            LogUtils.debug("请求服务端:" + json);

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("json", json));

            // The third argument is the list holding the single "json" field; the last argument is
            // passed as null.
            HttpResult httpResult = HttpHelper.postForResult("https://api.shop.example/app/app/pay/buy", 60000, nameValuePairs,null);
            // A null result, a null body or a null parse each end in false, so callers cannot tell
            // these failures apart.
            if (null == httpResult) {
                return false;
            }

            resultStr = httpResult.getBody();

            LogUtils.debug("服务器返回：" + resultStr);

            if (null == resultStr) {
                return false;
            }

            result = InstanceHolder.getInstance().fromJson(resultStr, PayResult.class);
            if (null == result) {
                return false;
            }

            // A non-success reply that has a code throws ServiceException with that code and
            // payLimitDes, surfacing the server's message; a reply with no code just returns
            // false. For example, a null code gives false, and a code equal to ResultCode.SUCCESS
            // gives true.
            if (!ResultCode.SUCCESS.equals(result.getCode())) {
                if (result.getCode() != null) {
                    throw new ServiceException(result.getCode(), result.payLimitDes);
                } else {
                    return false;
                }
            }

            return true;
        } finally {
            Sink.release(pay, payGoods, json, nameValuePairs, resultStr, result);
        }

    }

    /**
     * 调用服务端,提交支付宝支付请求
     * 
     * @param goodsId
     *            商品id
     * @param goodsCount
     *            商品数量
     */
    @Override
    public boolean payWithAlipay(String goodsId, int goodsCount) throws Exception {
        Pay pay = null;
        PayGoods payGoods = null;
        String json = null;
        ArrayList<NameValuePair> nameValuePairs = null;
        String resultStr = null;
        PayResult result = null;

        // Builds the same single-item Pay body as buy; only the endpoint and the error mapping
        // differ.
        try {
            pay = new Pay();
            pay.setCityId(App.getPrefs().getString(PrefKeys.CITY_ID_KEY, "101"));
            pay.uuid = App.getPrefs().getString("uuid", "");
            pay.payGoods = new ArrayList<PayGoods>();
            pay.randomValue = CacheUtils.generateRandomValue(context);

            payGoods = new PayGoods();
            payGoods.goodsCount = goodsCount;
            payGoods.goodsId = goodsId;
            pay.payGoods.add(payGoods);

            json = InstanceHolder.getInstance().toJson(pay);

            LogUtils.debug("请求服务端:" + json);

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("json", json));

            HttpResult httpResult = HttpHelper.postForResult("https://api.shop.example/app/app/pay/alipay", 60000, nameValuePairs,null);
            if (null == httpResult) {
                return false;
            }

            resultStr = httpResult.getBody();
            LogUtils.debug("服务器返回：" + resultStr);

            if (null == resultStr) {
                return false;
            }

            result = InstanceHolder.getInstance().fromJson(resultStr, PayResult.class);
            if (null == result) {
                return false;
            }

            if (!ResultCode.SUCCESS.equals(result.getCode())) {
                // Code "900" is singled out and raised as PayException carrying the whole
                // PayResult, while any other non-null failure code becomes ServiceException, so
                // callers must catch both types.
                if (result.getCode() != null && "900".equals(result.getCode())) {
                    throw new PayException(result);
                } else if (result.getCode() != null) {
                    throw new ServiceException(result.getCode(), result.payLimitDes);
                } else {
                    return false;
                }
            }

            return true;
        } finally {
            Sink.release(pay, payGoods, json, nameValuePairs, resultStr, result);
        }
    }

    /**
     * 调用服务端,提交支付宝支付请求(WAP支付方式)
     * 
     * @param goodsId
     *            商品id
     * @param goodsCount
     *            商品数量
     */
    @Override
    public boolean payWithAlipayWap(String goodsId, int goodsCount) throws Exception {
        Pay pay = null;
        PayGoods payGoods = null;
        String json = null;
        ArrayList<NameValuePair> nameValuePairs = null;
        String resultStr = null;
        PayResult result = null;

        // Same body and error mapping as payWithAlipay, posted to the alipayWap endpoint, with its
        // own log text.
        try {
            pay = new Pay();
            pay.setCityId(App.getPrefs().getString(PrefKeys.CITY_ID_KEY, "101"));
            pay.uuid = App.getPrefs().getString("uuid", "");
            pay.payGoods = new ArrayList<PayGoods>();
            pay.randomValue = CacheUtils.generateRandomValue(context);

            payGoods = new PayGoods();
            payGoods.goodsCount = goodsCount;
            payGoods.goodsId = goodsId;
            pay.payGoods.add(payGoods);

            json = InstanceHolder.getInstance().toJson(pay);

            LogUtils.debug("客户端请求支付---宝支付wap :" + json);

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("json", json));

            HttpResult httpResult = HttpHelper.postForResult("https://api.shop.example/app/app/pay/alipayWap", 60000, nameValuePairs,null);
            if (null == httpResult) {
                return false;
            }

            resultStr = httpResult.getBody();
            LogUtils.debug("服务器返回：" + resultStr);

            if (null == resultStr) {
                return false;
            }

            result = InstanceHolder.getInstance().fromJson(resultStr, PayResult.class);
            if (null == result) {
                return false;
            }

            if (!ResultCode.SUCCESS.equals(result.getCode())) {
                if (result.getCode() != null && "900".equals(result.getCode())) {
                    throw new PayException(result);
                } else if (result.getCode() != null) {
                    throw new ServiceException(result.getCode(), result.payLimitDes);
                } else {
                    return false;
                }
            }

            return true;
        } finally {
            Sink.release(pay, payGoods, json, nameValuePairs, resultStr, result);
        }
    }

    /**
     * Builds its body with org.json's JSONObject instead of the shared serializer and takes no
     * values from the preferences or the Context.
     */
    @Override
    public boolean queryPayStatus() throws Exception {

        String json = null;
        JSONObject jsonObject = null;
        List<NameValuePair> nameValuePairs = null;
        HttpResult result = null;
        BaseEntity baseEntity = null;

        try {

            jsonObject = new JSONObject();
            jsonObject.put("payRequestId", "");
            jsonObject.put("providerType", "");

            json = jsonObject.toString();

            LogUtils.debug("请求查询支付状态：" + json);
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("json", json));

            // Posts with HttpHelper.post and no timeout argument, like getCheckStatus.
            result = HttpHelper.post("https://api.shop.example/app/app/pay/payStauts", nameValuePairs);
            // A missing result or body returns false before anything is logged or parsed.
            if (null == result || null == result.getBody()) {
                return false;
            }

            LogUtils.debug("查询支付状态返回：" + result.getBody());

            // Only the base code is read; a null entity or any code other than ResultCode.SUCCESS
            // gives false rather than an exception.
            baseEntity = InstanceHolder.getInstance().fromJson(result.getBody(), BaseEntity.class);
            if (baseEntity == null || !ResultCode.SUCCESS.equals(baseEntity.getCode())) {
                return false;
            }

            return true;
        } finally {
            // The HttpResult itself is released here, unlike the other methods, which release the
            // body string.
            Sink.release(json, jsonObject, nameValuePairs, result, baseEntity);
        }
    }

}
