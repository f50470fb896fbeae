/*
 * Runs the password-recovery flow as fragments in one container of the login layout. The first
 * step is pushed in bindData, onBackPressed unwinds the back stack one entry at a time, and
 * activity results are handed down to every attached fragment.
 */
package com.gz.lian.ui.user.login;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.R;
import com.gz.router.annotation.RouterAct;

import java.util.List;

/**
 * Forgotten login password: hosts FindPswStepOneFragment, which moves on to step two itself.
 */
@RouterAct
public class FindPasswordActivity extends BaseFragmentActivity {

    private FragmentManager fragmentManager = getSupportFragmentManager();

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void bindData() {
        FindPswStepOneFragment fragment = new FindPswStepOneFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, fragment);
        // Putting the first step on the back stack too makes the count 1 while it shows, which
        // onBackPressed relies on.
        transaction.addToBackStack("FindPswStepOneFragment");
        transaction.commit();
    }

    @Override
    protected void bindListener() {

    }

    @Override
    public void onBackPressed() {
        // With two entries, step two showing, back pops to step one; with one left it finishes
        // instead of popping to an empty container.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The step fragments pick the nation code through the activity, so its result is passed on.
        List<Fragment> list = fragmentManager.getFragments();
        for (Fragment fragment : list) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
