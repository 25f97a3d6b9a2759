/*
 * Checks RequestJson's typed readers on a fastjson JSONObject, and PagedUtil's offset formula.
 * Defaults apply only to missing keys; a present value of the wrong type gives null, not the
 * default.
 */
package com.velsato.tools.common.jsonobject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.velsato.tools.common.pagination.PagedUtil;

import org.junit.jupiter.api.Test;

class RequestJsonTest {

    @Test
    void readsTypedParamsWithDefaultsAndNullForWrongType() {
        // bad holds text, so every numeric reader fails on it, and e is an empty string.
        JSONObject body = JSONObject.parseObject("{\"n\":3,\"f\":1.5,\"d\":2.25,\"bad\":\"abc\",\"s\":\"key\",\"e\":\"\"}");
        assertEquals(Integer.valueOf(3), RequestJson.getDefaultInteger(body, "n", 9));
        assertEquals(Integer.valueOf(9), RequestJson.getDefaultInteger(body, "missing", 9));
        // A present but unparsable value gives null, which sets it apart from a missing key, which
        // gets the default 9.
        assertNull(RequestJson.getDefaultInteger(body, "bad", 9));
        assertEquals(Float.valueOf(1.5f), RequestJson.getDefaultFloat(body, "f", 0f));
        assertEquals(Float.valueOf(7f), RequestJson.getDefaultFloat(body, "missing", 7f));
        assertNull(RequestJson.getDefaultFloat(body, "bad", 0f));
        assertEquals(Double.valueOf(2.25), RequestJson.getDefaultDouble(body, "d", 0d));
        assertEquals(Double.valueOf(8d), RequestJson.getDefaultDouble(body, "missing", 8d));
        assertNull(RequestJson.getDefaultDouble(body, "bad", 0d));
        // Unlike the default readers, this one returns null both for a missing key and for text.
        assertEquals(Integer.valueOf(3), RequestJson.getIntegerNoThrow(body, "n"));
        assertNull(RequestJson.getIntegerNoThrow(body, "bad"));
        assertNull(RequestJson.getIntegerNoThrow(body, "missing"));
    }

    @Test
    void emptyCountsAsMissingAndLikeWrapsValue() {
        JSONObject body = JSONObject.parseObject("{\"s\":\"key\",\"e\":\"\"}");
        assertEquals("key", RequestJson.getParam4DealEmpty(body, "s"));
        // An empty string counts as absent.
        assertNull(RequestJson.getParam4DealEmpty(body, "e"));
        assertNull(RequestJson.getParam4DealEmpty(body, "missing"));
        // A null body or an empty key returns null rather than throwing.
        assertNull(RequestJson.getParam4DealEmpty(null, "s"));
        assertNull(RequestJson.getParam4DealEmpty(body, ""));
        // Wraps the value in percent signs for a SQL LIKE match; an empty or missing value still
        // gives null.
        assertEquals("%key%", RequestJson.getParam4SqlLike(body, "s"));
        assertNull(RequestJson.getParam4SqlLike(body, "e"));
        assertNull(RequestJson.getParam4SqlLike(null, "s"));
    }

    @Test
    void pageStartIndex() {
        // The start index is (page - 1) * size, so page 1 of 10 gives 0 and page 3 of 20 gives 40.
        assertEquals(0, PagedUtil.getStartIndex(1, 10));
        assertEquals(40, PagedUtil.getStartIndex(3, 20));
    }
}
