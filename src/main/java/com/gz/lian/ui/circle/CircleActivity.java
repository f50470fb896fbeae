/*
 * Shows a two-page circle screen whose pages stay in step with a radio group acting as tabs.
 * bindData fills the page list and gives it to the pager adapter. bindListener then links swipes
 * to radio checks and radio checks to page changes, and opens the search screen from the search
 * view. Activity results are passed on to every hosted page.
 */
package com.gz.lian.ui.circle;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.gz.lian.BaseFragment;
import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.ViewPagerFragmentAdapter;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class CircleActivity extends BaseFragmentActivity {


    /**
     * Page order matters: index 0 is MyCircleFragment and pairs with rb_circle, index 1 is
     * DiscoverFragment and pairs with rb_discover. Both listeners and the result forwarding depend
     * on this order.
     */
    private List<BaseFragment> list = new ArrayList<>();
    private RadioGroup radioGroup;

    private ViewPager viewPager;



    @Override
    protected void findViews() {
        initTitleBar("",true);
        radioGroup = getViewById(R.id.radioGroup);
        viewPager = getViewById(R.id.viewPager);

    }

    @Override
    protected void bindData() {
        list.add(new MyCircleFragment());
        list.add(new DiscoverFragment());
        viewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), list));

    }

    @Override
    protected void bindListener() {
        // Swiping checks the matching radio button, and checking a button moves the pager, so each
        // listener triggers the other. Each call targets the state the other view already holds,
        // so the echo stops after one round.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page other than 0 maps to rb_discover, which holds only while there are
                // exactly two pages.
                if (position == 0) {
                    radioGroup.check(R.id.rb_circle);
                } else {
                    radioGroup.check(R.id.rb_discover);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_circle) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The circle search screen is started through the generated router rather than a
                // hand-built Intent.
                Router.with(CircleActivity.this).toSearchCircleActivity().start();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both pages without checking the request code, so each page must
        // ignore results it did not request.
        for (BaseFragment fragment : list) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_circle;
    }

}
