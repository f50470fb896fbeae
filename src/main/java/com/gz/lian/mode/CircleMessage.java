/*
 * Extracts circle fields from the inherited notice's JSON content string. Each getter parses
 * content anew and returns the named key's string value. It returns an empty string when content
 * is null, is not valid JSON, or lacks the key. For example, content {"domain":"abc"} gives "abc"
 * from getDomain and "" from getCircleName.
 */
package com.gz.lian.mode;

import org.json.JSONObject;

public class CircleMessage extends BaseNotice {
    public String getDomain() {
        if (content == null) {
            return "";
        }
        try {
            JSONObject object = new JSONObject(content);
            return object.getString("domain");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getCircleName() {
        if (content == null) {
            return "";
        }
        try {
            JSONObject object = new JSONObject(content);
            return object.getString("circle_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public String getCircleID() {
        if (content == null) {
            return "";
        }
        try {
            JSONObject object = new JSONObject(content);
            return object.getString("circle_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
