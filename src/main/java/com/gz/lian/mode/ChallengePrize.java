/*
 * Describes one challenge prize as a type code plus a string value.
 */
package com.gz.lian.mode;

public class ChallengePrize {
    //1------充值卡，2现金
    public int type;
    public String value;
}
