package com.velsato.tools.common.jsonobject;

import com.alibaba.fastjson.JSONObject;
import com.velsato.tools.common.string.StringUtil;

import org.apache.log4j.Logger;

/**
 * Helpers that read typed or string parameters from a fastjson request body.
 */
public class RequestJson {
	private static Logger logger = Logger.getLogger(RequestJson.class);

	/**
	 * 获取请求参数
	 * <P>
	 * Reads the given key as Integer with default value.
	 * 
	 * @return The Integer value, defaultValue if the value is null, or NULL
	 *         if it cannot be read as Integer
	 */
	public static Integer getDefaultInteger(JSONObject requestBody,
			String key, Integer defaultValue) {
		Integer result;
		try {
			// A missing key or JSON null gives defaultValue. A value that cannot be converted, or
			// a null requestBody, throws and yields null rather than the default, so callers must
			// still handle null.
			result = requestBody.getInteger(key);
			if (null == result) {
				result = defaultValue;
			}
		} catch (Exception e) {
			logger.error("获取参数类型异常", e);
			result = null;
		}
		return result;
	}

	/**
	 * 获取请求参数
	 * <P>
	 * Reads the given key as Float with default value.
	 * 
	 * @return The Float value, defaultValue if the value is null, or NULL if
	 *         it cannot be read as Float
	 */
	public static Float getDefaultFloat(JSONObject requestBody, String key,
			Float defaultValue) {
		Float result;
		try {
			// Same rule as getDefaultInteger: a missing value gives the default, and a failed
			// conversion gives null.
			result = requestBody.getFloat(key);
			if (null == result) {
				result = defaultValue;
			}
		} catch (Exception e) {
			logger.error("获取参数类型异常", e);
			result = null;
		}
		return result;
	}

	/**
	 * 获取请求参数
	 * <P>
	 * Reads the given key as Double with default value.
	 * 
	 * @return The Double value, defaultValue if the value is null, or NULL if
	 *         it cannot be read as Double
	 */
	public static Double getDefaultDouble(JSONObject requestBody, String key,
			Double defaultValue) {
		Double result;
		try {
			// Same rule as getDefaultInteger: a missing value gives the default, and a failed
			// conversion gives null.
			result = requestBody.getDouble(key);
			if (null == result) {
				result = defaultValue;
			}
		} catch (Exception e) {
			logger.error("获取参数类型异常", e);
			result = null;
		}
		return result;
	}

	/**
	 * 获取请求参数
	 * <P>
	 * Reads the given key as Integer without throwing.
	 * 
	 * @return The Integer value, or NULL if it cannot be read as Integer
	 */
	public static Integer getIntegerNoThrow(JSONObject requestBody, String key) {
		Integer result;
		try {
			// There is no default. Both a missing key and a failed conversion return null.
			result = requestBody.getInteger(key);
		} catch (Exception e) {
			logger.error("获取参数类型异常", e);
			result = null;
		}
		return result;
	}

	/**
	 * 获取请求参数验证null
	 * <p>
	 * NULL 和 "" 视为同一意义，均作为无参数处理
	 * <p>
	 * requestBody 为NULL或paramKey为空时返回NULL
	 */
	public static String getParam4DealEmpty(JSONObject requestBody,
			String paramKey) {
		if (null == requestBody || StringUtil.isEmpty(paramKey)) {
			return null;
		} else {
			String paramValue = requestBody.getString(paramKey);
			// An empty string is treated the same as a missing key.
			return StringUtil.isEmpty(paramValue) ? null : paramValue;
		}
	}

	/**
	 * 获取请求参数
	 * <p>
	 * 拼接为供Dao层针对String类型参数的完整Like语句 非法请求参数返回NULL
	 */
	public static String getParam4SqlLike(JSONObject requestBody, String paramKey) {
		if (null == requestBody || StringUtil.isEmpty(paramKey)) {
			return null;
		} else {
			String paramValue = requestBody.getString(paramKey);
			// The value is wrapped on both sides, e.g. "abc" becomes "%abc%". An empty value gives
			// null, so callers can drop the condition.
			return StringUtil.isEmpty(paramValue) ? null : ("%" + paramValue + "%");
		}
	}
}
