/*
 * Pair of strings that Question.getOptions fills from JSON keys option and content_desc.
 */
package com.gz.lian.mode;

public class Option {

    public String option;
    public String content_desc;
}
