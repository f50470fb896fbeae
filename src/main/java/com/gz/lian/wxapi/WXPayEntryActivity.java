/*
 * Each broadcast carries the errCode and the extData the pay request set, so the receiver can
 * match the reply to its order. The activity shows nothing and closes after any callback.
 */
package com.gz.lian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Receives WeChat's pay replies and passes each on to the paying screen as a WECHAT_PAY_RESPONSE broadcast. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent that is not a WeChat reply gets no callback, so the activity closes here.
        if (!WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Replies of other types close without a broadcast.
        if (resp instanceof PayResp) {
            sendBroadcast(new Intent("WECHAT_PAY_RESPONSE").putExtra("code", resp.errCode)
                    .putExtra("ext", ((PayResp) resp).extData));
        }
        finish();
    }
}
