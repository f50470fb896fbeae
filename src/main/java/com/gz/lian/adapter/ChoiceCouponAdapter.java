/*
 * Lists coupons for single selection, drawing each with one of three layouts picked by its type
 * field (1, 2 or 3). bindData fills the type-specific fields and then the shared checkbox, whose
 * row click toggles the selected index, reports it to OnSelectChangeListener and redraws the list.
 * getSelectCoupon turns that index into a Coupon for the caller.
 */
package com.gz.lian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gz.lian.R;
import com.gz.lian.mode.Coupon;
import com.gz.lian.ui.widget.MoneyView;

import java.util.ArrayList;
import java.util.List;

public class ChoiceCouponAdapter extends CommonAdapter {
    private List<Coupon> mList = new ArrayList<>();
    private Context mContext;
    private OnSelectChangeListener mOnSelectChangeListener;
    private int selectPosition=-1;
    public ChoiceCouponAdapter(Context context) {
        mContext = context;
    }

    /**
     * selectPosition is not reset here, so an index chosen in the old list stays set;
     * getSelectCoupon checks it against the new size.
     */
    public void setList(List<Coupon> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public List<Coupon> getList() {
        return mList;
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A type outside 1 to 3 matches none of these layouts, so the method returns convertView,
        // which CommonAdapter passes in only as null.
        if (getItemViewType(position) == 0) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_coupon_choice_mj, null);
        }
        if (getItemViewType(position) == 1) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_coupon_choice_zk, null);
        }
        if (getItemViewType(position) == 2) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_coupon_choice_djq, null);
        }

        return view;
    }

    @Override
    public int getDataCount() {
        return mList.size();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // Types 1, 2 and 3 become view types 0, 1 and 2, matching getViewTypeCount, so the
        // ListView recycles rows only between coupons of the same type.
        return mList.get(position).type - 1;
    }

    @Override
    public void bindData(int position, View view) {
        if (mList.get(position).type == 1) {
            bindMjData(position, view);
        }
        if (mList.get(position).type == 2) {
            bindZkData(position, view);
        }
        if (mList.get(position).type == 3) {
            bindDjqData(position, view);
        }
        // Runs for every type, after the type-specific binding.
        bindExtData(position, view);

    }

    /**
     * 绑定满减数据
     *
     * @param position
     * @param view
     */
    private void bindMjData(int position, View view) {
        TextView amountTextView = (TextView) view.findViewById(R.id.tv_amount);
        TextView scrTextView = (TextView) view.findViewById(R.id.tv_range);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_unit);
        TextView descTextView = (TextView) view.findViewById(R.id.tv_desc);
        String unit = "";
        // Reads only the first scene code: 0 to 4 or 9 show the first icon with unit "链点", any
        // other code the second icon with "元"; scene must have at least one element.
        if (mList.get(position).scene[0] == 0 || mList.get(position).scene[0] == 1 || mList.get(position).scene[0] ==2 || mList.get(position).scene[0] == 3||mList.get(position).scene[0] ==4||mList.get(position).scene[0] ==9 ) {
            imageView.setImageResource(R.drawable.kabao_icon_liandian);
            unit = "链点";
        } else {
            imageView.setImageResource(R.drawable.kabao_icon_renminbi);
            unit = "元";
        }
        amountTextView.setText(mList.get(position).rule.solution.value);
        scrTextView.setText(buildRangeString(mList.get(position).scene));
        // Example: a max of "100" with unit "元" gives "满100元可用".
        descTextView.setText(String.format("满%s%s可用", mList.get(position).rule.solution.max,unit));
    }

    /**
     * 绑定折扣数据
     *
     * @param position
     * @param view
     */
    private void bindZkData(int position, View view) {
        MoneyView amountTextView = (MoneyView) view.findViewById(R.id.tv_amount);
        TextView scrTextView = (TextView) view.findViewById(R.id.tv_range);
        amountTextView.setMoneyText(mList.get(position).rule.solution.value);
        scrTextView.setText(buildRangeString(mList.get(position).scene));
    }

    /**
     * 绑定单价券数据
     *
     * @param position
     * @param view
     */
    private void bindDjqData(int position, View view) {
        TextView amountTextView = (TextView) view.findViewById(R.id.tv_amount);
        TextView scrTextView = (TextView) view.findViewById(R.id.tv_range);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_unit);

        // Same icon rule as bindMjData, but this type shows no unit text.
        if (mList.get(position).scene[0] == 0 || mList.get(position).scene[0] ==1 || mList.get(position).scene[0] == 2 || mList.get(position).scene[0] == 3||mList.get(position).scene[0] ==4||mList.get(position).scene[0] ==9) {
            imageView.setImageResource(R.drawable.kabao_icon_liandian);
        } else {
           imageView.setImageResource(R.drawable.kabao_icon_renminbi);
        }
        amountTextView.setText(mList.get(position).rule.solution.value);
        scrTextView.setText(buildRangeString(mList.get(position).scene));
    }

    private void bindExtData(final int position, View view) {
        // The checkbox only mirrors selectPosition; clicks are handled on the whole row.
        final  CheckBox checkBox=(CheckBox)view.findViewById(R.id.checkBox);
        checkBox.setChecked(selectPosition==position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the selected row clears the selection and the listener receives -1;
                // clicking another row moves the selection there.
                if(selectPosition==position){
                    selectPosition=-1;
                }else {
                    selectPosition=position;
                }
                if(mOnSelectChangeListener!=null){
                    mOnSelectChangeListener.onSelect(selectPosition);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Joins a label for each scene code with "、", adds "等" when there is more than one code, and
     * always ends with "专享". Example: {1, 2} gives "域名注册、域名续费等专享", and an empty array gives just
     * "专享".
     */
    private String buildRangeString(int[] scene) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < scene.length; i++) {
            if (i != 0) {
                builder.append("、");
            }
            switch (scene[i]) {
                case -1:
                    builder.append("圈子");
                    break;
                case 0:
                    builder.append("域名");
                    break;
                case 1:
                    builder.append("域名注册");
                    break;
                case 2:
                    builder.append("域名续费");
                    break;
                case 3:
                    builder.append("一口价购买");
                    break;
                case 4:
                    builder.append("域名赎回");
                    break;
                case 5:
                    builder.append("加入圈子");
                    break;
                case 6:
                    builder.append("圈子续费");
                    break;
                case 7:
                    builder.append("查看主题内容");
                    break;
                case 8:
                    builder.append("查看图片内容");
                    break;
                case 9:
                    builder.append("竞价购买");
                    break;
                // An unknown code adds no label but still gets a separator, so {10, 1} gives
                // "、域名注册等专享".
                default:
                    break;
            }


        }
        if (scene.length > 1) {
            builder.append("等");
        }
        builder.append("专享");
        return builder.toString();
    }

    public void setSelectPosition(int position){

    }
    public Coupon getSelectCoupon(){
        // Returns null when nothing is selected or the selection is past the end of the list.
        if(selectPosition< 0||selectPosition>=mList.size()){
            return  null;
        }
        return  mList.get(selectPosition);
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        mOnSelectChangeListener = listener;
    }

    public interface OnSelectChangeListener {
        public void onSelect(int position);
    }
}
