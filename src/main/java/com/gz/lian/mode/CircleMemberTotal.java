/*
 * Holds the counts for a circle's unrenewed, pending-review and blacklisted members.
 */
package com.gz.lian.mode;

public class CircleMemberTotal {
    public int no_renew_count;//Int	未续费人数
    public int examine_count;

    public int blacklist_count;
}
