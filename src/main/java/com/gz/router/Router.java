/*
 * Builds and fires Android activity launches through a fluent chain. with() captures the source
 * Activity. One to...() method then resolves the destination class from a fully qualified name and
 * fills a fresh Intent with that screen's extras. An optional requestCode() picks result mode, and
 * start() sends the Intent. The target class and Intent are shared fields, and every to...() call
 * replaces the Intent an earlier call built. start() must come after a to...() call, and because
 * it clears the source activity and target, each navigation begins with its own with() call.
 */
package com.gz.router;

import android.app.Activity;
import android.content.Intent;

import com.gz.lian.mode.Address;
import com.gz.lian.mode.Challenge;
import com.gz.lian.mode.CircleDetail;
import com.gz.lian.mode.CircleManager;
import com.gz.lian.mode.DomainBase;
import com.gz.lian.mode.PreDomain;
import com.gz.lian.network.response.CircleSetupResp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 页面路由
 */

public class Router {

    /**
     * Serves as the Context that attaches the Intent's component in start() and as the caller that
     * launches it. start() sets it to null once the launch is issued, so the Router no longer
     * refers to the screen afterwards.
     */
    private Activity srcAct;
    /**
     * Selects the launch mode. The default -1, or any value up to 0, makes start() launch without
     * expecting a result. Only a positive code goes through startActivityForResult.
     */
    private int requestCode = -1;
    /**
     * Set by the Class.forName lookup in a to...() method. A failed lookup leaves the value it
     * already held, which is null on a fresh Router, because the catch blocks are empty.
     */
    private Class<?> targetAct;
    /**
     * Stays null until a to...() method runs, and each to...() call assigns a new Intent. Extras
     * put for one destination therefore never carry over to the next.
     */
    private Intent mIntent;

    /**
     * Private, so instances come only from with(), one per navigation.
     */
    private Router(Activity srcAct) {
        this.srcAct = srcAct;
    }

    /**
     * Starts each chain, e.g. Router.with(activity).toWebActivity(url).start(). A new Router
     * starts with requestCode at -1, so plain startActivity is used unless requestCode() is
     * called.
     */
    public static Router with(Activity srcAct) {
        return new Router(srcAct);
    }

    /**
     * Works before or after the to...() call, since no to...() method touches this field. For
     * example, requestCode(100) makes start() call startActivityForResult(intent, 100), and the
     * answer comes back to the source activity's onActivityResult with code 100.
     */
    public Router requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Needs a to...() call first. While mIntent is still null, the first statement throws a
     * NullPointerException. The component is attached here rather than in the to...() methods
     * because the source activity is needed as the Context.
     */
    public void start() {
        // setClass builds an explicit component from the source activity's package and the
        // resolved class, so the launch goes to exactly that class and not through intent filters.
        mIntent.setClass(srcAct, targetAct);
        // Worked cases: requestCode(5) takes the for-result branch. The default -1 or an explicit
        // requestCode(0) takes startActivity, and no result is delivered.
        if (requestCode > 0) {
            srcAct.startActivityForResult(mIntent, requestCode);
        } else {
            srcAct.startActivity(mIntent);
        }
        // Only the activity and target are cleared; mIntent and requestCode keep their values.
        // With srcAct null, a second start() on the same Router has no activity to launch from, so
        // build a new chain instead.
        srcAct = null;
        targetAct = null;
    }

    /**
     * Every to...() method has this shape: look the class up by its name string, ignore any lookup
     * failure, create a new Intent and put the screen's extras. Naming classes as strings keeps
     * the screen classes out of this file's compile-time dependencies.
     */
    public Router toBlockChainWebActivity(String url) {
        try {
            // Any exception from the lookup is swallowed here. targetAct keeps its earlier value,
            // and nothing is reported at this point.
            targetAct = Class.forName("com.gz.lian.ui.BlockChainWebActivity");
        } catch (Exception e) {

        }
        // The URL goes under the key "linkUrl", while toWebActivity stores its URL under "url".
        // The two keys are distinct extras.
        mIntent = new Intent();
        mIntent.putExtra("linkUrl", url);
        return this;
    }

