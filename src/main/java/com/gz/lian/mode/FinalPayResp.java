package com.gz.lian.mode;

public class FinalPayResp {
    //剩余支付
    public float amount;//	Float 剩余加价金额
}
