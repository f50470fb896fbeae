/*
 * Plays quiz challenges from the wabao tab of a logged-in account. ready opens the list and the
 * ready screen of a given row, start opens the question screen once options exist, and answer taps
 * an option by its tag letter and waits for the next question or the end. The tests then check the
 * finish screen's totals, rank, reward and wrong-answer list. They also use server.Server.hits on
 * the answer and award endpoints to prove how many requests went out. Looper idling drives the
 * per-question countdown.
 */
package com.gz.lian.ui.wabao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Quiz challenges: playing one to its end, then its result, ranking, reward and wrong answers. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    /** Lets replies still in flight land before the next test's fresh app state. */
    @org.junit.After
    public void settle() {
        // The condition is never true, so the full 1.5 s elapses.
        Host.waitFor(() -> false, 1500);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the challenge list from the wabao tab, then the ready screen of row i. */
    static ChallengeReadyActivity ready(int i) {
        MainActivity main = Host.startLoggedIn();
        WabaoTest.wabao(main).findViewById(R.id.iv_funny_challenge).performClick();
        Activity list = Host.next(main, 5000);
        ListView l = list.findViewById(R.id.listView);
        // Needs more than i rows. The row view comes from the adapter because row i may not be
        // laid out yet.
        assertTrue(Host.waitFor(() -> l.getAdapter().getCount() > i, 5000));
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
        return Host.next(list, 5000);
    }

    static ChallengeStartActivity start(ChallengeReadyActivity ready) {
        ready.findViewById(R.id.tv_start).performClick();
        ChallengeStartActivity s = Host.next(ready, 5000);
        assertNotNull(s);
        // The question has loaded once its options are in ll_options.
        assertTrue(Host.waitFor(() -> ((LinearLayout) s.findViewById(R.id.ll_options)).getChildCount() > 0, 5000));
        return s;
    }

    /** Taps the option with the given letter and waits for the next question or the end. */
    static void answer(ChallengeStartActivity s, String letter) {
        // The current title is kept so that a change of question can be detected. If no option's
        // tag matches the letter, nothing is tapped and the wait fails after 8 s.
        String title = text(s, R.id.tv_question_title);
        LinearLayout options = s.findViewById(R.id.ll_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            View o = options.getChildAt(i).findViewById(R.id.tv_option);
            if (letter.equals(o.getTag())) {
                o.performClick();
            }
        }
        assertTrue(Host.waitFor(() -> s.isFinishing() || !title.equals(text(s, R.id.tv_question_title)), 8000));
    }

    @Test
    public void playQuizToItsEndWithTimer() {
        ChallengeReadyActivity ready = ready(2);
        // Row 2 has 4 questions with a 10-second limit each.
        assertEquals("共4题", text(ready, R.id.tv_shengyu));
        assertTrue(Host.waitFor(() -> text(ready, R.id.tv_rule).contains("每题限时10秒"), 5000));
        ChallengeStartActivity s = start(ready);
        assertEquals("剩余4题", text(s, R.id.tv_shengyu));
        answer(s, "A");
        assertEquals("剩余3题", text(s, R.id.tv_shengyu));
        answer(s, "A");
        // The third question times out: ten seconds count down, then an empty answer goes.
        String title = text(s, R.id.tv_question_title);
        // Idling the main looper for 11 s passes the 10-second limit. The countdown shows 0, and
        // the empty answer then moves the quiz to the next question.
        assertTrue(Integer.parseInt(text(s, R.id.tv_countdown)) >= 9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("0", text(s, R.id.tv_countdown));
        assertTrue(Host.waitFor(() -> !title.equals(text(s, R.id.tv_question_title)), 5000));
        answer(s, "A");
        ChallengeFinishActivity f = Host.next(s, 5000);
        assertTrue(Host.waitFor(() -> text(f, R.id.tv_total).length() > 0, 5000));
        // Four questions; two of the answers count as right, and the score is 20.
        assertEquals("总共：4题", text(f, R.id.tv_total));
        assertEquals("答对：2题", text(f, R.id.tv_right_nums));
        assertEquals("得分：20分", text(f, R.id.tv_score));
    }

    @Test
    public void oneAnswerGoesPerQuestionEvenInItsLastSecond() {
        ChallengeStartActivity s = start(ready(2));
        // Idling 10 s brings the question to its last second, so the two taps race the countdown's
        // own empty answer.
        int before = server.Server.hits("LianTreasure/post_game_answer");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        LinearLayout options = s.findViewById(R.id.ll_options);
        // A second tap before the reply, and the countdown ending meanwhile, send nothing more.
        options.getChildAt(0).findViewById(R.id.tv_option).performClick();
        options.getChildAt(1).findViewById(R.id.tv_option).performClick();
        assertTrue(Host.waitFor(() -> "剩余3题".equals(text(s, R.id.tv_shengyu)), 8000));
        assertTrue(Host.settle(5000));
        // Exactly one more hit on the answer endpoint, despite the two taps and the expired timer.
        assertEquals(before + 1, server.Server.hits("LianTreasure/post_game_answer"));
    }

    @Test
    public void resultRankingRewardAndWrongAnswers() {
        // Row 1: answering A then B leaves one right answer and rank 1.
        ChallengeStartActivity s = start(ready(1));
        answer(s, "A");
        answer(s, "B");
        ChallengeFinishActivity f = Host.next(s, 5000);
        assertTrue(Host.waitFor(() -> text(f, R.id.tv_rank).length() > 0, 5000));
        assertEquals("答对：1题", text(f, R.id.tv_right_nums));
        assertEquals("恭喜您当前取得1名", text(f, R.id.tv_rank));
        assertEquals("快打开礼盒，领取奖励吧！", text(f, R.id.tv_msg));
        ListView ranks = f.findViewById(R.id.listView);
        assertTrue(Host.waitFor(() -> ranks.getAdapter().getCount() > ranks.getHeaderViewsCount(), 5000));
        // The first data row sits after the list's header views, so its index is the header count.
        View first = ranks.getAdapter().getView(ranks.getHeaderViewsCount(), null, ranks);
        assertEquals("链网小明", ((TextView) first.findViewById(R.id.tv_nickname)).getText().toString());
        f.findViewById(R.id.iv_lingjiang).performClick();
        assertTrue(Host.waitFor(() -> "您已领取该奖励".equals(text(f, R.id.tv_msg)), 5000));
        Dialog prize = ShadowDialog.getLatestDialog();
        assertEquals("已充值进您的账户", ((TextView) prize.findViewById(R.id.tv_get)).getText().toString());
        prize.dismiss();
        // A second tap on the opened gift box sends nothing.
        f.findViewById(R.id.iv_lingjiang).performClick();
        Host.waitFor(() -> false, 500);
        // The same dialog object must still be the latest, so the second tap showed no new prize.
        assertSame(prize, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, f.findViewById(R.id.tv_error_logs).getVisibility());
        f.findViewById(R.id.tv_error_logs).performClick();
        Activity wrongs = Host.next(f, 5000);
        assertTrue(Host.waitFor(() -> text(wrongs, R.id.tv_position).equals("错题1"), 5000));
        assertEquals("链圈由什么创建？", text(wrongs, R.id.tv_question_title));
        wrongs.findViewById(R.id.tv_next).performClick();
        // With a single wrong answer, next stays on "错题1".
        assertEquals("错题1", text(wrongs, R.id.tv_position));
    }

    @Test
    public void quittingEarlyGivesNoReward() {
        // Row 0. Exiting asks for confirmation first, then opens the finish screen without a rank.
        ChallengeStartActivity s = start(ready(0));
        s.findViewById(R.id.tv_exit).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(ask.getWindow().getDecorView()).contains("提前退出答题，将无法获得答题奖励"));
        ask.findViewById(R.id.tv_ok).performClick();
        ChallengeFinishActivity f = Host.next(s, 5000);
        assertTrue(Host.waitFor(() -> text(f, R.id.tv_rank).length() > 0, 5000));
        assertEquals("您未获得排名", text(f, R.id.tv_rank));
        assertEquals("很遗憾您未能完成答题不能领取奖励", text(f, R.id.tv_msg));
        // The gift box sends nothing without a rank.
        int awards = server.Server.hits("LianTreasure/answer_game_award");
        f.findViewById(R.id.iv_lingjiang).performClick();
        Host.waitFor(() -> false, 500);
        // The award endpoint's hit count is unchanged, so a tap without a rank sends no request.
        assertEquals(awards, server.Server.hits("LianTreasure/answer_game_award"));
    }
}
