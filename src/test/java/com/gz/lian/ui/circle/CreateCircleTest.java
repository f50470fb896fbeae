/*
 * Robolectric UI tests for creating circles and for circles that are still under review. The free
 * and paid tests go from the my-circles screen through the rules sheet, domain choice and the
 * final details form, and the paid one adds a charge mode and a join fee. Each of them ends by
 * unwinding back to the list and finding the new circle there. The review test opens owned circles
 * in three states and checks each state's page, including a re-edit that renames a rejected
 * circle.
 */
package com.gz.lian.ui.circle;

import static com.gz.lian.ui.circle.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.gz.lian.Host;
import com.gz.lian.R;
import com.gz.lian.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** C6, C7: creating a circle from one of my domains, and the creation review pages. */
@RunWith(RobolectricTestRunner.class)
public class CreateCircleTest {

    @After
    public void settle() {
        Steps.settle();
    }

    @Test
    public void createFreeCircleWithLogoAndBackground() throws Exception {
        MyCircleActivity my = myCircles(Host.startLoggedIn());
        // tv_free picks the free kind, whose next step is the domain list and then directly the
        // final form.
        CreateCircleActivity create = start(my, R.id.tv_free);
        ChooseDomainsActivity choose = next(create);
        tap(seek(choose, "my22.domain.example"));
        CreateCircleFinalActivity fin = next(choose);
        describe(fin, "自建免费圈");
        click(fin, R.id.iv_choose_avatar);
        // Both the avatar and the background are picked through the same dialog option and the
        // same image-picker answer; only the avatar goes on to the clipping screen.
        tapDialog("从相册选择");
        pickImage(fin);
        ClipAvatarActivity clip = next(fin);
        click(clip, R.id.tv_finish);
        back(clip);
        click(fin, R.id.ll_choose_bg);
        tapDialog("从相册选择");
        pickImage(fin);
        click(fin, R.id.tv_right);
        // Submitting the free circle opens a result screen that must show the review-success text.
        see(next(fin), "平台审核成功");
        back(back(back(fin)));
        seek(my, "自建免费圈");
    }

    @Test
    public void createPaidCircleWithYearlyFee() {
        MyCircleActivity my = myCircles(Host.startLoggedIn());
        // tv_shoufei picks the paid kind, which adds the charge mode and fee screens between the
        // domain list and the final form.
        CreateCircleActivity create = start(my, R.id.tv_shoufei);
        ChooseDomainsActivity choose = next(create);
        tap(seek(choose, "my21.domain.example"));
        ChooseChargeModeActivity mode = next(choose);
        click(mode, R.id.ll_years);
        SetJoinCostActivity cost = next(mode);
        // The fee check works as traced here: 5 is rejected with the asserted toast and the screen
        // stays, then 30 is accepted and the final form opens.
        type(cost, R.id.et_amount, "5");
        click(cost, R.id.tv_right);
        assertEquals("加入费用必须大于10", ShadowToast.getTextOfLatestToast());
        type(cost, R.id.et_amount, "30");
        click(cost, R.id.tv_right);
        CreateCircleFinalActivity fin = next(cost);
        describe(fin, "自建年费圈");
        click(fin, R.id.tv_right);
        CircleDetailActivity detail = next(fin);
        see(detail, "自建年费圈");
        back(back(back(back(back(fin)))));
        seek(my, "自建年费圈");
    }

    @Test
    public void reviewPagesOpenAndReEdit() {
        MainActivity main = Host.startLoggedIn();
        see(openMine(main, "审核中的圈"), "平台审核中，请耐心等待");
        CircleDetailActivity rejected = openMine(main, "被拒的圈");
        see(rejected, "圈子名称不合规");
        tap(rejected, "重新编辑创建");
        EditCircleActivity edit = next(rejected);
        // Waits until the edit form has loaded the circle's current name before typing over it.
        Host.waitFor(() -> ((android.widget.EditText) edit.findViewById(R.id.et_name)).length() > 0, 10000);
        type(edit, R.id.et_name, "改名后的圈");
        click(edit, R.id.tv_right);
        EditCircleSuccessActivity done = next(edit);
        click(done, R.id.tv_gohome);
        back(back(done));
        // After returning from the success screen, the rejected circle's detail must show the new
        // name.
        see(rejected, "改名后的圈");
        CircleDetailActivity ready = openMine(main, "待开放的圈");
        tap(ready, "点击开放圈子功能");
        see(next(ready), "待开放的圈");
        // Opening the circle from the ready-to-open page also finishes the detail screen it came
        // from.
        assertTrue(ready.isFinishing());
    }

    /**
     * Opens the creation screen, picks the kind by view id, and in the rules sheet ticks the
     * checkbox before pressing next.
     */
    private static CreateCircleActivity start(MyCircleActivity my, int kind) {
        tap(seek(my, "+ 创建圈子"));
        CreateCircleActivity create = next(my);
        click(create, kind);
        View sheet = dialog();
        ((CheckBox) sheet.findViewById(R.id.cb_rule)).setChecked(true);
        sheet.findViewById(R.id.tv_next).performClick();
        return create;
    }

    private static void describe(CreateCircleFinalActivity fin, String name) {
        // The submit button must stay disabled until both the name and the description are typed.
        assertTrue(!fin.findViewById(R.id.tv_right).isEnabled());
        type(fin, R.id.et_name, name);
        type(fin, R.id.et_desc, name + "的简介");
        assertTrue(fin.findViewById(R.id.tv_right).isEnabled());
    }

    /** Answers the system's image picker with a picture file. */
    private static void pickImage(Activity a) throws Exception {
        // createTempFile already makes an empty file, so the copy needs REPLACE_EXISTING or it
        // would fail because the target exists.
        File f = File.createTempFile("pick", ".png");
        Files.copy(Paths.get("stubs/server/placeholder.png"), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Takes the picker request the screen started for a result and answers it with RESULT_OK
        // and the file's Uri; if no such request was started, this line throws.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle();
    }
}
