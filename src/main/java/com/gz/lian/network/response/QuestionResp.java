/*
 * Response model with the integer fields is_right and total plus one Question object.
 */
package com.gz.lian.network.response;

import com.gz.lian.mode.Question;

public class QuestionResp {
    public int is_right, total;
    public Question question;
}
