/*
 * Wraps fastjson to pull values, lists and typed objects out of JSON response text, logging
 * failures through LogUtil and returning a fallback instead of throwing. The String-based methods
 * parse the whole text with JSON.parseObject and then read one top-level node. The node-based
 * parse2Array and parse2Object read that node back as a string and parse it again into the
 * requested class. Failures give null for objects and lists, false for the checks and -1 for
 * getIntValue.
 */
package com.pribevo.app.aikf.util;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.pribevo.app.aikf.aikf.model.ResultBean;

import java.util.List;

/**
 * 类描述：json数据解析
 */
public class JsonUtil {

    /**
     * 将响应消息解析为ResultBean
     *
     * @param msg 响应消息
     * @return ResultBean 消息对象
     */
    public static ResultBean checkResult(@NonNull String msg) {
        // Maps the whole response onto ResultBean; malformed text gives null through parse2Object,
        // so callers must check the result before use.
        return JsonUtil.parse2Object(msg, ResultBean.class);
    }

    /**
     * 检测指定节点的值是否与期望值相同
     *
     * @param msg 响应消息
     * @return boolean 是否相同
     */
    public static boolean checkResult(String msg, String node, Object t) {
        boolean result = false;
        try {
            JSONObject object = JSON.parseObject(msg);
            // The node is converted to the expected value's class, so passing Integer 1 compares
            // it against the node read as an Integer; a missing node reads as null and yields
            // false.
            Object status = object.getObject(node, t.getClass());
            if (t.equals(status)) {
                result = true;
            }
        } catch (JSONException e) {
            LogUtil.e("fail to checkResult", e);
        }
        return result;
    }

    public static boolean checkResult(@NonNull JSONObject obj) {
        boolean result = false;
        try {
            // Only a resultCode of exactly 200 counts as success.
            if (200 == obj.getIntValue("resultCode")) {
                result = true;
            }
        } catch (JSONException e) {
            LogUtil.e("", e);
        }
        return result;
    }

    public static JSONArray getJSONArray(@NonNull JSONObject json, @NonNull String node) {
        JSONArray jsonArray;

        try {
            jsonArray = json.getJSONArray(node);
        } catch (JSONException e) {
            LogUtil.e("JSONArray parse fail from jsonObject", e);
            jsonArray = null;
        }

        return jsonArray;
    }

    /**
     * 从请求结果中获取数组
     *
     * @param node   数组所在节点
     * @param result 请求结果
     * @return JsonArray
     */
    public static JSONArray getJSONArray(@NonNull String result, @NonNull String node) {
        JSONArray jsonArray;
        try {
            // A malformed result string and a failing node lookup end in the same catch, so null
            // covers both cases.
            JSONObject object = JSON.parseObject(result);
            jsonArray = object.getJSONArray(node);
        } catch (JSONException e) {
            LogUtil.e("fail to get JSONArray", e);
            jsonArray = null;
        }
        return jsonArray;
    }


    /**
     * 从请求结果中获取值
     *
     * @param node   所在节点
     * @param result 请求结果
     * @return String
     */
    public static String getStringValue(@NonNull String result, @NonNull String node) {
        String value;
        try {
            JSONObject object = JSON.parseObject(result);
            value = object.getString(node);
        } catch (JSONException e) {
            LogUtil.e("fail to find" + node + " in " + result, e);
            value = null;
        }
        return value;
    }

    /**
     * 从请求结果中获取值
     *
     * @param result json
     * @param node   item
     * @return 节点指定的整数值
     */
    public static int getIntValue(@NonNull String result, @NonNull String node) {
        int value;
        try {
            JSONObject object = JSON.parseObject(result);
            // On a parse failure the method returns -1, which a caller cannot tell apart from a
            // node whose value really is -1.
            value = object.getIntValue(node);
        } catch (JSONException e) {
            LogUtil.e("fail to find " + node + " in " + result, e);
            value = -1;
        }
        return value;
    }

    /**
     * 解析JsonArray
     *
     * @param result           请求返回的字符串
     * @param node             指定的节点获取array
     * @param destinationClass 需要转换的类
     * @return List<T>
     */
    public static <T> List<T> parse2Array(@NonNull String result,
                                          @NonNull String node, @NonNull Class<T> destinationClass) {
        List<T> array;
        try {
            JSONObject object = JSON.parseObject(result);
            // The node is read back as JSON text and parsed a second time into destinationClass
            // elements; catching Exception rather than JSONException also turns type-mapping
            // errors into null.
            String arr = object.getString(node);
            array = JSON.parseArray(arr, destinationClass);
        } catch (Exception e) {
            LogUtil.e("fail to parse " + node + " to array["
                    + destinationClass.getSimpleName() + "]", e);
            array = null;
        }
        return array;
    }

    public static <T> List<T> parse2Array(@NonNull String json, @NonNull Class<T> destinationClass) {
        List<T> array;
        try {
            // Expects the text to be a top-level JSON array; any failure yields null.
            array = JSON.parseArray(json, destinationClass);
        } catch (Exception e) {
            LogUtil.e("fail to parse to array[" + destinationClass.getSimpleName() + "]", e);
            array = null;
        }
        return array;
    }

    public static <T> List<T> parse2Array(@NonNull JSONArray jsonArray, @NonNull Class<T> destinationClass) {
        List<T> array;
        try {
            // The JSONArray is serialized to a string and parsed again, so that fastjson can bind
            // each element to destinationClass.
            array = JSON.parseArray(jsonArray.toJSONString(), destinationClass);
        } catch (Exception e) {
            LogUtil.e("fail to parse to array[" + destinationClass.getSimpleName() + "]", e);
            array = null;
        }
        return array;
    }

    /**
     * 解析Object
     *
     * @param result           请求返回的字符串
     * @param node             指定的节点
     * @param destinationClass 需要转换的类
     * @param <T>              类型T
     * @return T
     */
    public static <T> T parse2Object(@NonNull String result, @NonNull String node, @NonNull Class<T> destinationClass) {
        T object;
        try {
            JSONObject obj = JSON.parseObject(result);
            // As in parse2Array, the node is taken out as a string and then bound to
            // destinationClass in a second parse.
            String objectString = obj.getString(node);
            object = JSON.parseObject(objectString, destinationClass);
        } catch (Exception e) {
            LogUtil.e("fail to parse " + node + " to " + destinationClass.getSimpleName(), e);
            object = null;
        }
        return object;
    }

    /**
     * 解析Object
     *
     * @param destinationClass 需要转换的类
     * @return T
     */
    public static <T> T parse2Object(@NonNull String result, @NonNull Class<T> destinationClass) {
        T object;
        try {
            // Binds the whole text to destinationClass; checkResult(String) uses this path for
            // ResultBean.
            object = JSON.parseObject(result, destinationClass);
        } catch (Exception e) {
            LogUtil.e("fail to parse to " + destinationClass.getSimpleName(), e);
            object = null;
        }
        return object;
    }
}
