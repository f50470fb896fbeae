/*
 * Shows categories as a single-choice checkbox list: clicking a row records its position, passes
 * the chosen Category to the listener and redraws, so only that row's checkbox stays checked. A
 * checkedPosition of -1 means nothing is chosen.
 */
package com.gz.lian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.gz.lian.R;
import com.gz.lian.mode.Category;

import java.util.List;

public class CategoryAdapter extends CommonAdapter {
    private List<Category> mList;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private int checkedPosition=-1;
    public CategoryAdapter(Context context, List<Category> list) {
        // The caller's list is kept by reference, so changes the caller makes to it affect what is
        // shown.
        mList = list;
        mContext = context;
    }

    public Category getCheckedCategory(){
        // Returns null until a row is chosen, or after setCheckedPosition is given a negative
        // value.
        if(checkedPosition<0){
            return null;
        }
        return mList.get(checkedPosition);
    }
    public void setCheckedPosition(int position){
        checkedPosition=position;
        notifyDataSetChanged();
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(
                R.layout.item_domain_category, null);
    }

    @Override
    public int getDataCount() {
        return mList.size();
    }

    @Override
    public void bindData(final int position, View view) {
        CheckBox nameCheckBox = (CheckBox) view.findViewById(R.id.cb_name);
        nameCheckBox.setText(mList.get(position).title);
        nameCheckBox.setChecked(checkedPosition == position);
        // Clicking a row that is already checked keeps it checked; there is no toggling off.
        view.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkedPosition=position;
                if(mOnItemClickListener!=null){
                    mOnItemClickListener.onClick(mList.get(position));
                }
                notifyDataSetChanged();

            }
        });
    }

    public interface OnItemClickListener {
        public void onClick(Category category);
    }
}
