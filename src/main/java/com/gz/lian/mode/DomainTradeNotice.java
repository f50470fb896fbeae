/*
 * Reads sale fields from the inherited notice's JSON content string. Each getter parses content
 * anew. getDomainId and getSaleType return 0 when content is null, the JSON is invalid, or the key
 * is missing. The string getters return null in those cases. org.json's getLong and getInt also
 * accept numeric strings, so "42" yields 42.
 */
package com.gz.lian.mode;

import org.json.JSONObject;

public class DomainTradeNotice extends BaseNotice{
    /**
     * Returns null, not an empty string, when content is null or sale_id cannot be read.
     */
    public String getSaleId() {
        if (content == null){
            return null;
        }
        try {
            JSONObject object = new JSONObject(content);
            return object.getString("sale_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A 0 result cannot be told apart from a real id of 0, because every failure also returns 0.
     */
    public long getDomainId() {
        if (content == null){
            return 0;
        }
        try {
            JSONObject object = new JSONObject(content);
            return object.getLong("domain_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getSaleType() {
        if (content == null){
            return 0;
        }
        try {
            JSONObject object = new JSONObject(content);
            return object.getInt("sale_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getDomain() {
        if (content == null){
            return null;
        }
        try {
            JSONObject object = new JSONObject(content);
            return object.getString("domain");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * When content is null it is returned directly, so the result is null, as in the other string
     * getters.
     */
    public String getBlockUrl() {
        if (content == null){
            return content;
        }
        try {
            JSONObject object = new JSONObject(content);
            return object.getString("block_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
