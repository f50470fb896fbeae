/*
 * Shows one top-ten ranking, with the rank type chosen through fragment arguments. `newInstance`
 * stores the type, `onCreate` reads it back, and `bindData` builds the adapter with it and starts
 * the request. On success the response's list replaces `mList`, which the inner adapter reads by
 * index. Rows 0–2 get medal images instead of rank numbers, and the first row uses its own layout.
 */
package com.gz.lian.ui.wabao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.TopTenRankItem;
import com.gz.lian.network.Api;
import com.gz.lian.ui.widget.RoundedImageView;
import com.gz.lian.utils.Utils;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;

import java.util.ArrayList;
import java.util.List;

public class RankListFragment extends BaseFragment {


    private ListView mListView;
    private LinearLayout ll_list_none;
    private List<TopTenRankItem> mList = new ArrayList<>();
    private Adapter mAdapter;
    private int mRankType;//0 为链钻排行 1为元力排行

    @Override
    protected void findViews() {
        mListView = getViewById(R.id.listView);
        ll_list_none = getViewById(R.id.ll_list_none);
    }

    /**
     * Creating the fragment through this factory puts the type into the arguments. `onCreate`
     * relies on those arguments being present.
     */
    public static RankListFragment newInstance(int type) {
        RankListFragment fragment = new RankListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in `onCreate`, before `bindData` uses it for the adapter and for the request
        // parameter.
        mRankType = getArguments().getInt("type");
    }

    @Override
    protected void bindData() {
        mAdapter = new Adapter(mRankType);
        mListView.setAdapter(mAdapter);
        getTopTenRankList();
    }


    private void getTopTenRankList() {
        Api.topTenRnakList(new ResponListener<ListResponse<TopTenRankItem>>() {
            @Override
            public void onResponse(ListResponse<TopTenRankItem> response) {
                if (response.isResult()) {
                    // The empty view is decided from this response's size: zero rows shows it, and
                    // any rows hide it.
                    ll_list_none.setVisibility(response.getData().getList().size() > 0 ? View.GONE : View.VISIBLE);
                    // The field is pointed at the response's list rather than filled from it.
                    // Because the adapter reads `mList` through the fragment, the notify that
                    // follows picks up the new list.
                    mList = response.getData().getList();
                    mAdapter.notifyDataSetChanged();
                } else {
                    toast(response.getErrmsg());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the old list stays as it was.
                connectError();
            }
        }, mRankType);
    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_rank_list;
    }


    private class Adapter extends CommonAdapter {


        /**
         * Rank type, fixed at construction. Type 1 shows power, and any other value shows the
         * diamond amount with the matching icon.
         */
        private int mType;


        public Adapter(int type) {
            this.mType = type;
        }

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            // The first row is inflated from a separate layout. Its view type is 0, as returned by
            // `getItemViewType`.
            if (getItemViewType(position) == 0) {
                return LayoutInflater.from(getActivity()).inflate(R.layout.item_rank_list_first, null);
            } else {
                return LayoutInflater.from(getActivity()).inflate(R.layout.item_rank_list, null);
            }
        }

        @Override
        public int getDataCount() {
            return mList.size();
        }

        @Override
        public void bindData(int position, View convertView) {
            ImageView iv_rank_icon = getViewById(convertView, R.id.iv_rank_icon);
            TextView tv_rank = getViewById(convertView, R.id.tv_rank);
            TextView tv_name = getViewById(convertView, R.id.tv_name);
            TextView tv_rank_count = getViewById(convertView, R.id.tv_rank_count);
            RoundedImageView iv_avatar = getViewById(convertView, R.id.iv_avatar);
            ImageView iv_type_icon = getViewById(convertView, R.id.iv_type_icon);
            iv_type_icon.setImageResource(mType == 0 ? R.drawable.lianzuanshangcheng_lianzuan : R.drawable.lianzuanshangcheng_yuanli);
            // These defaults are reset on every bind, so rows from index 3 onward show the number
            // text. Rows 0–2 then swap it for their medal image.
            tv_rank.setVisibility(View.VISIBLE);
            iv_rank_icon.setVisibility(View.GONE);
            if (position == 0) {
                tv_rank.setVisibility(View.GONE);
                iv_rank_icon.setVisibility(View.VISIBLE);
                iv_rank_icon.setImageResource(R.drawable.quweitiaozhan_datijieshu_paiming1);
            }
            if (position == 1) {
                tv_rank.setVisibility(View.GONE);
                iv_rank_icon.setVisibility(View.VISIBLE);
                iv_rank_icon.setImageResource(R.drawable.quweitiaozhan_datijieshu_paiming2);
            }
            if (position == 2) {
                tv_rank.setVisibility(View.GONE);
                iv_rank_icon.setVisibility(View.VISIBLE);
                iv_rank_icon.setImageResource(R.drawable.quweitiaozhan_datijieshu_paiming3);
            }
            // The number is set even when hidden. For example, position 3 shows "4".
            tv_rank.setText(String.valueOf(position + 1));
            tv_name.setText(mList.get(position).nickname);
            if (mType == 1) {
                tv_rank_count.setText(String.valueOf(mList.get(position).power));
            } else {
                // The diamond value is formatted with the pattern passed here, while power is
                // shown as a plain number.
                tv_rank_count.setText(Utils.decimalFormat(mList.get(position).diamond, "0.#####"));
            }
            Glide.with(getActivity())
                    .load(mList.get(position).avatar)
                    .placeholder(R.drawable.default_avatar)
                    .dontAnimate()
                    .into(iv_avatar);

        }

        @Override
        public int getItemViewType(int position) {
            // Two view types (position 0 versus all others), matching the count of 2 below, so the
            // list can keep the two row layouts apart.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }
}
