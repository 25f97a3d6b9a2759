/*
 * Sends text to an HTTP translation endpoint and gathers the translated lines into a Msg. The
 * static initializer reads the app id, token and URL once from TranslateToolConfigStatic.config
 * and uses built-in defaults for any empty value. Each translate call signs the request with an
 * MD5 over the app id, text, a random salt and the token, then posts a UTF-8 form. It reads the
 * whole response body and then parses the JSON for either an error or a trans_result array.
 */
package com.velsato.tools.common.translation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velsato.tools.common.msg.Msg;
import com.velsato.tools.common.string.StringUtil;
import com.velsato.tools.resources.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;

/**
 * @description: 文本翻译
 */
public class TranslateTools {
    private final static String STR_SIGN = "sign";
    private final static String STR_SALT = "salt";
    private final static String STR_APPID = "appid";
    private final static String STR_DST = "dst";
    private final static String TRANS_RESULT = "trans_result";
    private final static String ERROR_MSG = "error_msg";
    private final static String STR_ERROR_CODE = "error_code";

    private final static String STR_TO = "to";
    private final static String STR_FROM = "from";

    private final static String STR_Q = "q";

    private final static int SALT_BOUND = 10000;

    private final static String ZH = "zh";
    private final static String AUTO = "auto";

    private final static String DEFAULT_TOKEN = "YOUR_TOKEN";
    private final static String DEFAULT_APPID = "YOUR_APP_ID";


    private final static String DEFAULT_URL = "http://api.fanyi.baidu.com/api/trans/vip/translate";

    private static Logger LOGGER = Logger.getLogger(TranslateTools.class);

    private static String APP_ID;
    private static String TOKEN;
    private static String URL;

    private static final Random RANDOM;

    static {
        // This runs when the class is first loaded, so TranslateToolConfigStatic.init must already
        // have set config. Values are read only once, so later config changes are not seen.
        APP_ID = TranslateToolConfigStatic.config.getAppId();
        TOKEN = TranslateToolConfigStatic.config.getToken();
        URL = TranslateToolConfigStatic.config.getUrl();

        if (StringUtil.isEmpty(APP_ID)) APP_ID = DEFAULT_APPID;
        if (StringUtil.isEmpty(TOKEN)) TOKEN = DEFAULT_TOKEN;
        if (StringUtil.isEmpty(URL)) URL = DEFAULT_URL;
        RANDOM = new Random();
    }

    /**
     * @param q 翻译字符串
     * @return Msg
     * @throws Exception Exception
     * @description: 文本翻译
     */
    public static Msg translate(String q) throws Exception {
        // With no languages given, the source language is detected automatically and the target is
        // zh.
        return translate(q, AUTO, ZH);

    }

    /**
     * @param q    翻译字符串
     * @param from 翻译源语言
     * @param to   翻译目标语言
     * @return Msg
     * @throws Exception Exception
     * @description: 翻译
     */
    public static Msg translate(String q, String from, String to) throws Exception {

        // The salt lies in 0 to 9999. The same value goes into both the salt parameter and the
        // signature, so the two must match.
        int salt = RANDOM.nextInt(SALT_BOUND);
        // The signature input joins the parts with no separators, in the order app id, text, salt,
        // token. For example, salt 42 hashes APP_ID + q + "42" + TOKEN.
        final String md5 = DigestUtils.md5Hex(APP_ID + q + salt + TOKEN);


        final HttpPost httpPost = new HttpPost(URL);
        final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair(STR_Q, q));
        nvps.add(new BasicNameValuePair(STR_FROM, from));
        nvps.add(new BasicNameValuePair(STR_TO, to));
        nvps.add(new BasicNameValuePair(STR_APPID, APP_ID));
        nvps.add(new BasicNameValuePair(STR_SALT, String.valueOf(salt)));
        nvps.add(new BasicNameValuePair(STR_SIGN, md5));
        // The form is encoded as UTF-8 so that non-ASCII source text reaches the endpoint intact.
        httpPost.setEntity(new UrlEncodedFormEntity(nvps, Consts.UTF_8));
        final StringBuilder result = new StringBuilder();
        // 读取完成后关闭响应和连接
        try (CloseableHttpClient httpclient = HttpClients.createDefault();
             CloseableHttpResponse response = httpclient.execute(httpPost)) {
            final HttpEntity entity = response.getEntity();
            final InputStream returnStream = entity.getContent();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(returnStream, Constants.CHARSET_UTF_8));
            String str;
            // Each body line is rejoined with a newline. Parsing happens only after the try block
            // has closed the response and the client.
            while ((str = reader.readLine()) != null) {
                result.append(str).append(Constants.STRING_NEW_LINE);
            }
        }
        final JSONObject resultJson = JSONObject.parseObject(result.toString());
        final String errorCode = resultJson.getString(STR_ERROR_CODE);

        // A top-level error_code marks failure whether or not trans_result is present.
        if (errorCode != null) {
            LOGGER.error("出错代码:" + errorCode);
            LOGGER.error("出错信息:" + resultJson.getString(ERROR_MSG));
            // On failure the Msg carries false and the server's error_msg text.
            return new Msg(false, resultJson.getString(ERROR_MSG));
        }
        final JSONArray array = (JSONArray) resultJson.get(TRANS_RESULT);
        final StringBuilder resultText = new StringBuilder();
        // A reply with neither error_code nor trans_result still counts as success, with empty
        // text.
        if (null == array) {
            return new Msg(true, Constants.STRING_NULL, resultText.toString());
        }

        // Each element's dst is appended with a trailing newline, and elements without dst are
        // skipped. For example, segments "a" and "b" give "a\nb\n".
        for (Object anArray : array) {
            JSONObject dst = (JSONObject) anArray;
            String text = dst.getString(STR_DST);
            if (text != null) {
                resultText.append(text).append(Constants.STRING_NEW_LINE);
            }
        }

        // On success the Msg carries true, an empty message and the joined translation.
        return new Msg(true, Constants.STRING_NULL, resultText.toString());
    }

}
