/*
 * A guess category with an id and a name.
 */
package com.gz.lian.mode;

public class GuessCategory {
    public long id;	// :1,
    public String name;	//:""
}
