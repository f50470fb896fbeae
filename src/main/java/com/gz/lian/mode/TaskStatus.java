/*
 * Status entry holding integer type, status and num values.
 */
package com.gz.lian.mode;

public class TaskStatus {
    public int type;
    public int status;
    public int num;

}
