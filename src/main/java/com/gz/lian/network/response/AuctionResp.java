/*
 * Response model whose only field is the integer error_code from the server reply.
 */
package com.gz.lian.network.response;

public class AuctionResp {
    public int error_code;
}
