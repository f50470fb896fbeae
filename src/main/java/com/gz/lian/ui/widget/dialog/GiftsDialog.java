/*
 * Shows a list of GiftPrize entries in a cover-flow carousel inside a dialog, with a row of
 * radio-button dots below it that follows the selected card. init inflates the layout, sizes the
 * window to full width, attaches the inner Adapter and builds one dot per list entry. The
 * carousel's selection callback then checks the dot whose id equals the selected position. Adapter
 * and ViewHolder read the same mList the caller passed in, while the number of dots is fixed at
 * construction from its size.
 */
package com.gz.lian.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gz.lian.R;
import com.gz.lian.mode.GiftPrize;
import com.gz.lian.utils.Utils;

import java.util.List;

import recycler.coverflow.CoverFlowLayoutManger;
import recycler.coverflow.RecyclerCoverFlow;

public class GiftsDialog {
    private Dialog mDialog;
    private Context mContext;
    private List<GiftPrize> mList;
    private RadioGroup rg_dot;

    public GiftsDialog(Context mContext, List<GiftPrize> list) {
        this.mContext = mContext;
        mList = list;
        init();
    }

    private void init() {
        mDialog = new Dialog(mContext, R.style.Dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_gifts, null);
        rg_dot = (RadioGroup) view.findViewById(R.id.rg_dot);

        mDialog.setContentView(view);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        RecyclerCoverFlow mRecyclerCoverFlow = (RecyclerCoverFlow) view.findViewById(R.id.recyclerCoverFlow);
        Adapter mAdapter = new Adapter();
        mRecyclerCoverFlow.setAdapter(mAdapter);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mRecyclerCoverFlow.setOnItemSelectedListener(new CoverFlowLayoutManger.OnSelected() {
            @Override
            public void onItemSelected(int position) {
                // This works because initDot gives each dot an id equal to its index, so selecting
                // card 2 checks the dot with id 2.
                rg_dot.check(position);
            }
        });

        initDot(mList.size());
    }

    private void initDot(int size) {
        // Clearing first means a repeat call does not add a second set of dots.
        rg_dot.removeAllViews();
        for (int i = 0; i < size; i++) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.item_banner_dot, null);
            radioButton.setId(i);

            rg_dot.addView(radioButton);
            // The layout params are read after addView, because the dot is inflated with no parent
            // and gets RadioGroup layout params only when it is added. Each dot then gets a 5 dp
            // left margin, converted to pixels.
            RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) radioButton.getLayoutParams();
            params.leftMargin = Utils.dp2px(mContext, 5.0f);
            radioButton.setLayoutParams(params);
        }
        // Selects the dot with id 0 as the starting state. With an empty list no dots are added at
        // all.
        rg_dot.check(0);
    }

    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_gifts, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks up the item views on every bind and loads the prize's sample image with Glide,
         * without animation. The titles are then filled by the prize's type code: "05" and "06"
         * show the description line under the title, with "06" using a fixed title instead of the
         * name, while "04", "01" and "07" show the name and hide the description line. type must
         * not be null, since equals is called on it.
         */
        public void bindData(int position) {
            TextView tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            TextView tv_small_title = (TextView) itemView.findViewById(R.id.tv_small_title);
            TextView tv_tips = (TextView) itemView.findViewById(R.id.tv_tips);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            Glide.with(mContext)
                    .load(mList.get(position).sample)
                    .dontAnimate()
                    .into(imageView);
            if (mList.get(position).type.equals("05")) {
                tv_title.setText(mList.get(position).name);
                tv_small_title.setText(mList.get(position).desc);
                tv_small_title.setVisibility(View.VISIBLE);

            }

            if (mList.get(position).type.equals("06")) {
                tv_title.setText("域名");
                tv_small_title.setText(mList.get(position).desc);
                tv_small_title.setVisibility(View.VISIBLE);
            }

            if (mList.get(position).type.equals("04")) {
                tv_title.setText(mList.get(position).name);
                tv_small_title.setVisibility(View.GONE);
            }

            if (mList.get(position).type.equals("01")) {
                tv_title.setText(mList.get(position).name);
                tv_small_title.setVisibility(View.GONE);
            }

            if (mList.get(position).type.equals("07")) {
                tv_title.setText(mList.get(position).name);
                tv_small_title.setVisibility(View.GONE);
            }

        }
    }
}
