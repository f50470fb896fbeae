/*
 * Steps through the wrong answers of a challenge, fetched by id. It shares the question list mList
 * and the index position. getQuestions replaces the list, resets position to 0 and renders the
 * first question. The previous and next buttons check the bounds before last() or next() move the
 * index and call initOptions. Each question's option rows mark the right answer with one style and
 * a different wrong user choice with another.
 */
package com.gz.lian.ui.wabao;

import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gz.lian.BaseActivity;
import com.gz.lian.R;
import com.gz.lian.mode.Option;
import com.gz.lian.mode.Question;
import com.gz.lian.network.Api;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.ListResponse;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class ChallengeErrorLogActivity extends BaseActivity {
    @RouterValue(key = "id")
    private long id;
    private TextView tv_question_title;
    private LinearLayout ll_options;
    private TextView tv_last;
    private TextView tv_position;
    private TextView tv_next;
    private View v_status_bar;

    /**
     * Starts empty so the navigation guards work before data arrives: size-1 is -1, so a next tap
     * at position 0 returns at once.
     */
    private List<Question> mList = new ArrayList<>();
    private int position = 0;

    @Override
    protected void findViews() {
        // The status bar is made translucent with content drawn beneath it; v_status_bar is then
        // sized as a spacer of the status bar's height.
        setFitsSystemWindows(false);
        setTranslucentStatusBar(true);
        initTitleBar("", true);
        v_status_bar = getViewById(R.id.v_status_bar);
        // This listener is never removed, so it resets the spacer height on every layout pass.
        v_status_bar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v_status_bar.getLayoutParams();
                params.height = getStatusBarHeight();
                v_status_bar.setLayoutParams(params);
            }
        });
        ll_options = getViewById(R.id.ll_options);
        tv_last = getViewById(R.id.tv_last);
        tv_position = getViewById(R.id.tv_position);
        tv_next = getViewById(R.id.tv_next);
        tv_question_title = getViewById(R.id.tv_question_title);
    }

    @Override
    protected void bindData() {
        getQuestions();
    }

    @Override
    protected void bindListener() {
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Upper bound, e.g. with 3 questions a tap at position 2 (2 >= 2) is ignored.
                if (position >= mList.size() - 1) return;
                next();
            }
        });
        tv_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lower bound, so last() never moves position below 0.
                if (position == 0) return;
                last();
            }
        });
        findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Relies on the click guard to keep position within mList.
     */
    private void last() {
        position--;
        initOptions(mList.get(position));
    }

    private void next() {
        position++;
        initOptions(mList.get(position));
    }


    private void initOptions(Question question) {
        tv_question_title.setText(question.title);
        // Clears the previous question's rows before adding the new ones.
        ll_options.removeAllViews();
        for (int i = 0; i < question.getOptions().size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.layout_challenge_option, null);
            TextView tv_option = (TextView) view.findViewById(R.id.tv_option);
            tv_option.setText(question.getOptions().get(i).option + ". " + question.getOptions().get(i).content_desc);
            tv_option.setTag(question.getOptions().get(i).option);
            ll_options.addView(view);
            // The right answer always gets the right style, whatever the user picked.
            if (question.getOptions().get(i).option.equals(question.right_answer)) {
                tv_option.setBackgroundResource(R.drawable.shape_challenge_question_item_right);
                tv_option.setTextColor(Color.WHITE);
            }
            // The wrong style is applied only when the user picked this option and it differs from
            // the right answer. The check returns false before user_answer is dereferenced if it
            // is null.
            if (question.getOptions().get(i).option.equals(question.user_answer) && !question.user_answer.equals(question.right_answer)) {
                tv_option.setBackgroundResource(R.drawable.shape_challenge_question_item_wrong);
                tv_option.setTextColor(Color.WHITE);
            }
        }
        // Shows a 1-based counter, e.g. position 0 shows "错题1".
        tv_position.setText("错题" + (position + 1));
    }

    private void getQuestions() {
        showProgressDialog("正在获取数据...");
        Api.getChallengeErrorLog(new ResponListener<ListResponse<Question>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(ListResponse<Question> response) {
                dimissProgressDialog();
                if (response.isResult()) {
                    // An empty list renders nothing and leaves the title and options blank.
                    mList = response.getData().getList();
                    position = 0;
                    if (!mList.isEmpty()) {
                        initOptions(mList.get(position));
                    }
                } else {
                    toast(response.getErrmsg());
                }
            }
        }, id);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_challenge_log;
    }
}
