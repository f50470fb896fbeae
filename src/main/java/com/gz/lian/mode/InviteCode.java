/*
 * An invite code with its total and left counts.
 */
package com.gz.lian.mode;

public class InviteCode {
    public String code;
    public int total;
    public int left;
}
