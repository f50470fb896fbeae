/*
 * Loads the full list of Challenge entries in a single request. Pull-to-refresh is disabled, and
 * load-more is marked finished as soon as data arrives. Tapping a row opens the challenge ready
 * screen for a result, and any returning result reloads the list without a progress dialog. The
 * title bar's right icon opens the message center, and onResume toggles its unread marker from the
 * stored notice count for the current user.
 */
package com.gz.lian.ui.wabao;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.db.impl.NoticeImpl;
import com.gz.lian.mode.Challenge;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.router.annotation.RouterAct;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class FunnyChallengeActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private Adapter mAdapter;
    /**
     * Each successful load replaces this list rather than appending to it. The adapter reads the
     * field on every call, so it picks up the new reference.
     */
    private List<Challenge> mList = new ArrayList<>();
    private ImageView iv_right;

    @Override
    protected int getContentView() {
        return R.layout.activity_funny_challenge;
    }

    @Override
    protected void findViews() {
        initTitleBar("趣味挑战",true);
        refreshLayout = getViewById(R.id.refreshLayout);
        listView = getViewById(R.id.listView);
        iv_right = getViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.ic_personalcenter_message);
        iv_right.setVisibility(View.VISIBLE);
        // Only the initial load and post-result reloads fill the list; the user cannot pull to
        // refresh.
        refreshLayout.setEnableRefresh(false);
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        listChallenge(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume, so reading messages in another screen updates the marker
        // when the user returns.
        setNewsVisiable(NoticeImpl.getUnReadCount(getUid()) > 0);
    }

    @Override
    protected void bindListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Started with request code 101 so that onActivityResult runs when that screen
                // finishes.
                Router.with(FunnyChallengeActivity.this)
                        .toChallengeReadyActivity(mList.get(position))
                        .requestCode(101)
                        .start();
            }
        });

        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.with(FunnyChallengeActivity.this)
                        .toMessageCenterActivity()
                        .start();
            }
        });
    }


    /**
     * isShowDialog only decides whether a progress dialog is shown; both callbacks call dismiss
     * either way.
     */
    private void listChallenge(boolean isShowDialog){
        if (isShowDialog)
            showProgressDialog("正在获取数据...");
        Api.listChallenge(new ResponListener<ListResponse<Challenge>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<Challenge> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    mList = response.getData().getList();
                    // The whole list arrives in one response, so load-more is switched off.
                    refreshLayout.setLoadAll(true);
                    mAdapter.notifyDataSetChanged();
                } else {
                    toast(response.getErrmsg());
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for any request or result code, without a progress dialog.
        listChallenge(false);
    }

    private class Adapter extends CommonAdapter{

        @Override
        public View getContentView(int position, View rootView, ViewGroup container) {
            return getLayoutInflater().inflate(R.layout.item_funny_challenge,null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View convertView) {
            ImageView ivCover = getViewById(convertView,R.id.imageView);
            TextView tvContent = getViewById(convertView,R.id.tv_content);
            TextView tvTime = getViewById(convertView,R.id.tv_time);

            Glide.with(FunnyChallengeActivity.this)
                    .load(mList.get(position).cover)
                    .placeholder(R.drawable.default_image)
                    .dontAnimate()
                    .into(ivCover);
            tvContent.setText("#参与答题就赚积分#");
            // Status 0 shows the start–end window on the active background; any other status shows
            // the ended label on the ended background.
            if (mList.get(position).status == 0){
                tvTime.setText("参与时间："+ Utils.timeFormat(mList.get(position).start_time,"yyyy-MM-dd HH:mm")+" - "
                        + Utils.timeFormat(mList.get(position).end_time,"yyyy-MM-dd HH:mm"));
                tvTime.setBackgroundResource(R.drawable.shape_diamond_store_item_state_bg);
            }else {
                tvTime.setText("已结束");
                tvTime.setBackgroundResource(R.drawable.shape_diamond_store_item_state_end_bg);
            }

        }
    }
}
