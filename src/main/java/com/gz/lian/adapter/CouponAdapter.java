/*
 * Shows a list of coupons, each drawn with one of three layouts picked by the coupon's type: 1 is
 * a full-reduction coupon, 2 a discount coupon and 3 a voucher, as the labels in bindExtData show.
 * setList replaces the data, getContentView inflates the layout for a position's type, and
 * bindData fills it, first with the fields for that type and then with the shared detail panel.
 * Which panels are expanded is kept in mExtList by position. Row clicks send a usable coupon to
 * the matching screen, and a long press on a status-2 coupon opens a confirm dialog whose server
 * call removes the coupon on success.
 */
package com.gz.lian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.gz.lian.BaseFragmentActivity;
import com.gz.lian.R;
import com.gz.lian.mode.Coupon;
import com.gz.lian.network.Api;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.ui.user.login.LoginActivity;
import com.gz.lian.ui.widget.MoneyView;
import com.gz.lian.ui.widget.dialog.CommonMessageDialog;
import com.gz.lian.utils.Utils;
import com.gz.router.Router;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends CommonAdapter {
    /**
     * Used to inflate layouts, dialogs and toasts, and cast to BaseFragmentActivity for
     * navigation, so it must be that activity type.
     */
    private Context mContext;
    private List<Coupon> mList = new ArrayList<>();
    /**
     * Positions whose detail panel is open, stored as decimal strings. The arrow toggle adds or
     * removes a position, and every bind reads this list.
     */
    private List<String> mExtList = new ArrayList<>();

    public CouponAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list itself, not a copy, so a later successful delete also removes the item
     * from the caller's list.
     */
    public void setList(List<Coupon> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public List<Coupon> getList() {
        return mList;
    }

    @Override
    public View getContentView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupon_mj, null);
        }

        if (getItemViewType(position) == 2) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupon_zk, null);
        }

        if (getItemViewType(position) == 3) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupon_djq, null);
        }
        return convertView;
    }

    @Override
    public int getDataCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The coupon's own type field is used as the view type, so each coupon type gets its own
        // layout.
        return mList.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // Reported as 4 so the type values 1, 2 and 3 all fall below the count.
        return 4;
    }

    @Override
    public void bindData(int position, View convertView) {
        if (getItemViewType(position) == 1) {
            bindMjData(position, convertView);
        }

        if (getItemViewType(position) == 2) {
            bindZkData(position, convertView);
        }

        if (getItemViewType(position) == 3) {
            bindDjqData(position, convertView);
        }
        bindExtData(position, convertView);
    }

    private void bindMjData(int position, View convertView) {
        TextView tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
        TextView tvRange = (TextView) convertView.findViewById(R.id.tv_range);
        ImageView ivUnit = (ImageView) convertView.findViewById(R.id.iv_unit);
        TextView tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);

        // Only the first scene picks the unit, so scene {3, 5} shows 链点 because scene[0] is 3. The
        // scene array must not be empty.
        String unitStr = "元";
        // 域名相关场景以链点计价
        if (mList.get(position).scene[0] == 0 || mList.get(position).scene[0] == 1 || mList.get(position).scene[0] == 2 || mList.get
                (position).scene[0] == 3 || mList.get(position).scene[0] == 4 || mList.get(position).scene[0] == 9) {
            ivUnit.setImageResource(R.drawable.kabao_icon_liandian);
            unitStr = "链点";
        } else {
            ivUnit.setImageResource(R.drawable.kabao_icon_renminbi);
        }
        tvAmount.setText(mList.get(position).rule.solution.value);
        tvRange.setText(buildRangeString(mList.get(position).scene));
        // For example, max "100" with a domain scene gives "满100链点可用", and with scene {5} it gives
        // "满100元可用".
        tvDesc.setText(String.format("满%s%s可用", mList.get(position).rule.solution.max, unitStr));
    }

    private void bindZkData(int position, View convertView) {
        MoneyView tvAmount = (MoneyView) convertView.findViewById(R.id.tv_amount);
        TextView tvRange = (TextView) convertView.findViewById(R.id.tv_range);

        // The discount layout shows the value through MoneyView and has no unit icon.
        tvAmount.setMoneyText(mList.get(position).rule.solution.value);
        tvRange.setText(buildRangeString(mList.get(position).scene));
    }

    private void bindDjqData(int position, View convertView) {
        TextView tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
        TextView tvRange = (TextView) convertView.findViewById(R.id.tv_range);
        ImageView ivUnit = (ImageView) convertView.findViewById(R.id.iv_unit);

        // Uses the same domain-scene test as bindMjData for the icon, but this layout has no
        // description text to carry the unit.
        if (mList.get(position).scene[0] == 0 || mList.get(position).scene[0] == 1 || mList.get(position).scene[0] == 2 || mList.get(position).scene[0] == 3 ||
                mList.get(position).scene[0] == 4 || mList.get(position).scene[0] == 9) {
            ivUnit.setImageResource(R.drawable.kabao_icon_liandian);
        } else {
            ivUnit.setImageResource(R.drawable.kabao_icon_renminbi);
        }
        tvAmount.setText(mList.get(position).rule.solution.value);
        tvRange.setText(buildRangeString(mList.get(position).scene));
    }

    private void bindExtData(final int position, View convertView) {
        final View llExt = convertView.findViewById(R.id.ll_ext);
        ImageView ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        TextView tvType = (TextView) convertView.findViewById(R.id.tv_type);
        TextView tvSource = (TextView) convertView.findViewById(R.id.tv_source);
        TextView tvScene = (TextView) convertView.findViewById(R.id.tv_scene);
        final ImageView ivBg = (ImageView) convertView.findViewById(R.id.iv_bg);
        TextView tvUseNow = (TextView) convertView.findViewById(R.id.tv_use_now);
        ImageView ivExpire = (ImageView) convertView.findViewById(R.id.iv_expire);
        // Status 0 is the only usable state. Only then is the background enabled and the use-now
        // label shown, which matches the click handler below.
        if (mList.get(position).status == 0) {
            ivBg.setEnabled(true);
            tvUseNow.setVisibility(View.VISIBLE);
        } else {
            ivBg.setEnabled(false);
            tvUseNow.setVisibility(View.GONE);
        }
        // An expire value of 1 shows the expired badge.
        ivExpire.setVisibility(mList.get(position).expire == 1 ? View.VISIBLE : View.GONE);

        tvSource.setText(mList.get(position).source);
        tvScene.setText(buildRangeString(mList.get(position).scene));
        if (getItemViewType(position) == 1) {
            tvType.setText("满减券");
        }
        if (getItemViewType(position) == 2) {
            tvType.setText("折扣券");
        }
        if (getItemViewType(position) == 3) {
            tvType.setText("代金券");
        }
        // expire_type 0 means no time limit. Any other value shows start and end dates formatted
        // by Utils.dateFormat.
        if (mList.get(position).expire_type == 0) {
            tvTime.setText("永久");
        } else {
            tvTime.setText(String.format("%s ~ %s", Utils.dateFormat(mList.get(position).start_time), Utils.dateFormat(mList.get(position).end_time)));
        }

        // Reset on every bind because a recycled row view may have been showing another position.
        llExt.setVisibility(mExtList.contains(String.valueOf(position)) ? View.VISIBLE : View.GONE);
        // Toggles this position in mExtList and then sets the panel's visibility from the updated
        // list.
        ivArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExtList.contains(String.valueOf(position))) {
                    mExtList.remove(String.valueOf(position));
                } else {
                    mExtList.add(String.valueOf(position));
                }
                llExt.setVisibility(mExtList.contains(String.valueOf(position)) ? View.VISIBLE : View.GONE);
            }
        });

        // Routing reads only the scene codes. Scene {1} opens domain registration. {3}, {9} or
        // several domain scenes switch to the market tab. A first scene outside the domain set
        // opens the circle screen. {0}, {2} or {4} alone do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList.get(position).status != 0) { // 不是未使用则不允许点击
                    return;
                }

                if (!(mList.get(position).scene[0] == 0
                        || mList.get(position).scene[0] == 1
                        || mList.get(position).scene[0] == 2
                        || mList.get(position).scene[0] == 3
                        || mList.get(position).scene[0] == 4
                        || mList.get(position).scene[0] == 9)) { // 专属圈子
                    Router.with((BaseFragmentActivity) mContext).toCircleActivity().start();
                } else { // 通用
                    if (mList.get(position).scene.length > 1) { // 多个功能通用
                        // The static tab is set before the broadcast is sent, so whatever handles
                        // the broadcast can already read the market tab.
                        LoginActivity.FROM_TAB = LoginActivity.TAB_MARKET;
                        ((BaseFragmentActivity) mContext).sendExitBroadcast(MainActivity.class.getName());
                    } else {
                        if (mList.get(position).scene[0] == 1) { // 域名注册
                            Router.with((BaseFragmentActivity) mContext).toDomainRegisterActivity().start();
                        }
                        if (mList.get(position).scene[0] == 3 || mList.get(position).scene[0] == 9) { // 一口价购买和竞价购买
                            LoginActivity.FROM_TAB = LoginActivity.TAB_MARKET;
                            ((BaseFragmentActivity) mContext).sendExitBroadcast(MainActivity.class.getName());
                        }
                    }
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Both paths return false, so the long press is never reported as consumed.
                if (mList.get(position).status != 2) { // 仅状态为2的券允许删除
                    return false;
                }
                showDeleteDialog(position);
                return false;
            }
        });
    }

    /**
     * Only the confirm button acts: it starts the server delete. Cancel runs no code of its own
     * here.
     */
    private void showDeleteDialog(final int position) {
        CommonMessageDialog dialog = new CommonMessageDialog(mContext);
        dialog.setMessage("确定要删除吗?");
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("确定");
        dialog.setOnBtnClickListener(new CommonMessageDialog.OnBtnClickListener() {
            @Override
            public void onPositiveButtonClick(View v) {
                deleteCoupon(position);
            }

            @Override
            public void onNegativeButtonClick(View v) {

            }
        });
        dialog.show();
    }

    private void deleteCoupon(final int position) {
        // The Coupon object is captured now so the success callback removes this exact item, even
        // if positions shift while the request is in flight.
        final Coupon coupon = mList.get(position);
        Api.deleteCoupon(new ResponListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "连接服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseResponse response) {
                // A false result leaves the list as it is and shows nothing. Only a network error
                // shows the toast.
                if (response.isResult()) {
                    mList.remove(coupon);
                    notifyDataSetChanged();
                }
            }
        }, mList.get(position).id);
    }

    /**
     * Joins each scene's label with 、, adds 等 when there is more than one scene, and ends with 专享.
     * Scene {1, 3} gives 域名注册、一口价购买等专享, and {5} gives 加入圈子专享. An unknown code adds no label but
     * still gets a separator.
     */
    private String buildRangeString(int[] scene) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < scene.length; i++) {
            if (i != 0) {
                s.append("、");
            }
            switch (scene[i]) {
                case 0:
                    s.append("域名");
                    break;
                case 1:
                    s.append("域名注册");
                    break;
                case 2:
                    s.append("域名续费");
                    break;
                case 3:
                    s.append("一口价购买");
                    break;
                case 9:
                    s.append("竞价购买");
                    break;
                case 4:
                    s.append("域名赎回");
                    break;
                case -1:
                    s.append("圈子");
                    break;
                case 5:
                    s.append("加入圈子");
                    break;
                case 6:
                    s.append("圈子续费");
                    break;
                case 7:
                    s.append("查看主题内容");
                    break;
                case 8:
                    s.append("查看图片内容");
                    break;
            }
        }
        if (scene.length > 1) {
            s.append("等");
        }
        s.append("专享");
        return s.toString();
    }
}
