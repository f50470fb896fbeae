/*
 * Lists the current user's notices from the local store (NoticeImpl), loading 20 at a time with
 * the id of the last loaded notice as the cursor for the next query. After the first page is
 * loaded, all of the user's notices are marked read. Pull-down refresh is disabled, so more
 * notices come from load-more. Tapping a notice that carries an android_config starts the activity
 * named by its page string, passing each config param as an extra.
 */
package com.gz.lian.ui.user;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.db.impl.NoticeImpl;
import com.gz.lian.mode.BaseNotice;
import com.gz.lian.ui.widget.RefreshLayout;
import com.gz.lian.utils.Utils;
import com.gz.router.annotation.RouterAct;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class MessageCenterActivity extends BaseActivity {
    private ListView listView;
    private RefreshLayout refreshLayout;
    private Adapter mAdapter;
    /**
     * Replaced wholesale in bindData. The adapter reads this field on each call, so it sees the
     * replacement.
     */
    private List<BaseNotice> mList = new ArrayList<>();

    @Override
    protected void findViews() {
        initTitleBar("我的消息", true);
        listView = getViewById(R.id.listView);
        refreshLayout = getViewById(R.id.refreshLayout);
        // Only load-more remains active, although the onRefresh handler is still wired to append.
        refreshLayout.setEnableRefresh(false);
    }

    @Override
    protected void bindData() {
        // A cursor of 0L asks for the first page, as the empty-list case in onRefresh also does.
        mList = NoticeImpl.queryNotices(0L,getUid());
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        // A first page with fewer than 20 notices means there is nothing more to load.
        if (mList.size()<20){
            refreshLayout.setLoadAll(true);
        }
        // Marks every notice of the user read once they have been shown.
        NoticeImpl.readAll(getUid());

    }

    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Uses the last held notice's id as the cursor, or 0L when nothing is held, and
                // appends the result.
                List<BaseNotice> list = NoticeImpl.queryNotices(mList.size() == 0?0L:mList.get(mList.size()-1).id,getUid());
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                MessageCenterActivity.this.refreshLayout.finishRefreshing();

                if (list.size()<20){
                    MessageCenterActivity.this.refreshLayout.setLoadAll(true);
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Continues from the id of the last held notice. A result shorter than 20 below
                // marks the end.
                List<BaseNotice> list = NoticeImpl.queryNotices(mList.get(mList.size()-1).id,getUid());
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                MessageCenterActivity.this.refreshLayout.finishLoadmore();

                if (list.size()<20){
                    MessageCenterActivity.this.refreshLayout.setLoadAll(true);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Notices without an android_config open nothing.
                if (mList.get(position).getNoticeContent().android_config == null){
                    return;
                }

                // The target activity is resolved by class name at runtime. Any failure, such as
                // an unknown class name, is caught and printed, so the tap just does nothing.
                try {
                    Intent intent = new Intent();
                    intent.setClass(MessageCenterActivity.this,Class.forName(mList.get(position).getNoticeContent().android_config.page));
                    for (BaseNotice.Param param:mList.get(position).getNoticeContent().android_config.param){
                        // Each param becomes an extra keyed by its name.
                        intent.putExtra(param.name,param.value);
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private class Adapter extends CommonAdapter{

        @Override
        public View getContentView(final int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_message, null);
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View view) {
            TextView tv_msg_title = getViewById(view,R.id.tv_msg_title);
            TextView tv_msg_time = getViewById(view,R.id.tv_msg_time);
            TextView tv_content = getViewById(view,R.id.tv_content);
            TextView tv_detail = getViewById(view,R.id.tv_detail);
            View v_space = getViewById(view,R.id.v_space);
            View v_line = getViewById(view,R.id.v_line);

            // Adds bottom spacing only under the last row.
            v_space.setVisibility(position == mList.size()-1?View.VISIBLE:View.GONE);
            tv_msg_time.setText(Utils.timeFormat(mList.get(position).create_time,"yy/MM/dd"));

            // A notice with no content shows a generic unsupported-type message and no detail
            // link.
            if (mList.get(position).getNoticeContent().content != null) {
                tv_msg_title.setText(mList.get(position).getNoticeContent().title);
                tv_content.setText(Html.fromHtml(mList.get(position).getNoticeContent().content));
                tv_detail.setVisibility(mList.get(position).getNoticeContent().android_config == null ? View.GONE : View.VISIBLE);
                // The divider follows the detail link, so both show only when the notice is
                // tappable.
                v_line.setVisibility(tv_detail.getVisibility());
            } else {
                tv_msg_title.setText("其他消息");
                tv_content.setText("不支持的消息类型");
                tv_detail.setVisibility(View.GONE);
                v_line.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_message_center;
    }
}
