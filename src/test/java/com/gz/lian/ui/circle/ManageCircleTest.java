/*
 * Drives the circle management screens end to end under Robolectric. Each test starts the app
 * logged in through Host and walks from the main screen to a circle's detail, setup, members,
 * manager, join-type or appeal screens using the shared Steps helpers. It then checks the texts,
 * toasts, dialogs and started activities it finds there. Screens are built one at a time: a click
 * only records the started intent, and next() builds the activity that intent names, so each
 * next() must follow the click that starts its screen. The private helpers open the setup and
 * members screens from a detail screen and climb from a shown text to its list row.
 */
package com.gz.lian.ui.circle;

import static com.gz.lian.ui.circle.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.ui.MainActivity;
import com.gz.lian.ui.user.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** C15-C17, C19: circle info and quitting, members, configuration, appeal of a ban. */
@RunWith(RobolectricTestRunner.class)
public class ManageCircleTest {

    @After
    public void settle() {
        Steps.settle();
    }

    @Test
    public void circleInfoCardShareDescAndQuit() {
        MainActivity main = Host.startLoggedIn();
        // The circle is reached through circle search rather than My circles, and it is joined
        // before its setup screen is opened to check the quit entry.
        CircleDetailActivity detail = openFound(main, "兴趣圈3");
        click(detail, R.id.ll_join);
        CircleSetupActivity setup = setup(detail);
        see(setup, "退出圈子");
        click(setup, R.id.ll_card);
        ((EditText) dialog().findViewById(R.id.et_name)).setText("三号圈新人");
        // The card dialog opened by ll_card is the latest dialog, so dialog() reaches its name
        // field and confirm button; the setup screen must then show the new card name.
        dialog().findViewById(R.id.tv_ok).performClick();
        see(setup, "三号圈新人");
        click(setup, R.id.ll_share);
        // seeIn takes a supplier, so each poll re-reads the latest dialog, which may not exist yet
        // when the call starts.
        seeIn(Steps::dialog, "微信好友");
        click(setup, R.id.ll_circle_desc);
        see(next(setup), "第3个兴趣小组");
        tap(setup, "退出圈子");
        tapDialog("确定");
        // Polls for up to 10000 ms until the newest toast equals "退出成功"; waitFor's result is what
        // gets asserted.
        assertTrue(Host.waitFor(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        MyCircleActivity my = myCircles(main);
        // Scrolling until a known circle shows proves My circles has loaded, so the absence check
        // on the next line cannot pass just because the list is still empty.
        seek(my, "链网交流圈");
        assertFalse(shows(my, "兴趣圈3"));
    }

    @Test
    public void ownerCanTransferCircleWithDomain() {
        CircleSetupActivity setup = setup(openMine(Host.startLoggedIn(), "链网交流圈"));
        tap(setup, "转让圈子及域名");
        // Only the class name of the next started intent is checked; the sale screen itself is
        // never built.
        assertTrue(shadowOf(setup).getNextStartedActivity().getComponent().getClassName().endsWith("SaleDomainActivity"));
    }

    @Test
    public void membersSearchAdminBlacklistAndReview() {
        CircleMembersActivity members = members(openMine(Host.startLoggedIn(), "链网交流圈"));
        search(members, "玩家");
        see(members, "玩家大张");
        memberMenu(members, "玩家大张", "设置管理员");
        // The lambda re-runs see() and row() on every poll, so a row rebound after the server
        // reply is read afresh when checking the admin badge's visibility.
        assertTrue(Host.waitFor(() -> row(see(members, "玩家大张")).findViewById(R.id.tv_guanliyuan).getVisibility() == View.VISIBLE, 10000));
        // Empties the search field so the next member, whose name does not contain the keyword, is
        // listed again.
        type(members, R.id.et_search, "");
        memberMenu(members, "米农小李", "拉入黑名单");
        tapDialog("确定");
        click(members, R.id.ll_blacklist);
        see(next(members), "米农小李");
        members.findViewById(R.id.ll_examine).performClick();
        AuditingActivity review = next(members);
        // Each review row has its own menu icon; climbing from the applicant's name to its row
        // makes sure the right icon is clicked.
        row(see(review, "新手小赵")).findViewById(R.id.iv_menu).performClick();
        tapDialog("通过");
        // Passing the application takes the applicant off the review list; the wait allows for the
        // list to reload.
        assertTrue(Host.waitFor(() -> !shows(review, "新手小赵"), 10000));
    }

    @Test
    public void adminSeesNotRenewedMembers() {
        // A yearly-fee circle, whose members screen carries the not-renewed count row.
        CircleMembersActivity members = members(openMine(Host.startLoggedIn(), "摄影年费圈"));
        click(members, R.id.ll_no_renew_count);
        see(next(members), "米农小李");
    }

    @Test
    public void configurePermissionsJoinTypeAndDescription() {
        // The detail screen is kept because setup is opened from it twice; the second visit builds
        // fresh setup and manager screens, so what they show comes from the saved settings rather
        // than from the first screens.
        CircleDetailActivity home = openMine(Host.startLoggedIn(), "链网交流圈");
        CircleSetupActivity setup = setup(home);
        click(setup, R.id.ll_manger);
        CircleManagerActivity manager = next(setup);
        see(manager, "免费");
        click(manager, R.id.ll_publish_permission);
        tapDialog("圈主和管理员");
        click(manager, R.id.ll_join_type);
        JoinTypeActivity join = next(manager);
        click(join, R.id.ll_join_type);
        // Choosing review-required joining is followed by a second dialog, which must be dismissed
        // before the manager screen is used again.
        tapDialog("需要审核");
        tapDialog("我知道了");
        click(manager, R.id.ll_edit);
        EditCircleActivity edit = next(manager);
        // Waits until the edit screen has filled its description before replacing it; the result
        // is not asserted, so after 10000 ms the test goes on anyway.
        Host.waitFor(() -> ((EditText) edit.findViewById(R.id.et_desc)).length() > 0, 10000);
        type(edit, R.id.et_desc, "域名交流与投资心得");
        click(edit, R.id.tv_right);
        // Saving the edit starts one more screen, which is closed at once through its close icon.
        click(next(edit), R.id.iv_close);
        // Both screens are finished by hand so that the next setup(home) builds new ones instead
        // of reusing these.
        manager.finish();
        setup.finish();
        setup = setup(home);
        click(setup, R.id.ll_manger);
        see(next(setup), "圈主和管理员");
        click(setup, R.id.ll_circle_desc);
        see(next(setup), "域名交流与投资心得");
    }

    @Test
    public void changeJoinAndRenewalPrices() {
        // A paid circle, so the manager shows "付费" and the join-type screen offers the price and
        // renewal rows.
        CircleSetupActivity setup = setup(openMine(Host.startLoggedIn(), "付费自营圈"));
        click(setup, R.id.ll_manger);
        CircleManagerActivity manager = next(setup);
        see(manager, "付费");
        click(manager, R.id.ll_join_type);
        JoinTypeActivity join = next(manager);
        price(join, R.id.ll_price, "15");
        price(join, R.id.ll_renewal, "12");
        // back() waits for its argument to be finishing, so join is finished first; back() then
        // hands join's result to the manager screen.
        join.finish();
        back(join);
        click(manager, R.id.ll_join_type);
        JoinTypeActivity again = next(manager);
        // The reopened join-type screen must show both prices set above, 15 and 12.
        see(again, "￥15/年");
        see(again, "续费价格（￥12/年）");
    }

    /**
     * Opens the cost screen for one price row and types an eleven-digit amount, which must leave
     * the confirm button disabled. It then types the real amount, confirms, and through back()
     * waits for the cost screen to close and passes its result to the join screen.
     */
    private static void price(JoinTypeActivity join, int row, String amount) {
        click(join, row);
        ModifyJoinCostActivity cost = next(join);
        type(cost, R.id.et_amount, "99999999999");
        assertFalse(cost.findViewById(R.id.tv_right).isEnabled());
        type(cost, R.id.et_amount, amount);
        click(cost, R.id.tv_right);
        back(cost);
    }

    @Test
    public void appealBanWithImages() throws Exception {
        MainActivity main = Host.startLoggedIn();
        CircleDetailActivity banned = openMine(main, "被封禁的圈");
        see(banned, "发布违规内容");
        click(banned, R.id.tv_apply);
        AppealActivity appeal = next(banned);
        // Posting stays disabled while the form is empty.
        assertFalse(appeal.findViewById(R.id.tv_post).isEnabled());
        type(appeal, R.id.et_name, "小明某");
        type(appeal, R.id.et_cardnum, "110101199001011231");
        type(appeal, R.id.et_phone, "13800000000");
        type(appeal, R.id.et_email, "xiaoming@mail");
        type(appeal, R.id.et_content, "内容已整改，申请解封");
        // The image slot appears only after the form is laid out; the wait's result is ignored.
        Host.waitFor(() -> appeal.findViewById(R.id.imageView) != null, 5000);
        // tap() climbs from the image slot to its clickable ancestor, which starts the picker for
        // a result.
        tap(appeal.findViewById(R.id.imageView));
        File f = File.createTempFile("pick", ".png");
        // A temp copy of the placeholder picture stands for the picked file; REPLACE_EXISTING is
        // needed because createTempFile has already made the empty file.
        Files.copy(Paths.get("stubs/server/placeholder.png"), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Intent asked = shadowOf(appeal).getNextStartedActivityForResult().intent;
        // Answers the screen's pending for-result intent with RESULT_OK and the file's URI, as a
        // picker would.
        shadowOf(appeal).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        click(appeal, R.id.tv_post);
        // The first address has no dot after the @ and is refused with a toast; the next one adds
        // a domain part and is accepted.
        assertEquals("请填写正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        type(appeal, R.id.et_email, "xiaoming@mail.example");
        click(appeal, R.id.tv_post);
        assertTrue(next(appeal) instanceof AppealSuccessActivity);
        // Reopening the circle from My circles must now show the submitted-appeal state.
        see(openMine(main, "被封禁的圈"), "申诉已提交");
    }

    @Test
    public void leavingABannedCircleWhileItReloads() {
        MyCircleActivity my = myCircles(Host.startLoggedIn());
        tap(seek(my, "被封禁的圈"));
        ShadowActivity.IntentForResult opened = shadowOf(my).getNextStartedActivityForResult();
        // The detail screen is built with its own controller instead of next(), so the test can
        // drive its lifecycle down afterwards.
        ActivityController<CircleDetailActivity> c = Robolectric.buildActivity(CircleDetailActivity.class, opened.intent).setup();
        // Waits up to 8000 ms for the closure fragment to replace whatever the detail screen first
        // showed.
        assertTrue(Host.waitFor(() -> c.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof CircleClosureFragment, 8000));
        c.pause().stop().destroy();
        // The reload started on the fragment's resume lands on the closed screen, which ignores it.
        assertTrue(Host.settle(8000));
    }

    @Test
    public void shareLeftBeforeItsThumbnailShowsNoDialog() {
        MainActivity main = Host.startLoggedIn();
        CircleDetailActivity intro = openFound(main, "兴趣圈7");
        // Waits for the intro screen to load before another circle is opened on top of it.
        see(intro, "加入");
        CircleSetupActivity setup = setup(openMine(main, "链网交流圈"));
        // The dialog that is newest before the share clicks, kept to spot any dialog opened later.
        Dialog before = ShadowDialog.getLatestDialog();
        intro.findViewById(R.id.iv_share).performClick();
        // Each screen is finished right after its share click, before the share can show anything.
        intro.finish();
        setup.findViewById(R.id.ll_share).performClick();
        setup.finish();
        // waitFor returns false after 3000 ms without a newer dialog, which is what the test
        // requires.
        assertFalse(Host.waitFor(() -> ShadowDialog.getLatestDialog() != before, 3000));
    }

    @Test
    public void removedMemberIsTold() {
        MainActivity main = Host.startLoggedIn();
        // This detail screen stays open while the accounts are switched, so it can react to the
        // removal afterwards.
        CircleDetailActivity mine = openMine(main, "兴趣圈2");
        see(mine, "兴趣圈2");
        // Switches to a second seed account that removes the demo account from the circle.
        login(main, "13800000003");
        CircleMembersActivity members = members(openMine(main, "兴趣圈2"));
        memberMenu(members, "链网小明", "移除");
        tapDialog("确定");
        assertTrue(Host.waitFor(() -> "移除成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        login(main, Host.DEMO_PHONE);
        // Logging back in as the demo account makes the still-open detail screen start the removal
        // notice, which next() then builds.
        KickedCircleActivity kicked = next(mine);
        see(kicked, "兴趣圈2的管理员已将您移出圈子");
        click(kicked, R.id.tv_ok);
        // Confirming the notice must close the detail screen of the circle the account left.
        assertTrue(Host.waitFor(mine::isFinishing, 10000));
    }

    /** Logs another account in through the login screen (all seed accounts share the demo password). */
    private static void login(MainActivity main, String phone) {
        // Drops earlier started screens so that next(main) builds the login screen started by the
        // router on the next line.
        drain(main);
        com.gz.router.Router.with(main).toLoginActivity(LoginActivity.TAB_HOME).start();
        Activity login = next(main);
        type(login, R.id.et_account, phone);
        type(login, R.id.et_password, Host.DEMO_PASSWORD);
        click(login, R.id.btn_login);
        // The login screen finishing within 10000 ms is the sign that login succeeded.
        assertTrue(Host.waitFor(login::isFinishing, 10000));
    }

    /**
     * Opens the info screen and waits for the owner label, so callers act only on a loaded setup
     * screen.
     */
    private static CircleSetupActivity setup(CircleDetailActivity home) {
        click(home, R.id.iv_info);
        CircleSetupActivity setup = next(home);
        see(setup, "圈主: ");
        return setup;
    }

    private static CircleMembersActivity members(CircleDetailActivity home) {
        CircleSetupActivity setup = setup(home);
        click(setup, R.id.ll_members);
        return next(setup);
    }

    /**
     * Climbs from the member's name to its row, opens that row's menu and taps the item in the
     * menu dialog.
     */
    private static void memberMenu(CircleMembersActivity members, String name, String item) {
        row(see(members, name)).findViewById(R.id.iv_menu).performClick();
        tapDialog(item);
    }

    /**
     * Climbs from v to the ancestor that is a direct child of a ListView, that is the row's view;
     * v must sit inside a ListView item.
     */
    private static View row(View v) {
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
