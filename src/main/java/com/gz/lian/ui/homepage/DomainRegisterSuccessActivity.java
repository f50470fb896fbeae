/*
 * Shown after a successful paid registration: the my-domains link opens MyDomainsActivity, and the
 * close icon passes MainActivity's class name to sendExitBroadcast.
 */
package com.gz.lian.ui.homepage;

import android.view.View;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.ui.MainActivity;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;

@RouterAct
public class DomainRegisterSuccessActivity extends BaseActivity{

	@Override
	protected void bindListener() {
		findViewById(R.id.tv_mydomains).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Router.with(DomainRegisterSuccessActivity.this).toMyDomainsActivity().start();
			}
		});
		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This listener does not call finish() itself; closing is left to
				// sendExitBroadcast with the given class name.
				sendExitBroadcast(MainActivity.class.getName());
			}
		});
	}

	@Override
	protected void bindData() {
		
	}

	@Override
	protected void findViews() {
		
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_domain_register_success;
	}

}
