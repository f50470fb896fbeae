/*
 * Question record whose content field holds a JSON array that getOptions turns into Option objects
 * with Gson.
 */
package com.gz.lian.mode;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Question {
    public long id;
    public long game_id;
    public String title;
    public String content;
    public String right_answer;
    public String user_answer;
    public int question_num;

    /**
     * Returns null, not an empty list, when content is null or empty or is not valid JSON for a
     * list of Option, so callers must check for null.
     */
    public List<Option> getOptions() {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        try {
            Gson gson = new Gson();
            return gson.fromJson(content, new TypeToken<List<Option>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
