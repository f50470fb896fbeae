/*
 * A domain owned by a user, adding owner uid, expiry and redemption times.
 */
package com.gz.lian.mode;

import com.google.gson.annotations.SerializedName;

public class MyDomain extends DomainBase {
    public long ouid;//	Int	用户uid
    @SerializedName("expire_time")
    public long expireTime;//到期时间
    @SerializedName("redemption_time")
    public long redemptionTime;
}