    /**
     * The three values are stored with their primitive types. The receiver must read "ignoreGIF"
     * as a boolean and "start" and "maxSize" as ints, because Intent extras keep the type they
     * were put with.
     */
    public Router toChooseImageActivity(boolean ignoreGIF, int start, int maxSize) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.ChooseImageActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("ignoreGIF", ignoreGIF);
        mIntent.putExtra("start", start);
        mIntent.putExtra("maxSize", maxSize);
        return this;
    }

    /**
     * The report id is stored under the generic key "id", not under a name derived from the
     * parameter.
     */
    public Router toAppealActivity(String reportId) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.AppealActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("id", reportId);
        return this;
    }

    /**
     * No extras are put. The Intent carries only the component that start() attaches.
     */
    public Router toAppealSuccessActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.AppealSuccessActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * "role" is stored as an int and the circle id as a String under "circleID". The order of the
     * putExtra calls does not affect what the receiver sees.
     */
    public Router toAuditingActivity(String id, int role) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.AuditingActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("role", role);
        mIntent.putExtra("circleID", id);
        return this;
    }

    public Router toBlackListActivity(String circleID) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.BlackListActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("circleID", circleID);
        return this;
    }

    /**
     * The parameters are domainId then domain, the reverse of the order the extras are put. Both
     * are Strings, so arguments swapped at a call site would still compile.
     */
    public Router toChooseChargeModeActivity(String domainId, String domain) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.ChooseChargeModeActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("domain", domain);
        mIntent.putExtra("domainId", domainId);
        return this;
    }

    /**
     * Carries a single boolean under "isFree"; a receiver reading it as another type gets that
     * getter's default.
     */
    public Router toChooseDomainsActivity(boolean isFree) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.ChooseDomainsActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("isFree", isFree);
        return this;
    }

    public Router toCircleActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.CircleActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toCircleClosureFragment() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.CircleClosureFragment");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toCircleCreateAuditFragment() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.CircleCreateAuditFragment");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toCircleCreateAuditResultFragment() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.CircleCreateAuditResultFragment");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * The Setup object is stored with the putExtra overload that matches its declared type. The
     * receiver reads it back under "setup" with the matching getter.
     */
    public Router toCircleDescActivity(CircleSetupResp.Setup setup) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.CircleDescActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("setup", setup);
        return this;
    }

    /**
     * Here "id" is a String. Other methods in this class put "id" as a long, so the type depends
     * on the destination screen.
     */
    public Router toCircleDetailActivity(String id) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.CircleDetailActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("id", id);
        return this;
    }

    public Router toCircleIntroFragment() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.CircleIntroFragment");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toCircleManagerActivity(String circleID) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.CircleManagerActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("circleID", circleID);
        return this;
    }

    /**
     * Puts four extras: role, charge_type and apply_permission as ints, and the id parameter as
     * "circleID". The parameter order differs from the put order, so call sites must follow the
     * signature.
     */
    public Router toCircleMembersActivity(String id, int role, int charge_type, int apply_permission) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.CircleMembersActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("charge_type", charge_type);
        mIntent.putExtra("role", role);
        mIntent.putExtra("circleID", id);
        mIntent.putExtra("apply_permission", apply_permission);
        return this;
    }

    /**
     * The whole CircleDetail object travels under "circle" rather than just its id.
     */
    public Router toCircleRenewActivity(CircleDetail circle) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.CircleRenewActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("circle", circle);
        return this;
    }

    public Router toCircleSetupActivity(String circleID) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.CircleSetupActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("circleID", circleID);
        return this;
    }

    /**
     * The path parameter is stored under "avatar", the same key toModifyAvatarActivity uses for
     * its avatar String.
     */
    public Router toClipAvatarActivity(String avatarPath) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.ClipAvatarActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("avatar", avatarPath);
        return this;
    }

    public Router toCreateCircleActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.CreateCircleActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * chargeType (int) and charge (String) travel as separate extras. domainId and domain use the
     * same keys as in toChooseChargeModeActivity and toSetJoinCostActivity.
     */
    public Router toCreateCircleFinalActivity(int chargeType, String charge, String domainId, String domain) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.CreateCircleFinalActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("charge", charge);
        mIntent.putExtra("domain", domain);
        mIntent.putExtra("chargeType", chargeType);
        mIntent.putExtra("domainId", domainId);
        return this;
    }

    public Router toEditCircleActivity(String id) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.EditCircleActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("circleID", id);
        return this;
    }

    public Router toEditCircleSuccessActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.EditCircleSuccessActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * id is a long under "topicID", while toReportTopicActivity and toTopicDetailActivity put
     * "topicID" as a String. The receiving screen decides which getter applies.
     */
    public Router toEditTopicActivity(long id, String circleName, String content, List<String> images) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.EditTopicActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("topicID", id);
        // The cast selects the Serializable overload. An ArrayList passes, a list whose class does
        // not implement Serializable fails here with a ClassCastException, and null passes the
        // cast and is stored as a null extra.
        mIntent.putExtra("images", (Serializable) images);
        mIntent.putExtra("circleName", circleName);
        mIntent.putExtra("content", content);
        return this;
    }

    /**
     * userId is stored as a long under "uid", next to the String "circleID".
     */
    public Router toFootprintActivity(String circleId, long userId) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.FootprintActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("uid", userId);
        mIntent.putExtra("circleID", circleId);
        return this;
    }

    /**
     * The CircleManager object is stored under the key "manage".
     */
    public Router toJoinTypeActivity(CircleManager manager) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.JoinTypeActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("manage", manager);
        return this;
    }

    /**
     * The name parameter is stored under "circleName", the key the topic screens also use.
     */
    public Router toKickedCircleActivity(String name) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.KickedCircleActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("circleName", name);
        return this;
    }

    /**
     * The cost String is stored under "defaultPrice", and the two flags as booleans under their
     * own names.
     */
    public Router toModifyJoinCostActivity(boolean isForever, boolean isRenew, String cost) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.ModifyJoinCostActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("isForever", isForever);
        mIntent.putExtra("defaultPrice", cost);
        mIntent.putExtra("isRenew", isRenew);
        return this;
    }

    public Router toMyCircleActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.MyCircleActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toMyCollectTopicsActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.MyCollectTopicsActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * Same role/circleID pair and types as toAuditingActivity.
     */
    public Router toNoRenewActivity(String circleID, int role) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.NoRenewActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("role", role);
        mIntent.putExtra("circleID", circleID);
        return this;
    }

    /**
     * money is stored as a double under "amount", while toRechargeConfirmActivity and
     * toRechargeSuccessActivity put "amount" as a float. For example, 9.9 here must be read back
     * as a double.
     */
    public Router toPayForCircleActivity(double money, String circleID, boolean isJoin, boolean isAuditing) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.PayForCircleActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("isJoin", isJoin);
        mIntent.putExtra("amount", money);
        mIntent.putExtra("isAuditing", isAuditing);
        mIntent.putExtra("circleID", circleID);
        return this;
    }

    /**
     * Both values are Strings; the name is passed along with the id.
     */
    public Router toPublishTopicActivity(String circleId, String circleName) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.PublishTopicActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("circleID", circleId);
        mIntent.putExtra("circleName", circleName);
        return this;
    }

    public Router toReportCircleActivity(String circleId) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.ReportCircleActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("circleID", circleId);
        return this;
    }

    /**
     * Here "topicID" holds a String.
     */
    public Router toReportTopicActivity(String topicId) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.ReportTopicActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("topicID", topicId);
        return this;
    }

    public Router toSearchCircleActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.SearchCircleActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * keyword is a String and search_type an int.
     */
    public Router toSearchCircleMoreActivity(String keyword, int search_type) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.SearchCircleMoreActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("keyword", keyword);
        mIntent.putExtra("search_type", search_type);
        return this;
    }

    public Router toSearchTopicActivity(String circleID) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.SearchTopicActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("circleID", circleID);
        return this;
    }

    /**
     * Parameter order is keyword then circleID; both are Strings, so their order at a call site
     * matters.
     */
    public Router toSearchTopicMoreActivity(String keyword, String circleID) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.SearchTopicMoreActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("circleID", circleID);
        mIntent.putExtra("keyword", keyword);
        return this;
    }

    /**
     * Same domain keys as toChooseChargeModeActivity, plus the boolean "isForever" that
     * toModifyJoinCostActivity also uses.
     */
    public Router toSetJoinCostActivity(boolean isForever, String domainId, String domain) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.SetJoinCostActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("isForever", isForever);
        mIntent.putExtra("domain", domain);
        mIntent.putExtra("domainId", domainId);
        return this;
    }

    /**
     * The flag parameter is stored under the key "jingxuan", and the String id under "topicID".
     */
    public Router toTopicDetailActivity(String id, boolean isJiangXuan) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.circle.TopicDetailActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("jingxuan", isJiangXuan);
        mIntent.putExtra("topicID", id);
        return this;
    }

    public Router toDomainRegisterActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.homepage.DomainRegisterActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toDomainRegisterSuccessActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.homepage.DomainRegisterSuccessActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * The int parameter is stored under "status", not under its parameter name.
     */
    public Router toDomainSearchResultActivity(String domain, int type) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.homepage.DomainSearchResultActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("domain", domain);
        mIntent.putExtra("status", type);
        return this;
    }

    /**
     * The list goes through putExtra(String, Serializable) because ArrayList implements
     * Serializable, and its PreDomain elements are carried inside it.
     */
    public Router toPrePayForDomainActivity(ArrayList<PreDomain> domains) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.homepage.PrePayForDomainActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("domains", domains);
        return this;
    }

    public Router toRecommendDetailActivity(String id) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.homepage.RecommendDetailActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("id", id);
        return this;
    }

    /**
     * putStringArrayListExtra is used, so the receiver reads "images" with
     * getStringArrayListExtra. "checkedPosition" is a plain int beside it.
     */
    public Router toImagePreViewActivity(ArrayList<String> images, int checkedPosition) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.ImagePreViewActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("checkedPosition", checkedPosition);
        mIntent.putStringArrayListExtra("images", images);
        return this;
    }

    /**
     * Only a message String is passed.
     */
    public Router toKickedActivity(String msg) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.KickedActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("msg", msg);
        return this;
    }

    /**
     * Passes an "action" String to the main screen; a null argument is stored as a null extra.
     */
    public Router toMainActivity(String action) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.MainActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("action", action);
        return this;
    }

    public Router toAuctionDetailActivity(String saleId) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.market.AuctionDetailActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("saleId", saleId);
        return this;
    }

    /**
     * The domain id is stored under the generic "id" key as a String.
     */
    public Router toAuctionLogActivity(String domainId) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.market.AuctionLogActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("id", domainId);
        return this;
    }

    public Router toDelegateBuyActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.market.DelegateBuyActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * Here "id" holds a long. For example, 42L must be read back with getLongExtra, and an int
     * getter would return its default instead.
     */
    public Router toDelegateDetailActivity(long id) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.market.DelegateDetailActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("id", id);
        return this;
    }

    public Router toDelegateSuccessActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.market.DelegateSuccessActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * Three value types share this Intent: saleId a String, saleType a long and price a float.
     */
    public Router toDomainPaySuccessActivity(String saleId, long saleType, float price) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.market.DomainPaySuccessActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("saleId", saleId);
        mIntent.putExtra("price", price);
        mIntent.putExtra("saleType", saleType);
        return this;
    }

    /**
     * The domain String goes under "id", expireTime is a long and price a float.
     */
    public Router toFinalPaymentActivity(String domain, long expireTime, float price) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.market.FinalPaymentActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("expireTime", expireTime);
        mIntent.putExtra("price", price);
        mIntent.putExtra("id", domain);
        return this;
    }

    public Router toFixedPriceDetailActivity(String saleId) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.market.FixedPriceDetailActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("saleId", saleId);
        return this;
    }

    /**
     * The int parameter is stored under "category"; toMarketDetailItemFragment uses the same key
     * and type.
     */
    public Router toMarketDetailActivity(int type) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.market.MarketDetailActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("category", type);
        return this;
    }

    public Router toMarketDetailItemFragment(int type) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.market.MarketDetailItemFragment");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("category", type);
        return this;
    }

    public Router toMarketPriceActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.market.MarketPriceActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toMarketSearchActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.market.MarketSearchActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * The search keyword is the only extra.
     */
    public Router toMarketSearchResultActivity(String keyword) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.market.MarketSearchResultActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("keyword", keyword);
        return this;
    }

    public Router toMyBuysActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.market.MyBuysActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toSaleDomainActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.market.SaleDomainActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * No extras. The target is resolved and launched like every other destination.
     */
    public Router toSplashActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.SplashActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toAboutActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.AboutActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toAccountRecordsActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.AccountRecordsActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toAccountSecurityActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.AccountSecurityActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * The list goes through the Serializable overload under "list"; toFixedPriceSetupActivity uses
     * the same key and element type.
     */
    public Router toActualPriceSetupActivity(ArrayList<DomainBase> list) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.ActualPriceSetupActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("list", list);
        return this;
    }

    /**
     * The Address object goes under "addr". A null reference is stored as a null extra.
     */
    public Router toAddOrEditAddrActivity(Address addr) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.AddOrEditAddrActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("addr", addr);
        return this;
    }

    /**
     * A boolean "select" flag is the only extra.
     */
    public Router toAddressManagerActivity(boolean select) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.AddressManagerActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("select", select);
        return this;
    }

    public Router toBindPhoneActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.BindPhoneActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * The int parameter is stored under "source".
     */
    public Router toCartActivity(int source) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.CartActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("source", source);
        return this;
    }

    public Router toCouponListActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.CouponListActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toDeviceListActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.DeviceListActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toDomainDetailActivity(String domain) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.DomainDetailActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("domain", domain);
        return this;
    }

    public Router toDomainManagerActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.DomainManagerActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toDomainRegisterLogActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.DomainRegisterLogActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * domain is a String and fromDetail a boolean.
     */
    public Router toDomainRenewActivity(String domain, boolean fromDetail) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.DomainRenewActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("domain", domain);
        mIntent.putExtra("fromDetail", fromDetail);
        return this;
    }

    public Router toFeedBackActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.FeedBackActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toFindPayPassActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.FindPayPassActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toFixedPriceSetupActivity(ArrayList<DomainBase> list) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.FixedPriceSetupActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("list", list);
        return this;
    }

    public Router toFindPasswordActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.login.FindPasswordActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * The int parameter is stored under "form_tab", not under its parameter name.
     */
    public Router toLoginActivity(int type) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.login.LoginActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("form_tab", type);
        return this;
    }

    /**
     * Three String extras named after the parameters.
     */
    public Router toMergeAccountActivity(String name, String avatar, String account) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.login.MergeAccountActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("name", name);
        mIntent.putExtra("avatar", avatar);
        mIntent.putExtra("account", account);
        return this;
    }

    public Router toLoginOrRegisterActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.LoginOrRegisterActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toMessageCenterActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.MessageCenterActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toMineCenterActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.MineCenterActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * Parameters come as avatar then domain; both are Strings, so argument order at call sites
     * matters.
     */
    public Router toModifyAvatarActivity(String avatar, String domain) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.ModifyAvatarActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("domain", domain);
        mIntent.putExtra("avatar", avatar);
        return this;
    }

    public Router toModifyNicknameActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.ModifyNicknameActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toModifyPasswordStepOneActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.ModifyPasswordStepOneActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toModifyPasswordStepTwoActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.ModifyPasswordStepTwoActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toModifyPayPassActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.ModifyPayPassActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toModifyPhoneStepOneActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.ModifyPhoneStepOneActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toModifyPhoneStepTwoActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.ModifyPhoneStepTwoActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toMyDelegateListActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.MyDelegateListActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toMyDomainsActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.MyDomainsActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toMyFollowListActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.MyFollowListActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toMyTradeListActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.MyTradeListActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toOnSaleSuccessActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.OnSaleSuccessActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toPaySetupActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.PaySetupActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toPointRecordsActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.PointRecordsActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toRealNameActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.RealNameActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toRechargeActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.RechargeActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * payType is stored under "recharge_type" and price as a float under "amount".
     */
    public Router toRechargeConfirmActivity(float price, int payType) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.RechargeConfirmActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("amount", price);
        mIntent.putExtra("recharge_type", payType);
        return this;
    }

    /**
     * In this method "recharge_type" holds the rechargeType argument and payType is stored under
     * "pay_type". price is a float under "amount", as in toRechargeConfirmActivity.
     */
    public Router toRechargeSuccessActivity(float price, int payType, int rechargeType) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.RechargeSuccessActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("amount", price);
        mIntent.putExtra("recharge_type", rechargeType);
        mIntent.putExtra("pay_type", payType);
        return this;
    }

    public Router toInputInviteCodeActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.register.InputInviteCodeActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toRegisterActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.register.RegisterActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * Passes the renewed domain String under "domain".
     */
    public Router toRenewSuccessActivity(String domain) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.RenewSuccessActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("domain", domain);
        return this;
    }

    public Router toSearchNationCodeActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.SearchNationCodeActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toSelectNationCodeActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.SelectNationCodeActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toSetPayPassActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.SetPayPassActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toSetupActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.SetupActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * The id is stored as a String under "sale_id".
     */
    public Router toTradeDetailActivity(String id) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.TradeDetailActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("sale_id", id);
        return this;
    }

    public Router toViewsHistoryActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.ViewsHistoryActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toWalletActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.user.WalletActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * No extras; the Intent carries only the component.
     */
    public Router toAwardLogActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.AwardLogActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * exchangeId is a String under "exchange_id" and id a long under "id".
     * toDiamondGoodsDetailActivity puts the same pair with the same types.
     */
    public Router toBoxGoodsDetailActivity(long id, String exchangeId) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.BoxGoodsDetailActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("exchange_id", exchangeId);
        mIntent.putExtra("id", id);
        return this;
    }

    /**
     * The id is a long, as in the other challenge screens that take one.
     */
    public Router toChallengeErrorLogActivity(long id) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.ChallengeErrorLogActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("id", id);
        return this;
    }

    public Router toChallengeFinishActivity(long id) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.ChallengeFinishActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("id", id);
        return this;
    }

    /**
     * The whole Challenge object goes under "item", not just its id as in
     * toChallengeStartActivity.
     */
    public Router toChallengeReadyActivity(Challenge item) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.ChallengeReadyActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("item", item);
        return this;
    }

    public Router toChallengeStartActivity(long id) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.ChallengeStartActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("id", id);
        return this;
    }

    public Router toDiamondGoodsDetailActivity(long id, String exchangeId) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.DiamondGoodsDetailActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("exchange_id", exchangeId);
        mIntent.putExtra("id", id);
        return this;
    }

    public Router toDiamondRecordActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.DiamondRecordActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toDiamondStoreActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.DiamondStoreActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toDuoBaoActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.DuoBaoActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * The id is a long.
     */
    public Router toDuoBaoGoodsDetailActivity(long id) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.DuoBaoGoodsDetailActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("id", id);
        return this;
    }

    public Router toFunnyChallengeActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.FunnyChallengeActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toGuessingActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.GuessingActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toGuessingRuleActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.GuessingRuleActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toMyGuessingActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.MyGuessingActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toMyInviteCodeActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.MyInviteCodeActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toOpenBoxActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.OpenBoxActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toPowerRecordActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.PowerRecordActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toRankListActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.RankListActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * No extras are put before start() attaches the component.
     */
    public Router toTaskCenterActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.TaskCenterActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    public Router toTreasureNoticesActivity() {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.TreasureNoticesActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        return this;
    }

    /**
     * logoRes is stored as an int and value as a String.
     */
    public Router toVirtualPrizeDetailActivity(int logoRes, String value) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.wabao.VirtualPrizeDetailActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("value", value);
        mIntent.putExtra("logoRes", logoRes);
        return this;
    }

    /**
     * The URL is stored under "url", unlike the "linkUrl" key that toBlockChainWebActivity uses.
     */
    public Router toWebActivity(String url) {
        try {
            targetAct = Class.forName("com.gz.lian.ui.WebActivity");
        } catch (Exception e) {

        }
        mIntent = new Intent();
        mIntent.putExtra("url", url);
        return this;
    }

}
