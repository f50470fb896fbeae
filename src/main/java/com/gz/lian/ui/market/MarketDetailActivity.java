/*
 * Hosts a market detail screen for one category as four swipeable pages, one per time range, kept
 * in step with a row of radio buttons. The category comes in through the router and feeds both the
 * title lookup and each page. The sale and delegate-buy buttons lead to their screens only for a
 * logged-in user whose real-name status is 1. A logged-out user is sent to login instead, and any
 * other status opens one of two dialogs.
 */
package com.gz.lian.ui.market;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.ViewPagerFragmentAdapter;
import com.gz.lian.db.impl.CategoryImpl;
import com.gz.lian.ui.user.login.LoginActivity;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class MarketDetailActivity extends BaseFragmentActivity {
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    /**
     * Filled by the router under the key "category"; stays 0 when no value is passed.
     */
    @RouterValue(key = "category")
    private int category = 0;

    /**
     * Pages are built with interval 0 to 3 in list order, and that order must match the
     * radio-button mapping in bindListener, where position 0 is rb_24h and position 3 is rb_year.
     */
    @Override
    protected void findViews() {
        initTitleBar(CategoryImpl.getNameByCid(category), true);
        viewPager = getViewById(R.id.viewPager);
        radioGroup = getViewById(R.id.radioGroup);
        List<Fragment> list = new ArrayList<>();
        MarketDetailItemFragment fragment_1 = MarketDetailItemFragment.newInstance(category, 0);
        MarketDetailItemFragment fragment_2 = MarketDetailItemFragment.newInstance(category, 1);
        MarketDetailItemFragment fragment_3 = MarketDetailItemFragment.newInstance(category, 2);
        MarketDetailItemFragment fragment_4 = MarketDetailItemFragment.newInstance(category, 3);
        list.add(fragment_1);
        list.add(fragment_2);
        list.add(fragment_3);
        list.add(fragment_4);
        viewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), list));
        // A limit equal to the page count keeps all four pages attached when they leave view, so
        // their charts and lists are not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(list.size());
    }

    @Override
    protected void bindListener() {
        // Both trade buttons share the same gate. For example, a logged-in user with
        // realNameStatus 0 gets the audit dialog, status 2 gets the real-name dialog, and status 1
        // reaches the sale screen.
        findViewById(R.id.tv_sale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogined()) {
                    if (getLogindUser().realNameStatus == 0) {
                        showAuditDialog();
                    } else if (getLogindUser().realNameStatus != 1) {
                        showRealNameDialog();
                    } else {
                        Router.with(MarketDetailActivity.this).toSaleDomainActivity().start();
                    }
                } else {
                    // Opens login with the market tab constant, so login knows which tab the user
                    // came from.
                    Router.with(MarketDetailActivity.this).toLoginActivity(LoginActivity.TAB_MARKET).start();
                }
            }
        });

        findViewById(R.id.tv_delegate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogined()) {
                    if (getLogindUser().realNameStatus == 0) {
                        showAuditDialog();
                    } else if (getLogindUser().realNameStatus != 1) {
                        showRealNameDialog();
                    } else {
                        Router.with(MarketDetailActivity.this).toDelegateBuyActivity().start();
                    }
                } else {
                    Router.with(MarketDetailActivity.this).toLoginActivity(LoginActivity.TAB_MARKET).start();
                }
            }
        });

        // Swiping to a page checks its radio button, so the radio row always shows the current
        // page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        radioGroup.check(R.id.rb_24h);
                        break;
                    case 1:
                        radioGroup.check(R.id.rb_week);
                        break;
                    case 2:
                        radioGroup.check(R.id.rb_month);
                        break;
                    case 3:
                        radioGroup.check(R.id.rb_year);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // The reverse direction: checking a button jumps straight to its page without smooth
        // scrolling. Both listeners map the same four indices, so a change from either side lands
        // on its match.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_24h:
                        viewPager.setCurrentItem(0, false);
                        break;
                    case R.id.rb_week:
                        viewPager.setCurrentItem(1, false);
                        break;
                    case R.id.rb_month:
                        viewPager.setCurrentItem(2, false);
                        break;
                    case R.id.rb_year:
                        viewPager.setCurrentItem(3, false);
                        break;
                }
            }
        });
    }

    /**
     * An information-only dialog with one button and no click listener; it just tells the user the
     * check is still under review.
     */
    private void showAuditDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("您的实名认证正在审核\n审核通过后才可进行交易");
        dialog.setPositiveButton("确定");
        dialog.show();
    }

    /**
     * Offers a cancel button and a go-verify button. Only the positive button acts, routing to the
     * real-name screen. The negative handler is empty, so cancelling does nothing beyond what the
     * dialog does by itself.
     */
    private void showRealNameDialog() {
        CommonMessageDialog dialog = new CommonMessageDialog(this);
        dialog.setMessage("为了您的账户安全,\n请先进行实名认证！");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("去实名认证");
        dialog.show();
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                Router.with(MarketDetailActivity.this).toRealNameActivity().start();
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
    }


    /**
     * All setup happens in findViews and bindListener, so there is nothing left to bind here.
     */
    @Override
    protected void bindData() {

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_market_detail;
    }
}
