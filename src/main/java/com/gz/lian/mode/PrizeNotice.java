/*
 * Reads single fields out of the JSON text held in the content string it inherits. Each getter
 * parses content afresh with org.json, so nothing is cached between calls. When content is null,
 * is not valid JSON, or lacks the key, the getter returns a default instead of throwing: an empty
 * string, 0 or false. Parse failures print a stack trace.
 */
package com.gz.lian.mode;

import org.json.JSONObject;

public class PrizeNotice extends BaseNotice {

    public String getGoodsName() {
        if (content == null) {
            return "";
        }

        try {
            JSONObject object = new JSONObject(content);
            return object.getString("goods_name");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    public long getGoodsId() {
        if (content == null) {
            return 0;
        }

        try {
            JSONObject object = new JSONObject(content);
            return object.getLong("goods_id");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public boolean isVirtual() {
        if (content == null) {
            return false;
        }

        try {
            JSONObject object = new JSONObject(content);
            // Only an is_virtual of exactly 1 counts as virtual; 0, 2 or a missing key all give
            // false.
            return object.getInt("is_virtual") == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getExchangeId() {
        if (content == null) {
            return "";
        }

        try {
            JSONObject object = new JSONObject(content);
            return object.getString("exchange_id");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
