/*
 * Shows an array of labels as a tappable list in a dialog and reports which row was chosen. The
 * constructor stores the labels and runs init, which inflates the layout and binds the private
 * Adapter to the ListView. A tap closes the dialog and passes the row's position and label to the
 * listener, if one is set.
 */
package com.gz.lian.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;

public class MenuDialog {
    private Context mContext;
    private ListView listView;
    private Dialog mDialog;
    private String[] items;
    private OnItemClickListener mListener;
    private Adapter mAdapter;

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * items must not be null, because the adapter's count and every click read it directly. The
     * array reference is stored as passed.
     */
    public MenuDialog(Context mContext, String[] items) {
        this.items = items;
        this.mContext = mContext;
        init();
    }

    protected void init() {
        mDialog = new Dialog(mContext, R.style.Dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_menu, null);

        listView = (ListView) view.findViewById(R.id.listView);

        mDialog.setContentView(view);
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDialog.dismiss();
                if (mListener != null) {
                    // position can index items directly, because the adapter shows one row per
                    // array element, in order.
                    mListener.onItemClick(position, items[position]);
                }
            }
        });
    }

    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String item);
    }

    private class Adapter extends CommonAdapter {
        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            return LayoutInflater.from(mContext).inflate(R.layout.item_dialog_menu_1, null);
        }

        @Override
        public int getDataCount() {
            return items.length;
        }

        @Override
        public void bindData(int position, View view) {
            TextView textView = getViewById(TextView.class, view, R.id.textView);
            textView.setText(items[position]);
            // The label "取消" is drawn in the blue text color and every other label in the normal
            // color, matched by exact text.
            if (items[position].equals("取消")) {
                textView.setTextColor(mContext.getResources().getColor(R.color.color_text_blue));
            } else {
                textView.setTextColor(mContext.getResources().getColor(R.color.color_text_normal));
            }
        }
    }
}
