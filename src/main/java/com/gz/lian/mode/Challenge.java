/*
 * Holds a challenge round's timing, size, finish flag, status and cover image.
 */
package com.gz.lian.mode;

import java.io.Serializable;

public class Challenge implements Serializable {
    public long id;
    public long start_time;
    public long end_time;
    public int total;
    public int period;
    public int is_finish;
    public int status;
    public String cover;
}
