/*
 * Response model pairing one Delegate detail with a list of DelegateDomain entries.
 */
package com.gz.lian.network.response;

import com.gz.lian.mode.Delegate;
import com.gz.lian.mode.DelegateDomain;

import java.util.List;

public class DelegateDetailResp {
    public Delegate detail;
    public List<DelegateDomain> list;
}
