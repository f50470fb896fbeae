/*
 * Hosts the registration flow, starting with the phone step fragment in fragment_container.
 * Leaving through either back path removes the stored login uid and token and clears the Volley
 * token before finishing. This discards the session that the phone step saved.
 */
package com.gz.lian.ui.user.register;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.toolbox.VolleyCookieManager;
import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.R;
import com.gz.lian.utils.LocalDataUtil;
import com.gz.router.annotation.RouterAct;

import java.util.List;

@RouterAct
public class RegisterActivity extends BaseFragmentActivity{

    @Override
    protected int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected void findViews() {
        RegisterStepOneFragment f = new RegisterStepOneFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, f);
        ft.addToBackStack("RegisterStepOneFragment");
        ft.commit();
        ft.show(f);
    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens started with getActivity() arrive here, so they are passed on to
        // each fragment, skipping null entries. The phone step picks out request 101 from the
        // nation-code picker.
        List<Fragment> list = getSupportFragmentManager().getFragments();
        for(Fragment f : list){
            if(f != null)
                f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        logout();
        finish();
    }

    @Override
    protected void onBack() {
        logout();
        finish();
    }

    private void logout(){
        LocalDataUtil.removeData(getApplicationContext(), "logined_uid");
        LocalDataUtil.removeData(getApplicationContext(), "logined_token");
        VolleyCookieManager.getInstance().setToken(null);
    }

}
