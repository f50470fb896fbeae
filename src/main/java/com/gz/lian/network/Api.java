/*
 * Wraps each server call the app makes in a static method that fills a JSONObject body, pairs it
 * with a group name and an action name through ParamBuilder, and adds a PostRequest to the queue
 * from RequestManager.getRequestQueue(). Each method returns at once, and the parsed result
 * reaches the caller's ResponListener later. The class has no fields, so the shared queue is the
 * only state the methods share. A Gson TypeToken tells each request which generic response type to
 * parse into. Multi-step flows reuse one action with a step number, and the caller picks which
 * step each call sends.
 */
package com.gz.lian.network;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.gz.lian.Config;
import com.gz.lian.db.impl.NoticeImpl;
import com.gz.lian.mode.Address;
import com.gz.lian.mode.AuctionLog;
import com.gz.lian.mode.Banner;
import com.gz.lian.mode.BaseCircle;
import com.gz.lian.mode.BoxGoods;
import com.gz.lian.mode.Category;
import com.gz.lian.mode.CategoryPrice;
import com.gz.lian.mode.Challenge;
import com.gz.lian.mode.ChallengeRank;
import com.gz.lian.mode.ChallengeResult;
import com.gz.lian.mode.CircleDetail;
import com.gz.lian.mode.CircleManager;
import com.gz.lian.mode.CircleMember;
import com.gz.lian.mode.CircleMemberTotal;
import com.gz.lian.mode.CircleSaleItem;
import com.gz.lian.mode.Coupon;
import com.gz.lian.mode.Delegate;
import com.gz.lian.mode.Diamond;
import com.gz.lian.mode.DiamondRecord;
import com.gz.lian.mode.DomainBase;
import com.gz.lian.mode.DomainSaleDetail;
import com.gz.lian.mode.DomainSaleStatus;
import com.gz.lian.mode.DomainStatus;
import com.gz.lian.mode.DuoBaoItem;
import com.gz.lian.mode.FinalPayResp;
import com.gz.lian.mode.Gift;
import com.gz.lian.mode.GiftPrize;
import com.gz.lian.mode.GoodsDetail;
import com.gz.lian.mode.GoodsItem;
import com.gz.lian.mode.GuessCategory;
import com.gz.lian.mode.GuessItem;
import com.gz.lian.mode.GuessingInfo;
import com.gz.lian.mode.InviteCode;
import com.gz.lian.mode.MarketDomain;
import com.gz.lian.mode.MarketItem;
import com.gz.lian.mode.MyDomain;
import com.gz.lian.mode.MyGuessing;
import com.gz.lian.mode.Notices;
import com.gz.lian.mode.OnSaleDomain;
import com.gz.lian.mode.PointRecord;
import com.gz.lian.mode.PowerRecord;
import com.gz.lian.mode.PreDomain;
import com.gz.lian.mode.Question;
import com.gz.lian.mode.RecommondDetail;
import com.gz.lian.mode.RegisterLog;
import com.gz.lian.mode.TaskStatus;
import com.gz.lian.mode.TopTenRankItem;
import com.gz.lian.mode.TopicCollect;
import com.gz.lian.mode.TopicItem;
import com.gz.lian.mode.TradeDetail;
import com.gz.lian.mode.TradeItem;
import com.gz.lian.mode.TreasureNoticeList;
import com.gz.lian.mode.UserAsset;
import com.gz.lian.mode.WaBaoLogItem;
import com.gz.lian.network.request.ImageRequest;
import com.gz.lian.network.response.AliOssTokenResponse;
import com.gz.lian.network.response.AuctionResp;
import com.gz.lian.network.response.BindPhoneResp;
import com.gz.lian.network.response.CalculateRenewResp;
import com.gz.lian.network.response.CartResp;
import com.gz.lian.network.response.CheckUpdateResp;
import com.gz.lian.network.response.CircleSetupResp;
import com.gz.lian.network.response.CouponListResponse;
import com.gz.lian.network.response.DelegateDetailResp;
import com.gz.lian.network.response.DeviceListResp;
import com.gz.lian.network.response.FootprintResp;
import com.gz.lian.network.response.GamePlayResp;
import com.gz.lian.network.response.HomePageCircleResp;
import com.gz.lian.network.response.HotCircleResp;
import com.gz.lian.network.response.HotTopicResp;
import com.gz.lian.network.response.IdentifyInfoResp;
import com.gz.lian.network.response.LoginResp;
import com.gz.lian.network.response.MarketResp;
import com.gz.lian.network.response.ModifyPayPassResp;
import com.gz.lian.network.response.OpenBoxResp;
import com.gz.lian.network.response.PayResponse;
import com.gz.lian.network.response.QuestionResp;
import com.gz.lian.network.response.SearchCircleResp;
import com.gz.lian.network.response.ShareOptionResp;
import com.gz.lian.network.response.SmsCodeResp;
import com.gz.lian.network.response.TaskFinishResp;
import com.gz.lian.network.response.TopicDetailResp;
import com.gz.lian.network.response.TotalListResponse;
import com.gz.lian.utils.Utils;
import com.gz.volley.DownloadFileRequest;
import com.gz.volley.ParamBuilder;
import com.gz.volley.PostRequest;
import com.gz.volley.RequestManager;
import com.gz.volley.ResponListener;
import com.gz.volley.response.BaseResponse;
import com.gz.volley.response.DownloadFileResponse;
import com.gz.volley.response.IDResponse;
import com.gz.volley.response.ListResponse;
import com.gz.volley.response.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and no instance state, so it is used without construction. Each method
 * stands alone: it builds its own body, its own request and its own type token, and none of them
 * reads or changes anything another method leaves behind.
 */
public class Api {

    /**
     * 用户登录
     *
     * @param context
     * @param account
     * @param password
     * @param type
     */
    public static void login(Context context,
                             ResponListener<Response<LoginResp>> listener,
                             String account, String password, String code, int type, String captcha) {
        // The three login methods fill the body the same way. Device id from Utils.getDeviceID,
        // client fixed at 1, then the credentials, then device facts. Keys whose argument is null
        // are skipped, so crcode and captcha are sent only when the caller has them, for example
        // after the server has asked for a captcha.
        JSONObject object = new JSONObject();
        try {
            object.put("udid", Utils.getDeviceID(context));
            object.put("account", account);
            object.put("password", password);
            object.put("client", 1);
            object.put("type", type);
            if (code != null) {
                object.put("crcode", code);
            }
            if (captcha != null) {
                object.put("captcha", captcha);
            }
            // No separator is added between the prefix and the release string: a RELEASE of "9"
            // yields "android9". The device key on the next line joins brand and model with a
            // hyphen instead.
            object.put("os", "android" + android.os.Build.VERSION.RELEASE);
            object.put("device", android.os.Build.BRAND + "-" + android.os.Build.MODEL);
            object.put("version", Utils.getVersionName(context));
            // Screen size can only be read here through an Activity's window manager. When the
            // context is an application or service context, the resolution key is left out and the
            // rest of the body is still sent.
            if (context instanceof Activity) {
                Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                // Sent as width, an asterisk, then height: a 1080 by 2160 display gives the text
                // "1080*2160".
                object.put("resolution", point.x + "*" + point.y);
            }
        } catch (Exception e) {
            // Any failure while filling the body is printed and swallowed, whether a JSONException
            // from put or a runtime error from the Utils calls. The request below still goes out
            // with whatever keys were put before the failure, so a missing key on the server side
            // can trace back to here.
            e.printStackTrace();
        }
        // The group and action strings select the endpoint. Password, wechat and sms login all use
        // the group "LianUser" and differ only in the action name.
        ParamBuilder paramBuilder = new ParamBuilder("LianUser", "login", object);
        // The anonymous TypeToken subclass keeps the full generic type Response<LoginResp>, which
        // a plain class literal would lose to erasure. That lets the request parse a typed
        // LoginResp payload for the listener; the same idiom repeats in every method below.
        PostRequest<Response<LoginResp>> request = new PostRequest<Response<LoginResp>>(paramBuilder.build(), listener,
                new TypeToken<Response<LoginResp>>() {
                }.getType());
        // Adding to the queue only schedules the call. This method returns before any network work
        // happens, and success or failure is reported later through listener.
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 使用微信登陆账号
     *
     * @param context
     * @param listener
     * @param openid
     * @param unionid
     * @param nickname
     * @param sex
     * @param headimgurl
     */
    public static void loginByWechat(Context context,
                                     ResponListener<Response<LoginResp>> listener,
                                     String openid, String unionid, String nickname,
                                     String sex, String headimgurl) {
        // Sends the third-party identity pair openid and unionid in place of account and password.
        // The device facts that follow match login's, so the server gets the same context
        // whichever login path the user takes.
        JSONObject object = new JSONObject();
        try {
            object.put("udid", Utils.getDeviceID(context));
            object.put("openid", openid);
            object.put("unionid", unionid);
            object.put("client", 1);
            // Unlike nickname and headimgurl, sex has no null check. With Android's org.json,
            // putting a null value removes the key, so a null sex ends up absent rather than sent
            // as null.
            object.put("sex", sex);
            if (nickname != null) {
                object.put("nickname", nickname);
            }
            if (headimgurl != null) {
                object.put("headimgurl", headimgurl);
            }
            object.put("os", "android" + android.os.Build.VERSION.RELEASE);
            object.put("device", android.os.Build.BRAND + "-" + android.os.Build.MODEL);
            object.put("version", Utils.getVersionName(context));
            // Same Activity-only rule as in login: with any other kind of context the resolution
            // key is left out.
            if (context instanceof Activity) {
                Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                object.put("resolution", point.x + "*" + point.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Action "login_wechat" in the same group, parsed into the same LoginResp shape, so one
        // response handler can serve every login method.
        ParamBuilder paramBuilder = new ParamBuilder("LianUser", "login_wechat", object);
        PostRequest<Response<LoginResp>> request = new PostRequest<Response<LoginResp>>(paramBuilder.build(), listener,
                new TypeToken<Response<LoginResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 使用短信登陆
     *
     * @param context
     * @param listener
     * @param phone
     * @param smsCode
     * @param crcode
     * @param loginStep
     */
    public static void loginBySms(Context context,
                                  ResponListener<Response<LoginResp>> listener,
                                  String phone, String smsCode, String crcode, String captcha, int loginStep) {
        // One method serves every step of SMS login. loginStep is always sent, and the caller
        // decides which optional pieces go with it: sms_code, crcode and captcha are each left out
        // when null.
        JSONObject object = new JSONObject();
        try {
            // The step number is sent as given. Nothing here checks that it matches the fields
            // present, so keeping step and fields consistent is the caller's job.
            object.put("login_step",loginStep);
            object.put("udid", Utils.getDeviceID(context));
            // The phone number travels under the key account, the same key password login uses,
            // not under phone as in register.
            object.put("account", phone);
            if (smsCode != null) {
                object.put("sms_code", smsCode);
            }
            object.put("client", 1);
            if (crcode != null) {
                object.put("crcode", crcode);
            }
            if (captcha != null) {
                object.put("captcha", captcha);
            }
            object.put("os", "android" + android.os.Build.VERSION.RELEASE);
            object.put("device", android.os.Build.BRAND + "-" + android.os.Build.MODEL);
            object.put("version", Utils.getVersionName(context));
            // Same Activity-only resolution rule as in the other logins.
            if (context instanceof Activity) {
                Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                object.put("resolution", point.x + "*" + point.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every step expects Response<LoginResp>, because the type token below is fixed. A step
        // whose reply carries no login data still has to parse into that shape.
        ParamBuilder paramBuilder = new ParamBuilder("LianUser", "login_sms", object);
        PostRequest<Response<LoginResp>> request = new PostRequest<Response<LoginResp>>(paramBuilder.build(), listener,
                new TypeToken<Response<LoginResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取注册短信验证码
     *
     * @param context
     * @param listener
     * @param phone
     * @param crcode
     */
    public static void sendRegisterSmsCode(Context context, ResponListener<Response<SmsCodeResp>> listener,
                                           String phone, String captcha, String crcode) {
        // First half of registration. register_step is hard-wired to 0 and the reply is parsed as
        // SmsCodeResp. register() sends step 1 to the same action with the SMS code the user
        // received.
        JSONObject object = new JSONObject();
        try {
            object.put("udid", Utils.getDeviceID(context));
            object.put("client", 1);
            object.put("register_step", 0);
            object.put("phone", phone);
            // crcode has no null check. A null argument leaves the key out, because org.json drops
            // null values on put.
            object.put("crcode", crcode);
            // TextUtils.isEmpty treats both null and "" as absent, so an empty captcha field on
            // screen is not sent at all.
            if (!TextUtils.isEmpty(captcha)) {
                object.put("captcha", captcha);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same group and action as register(). Only register_step and the expected response type
        // tell the two calls apart.
        ParamBuilder paramBuilder = new ParamBuilder("LianUser", "register", object);
        PostRequest<Response<SmsCodeResp>> request = new PostRequest<Response<SmsCodeResp>>(paramBuilder.build(), listener,
                new TypeToken<Response<SmsCodeResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 执行注册
     *
     * @param context
     * @param listener
     * @param phone
     * @param smsCode
     * @param crcode
     */
    public static void register(Context context, ResponListener<Response<LoginResp>> listener,
                                String phone, String smsCode, String crcode) {
        // Second half of registration. It sends register_step 1 with the SMS code and the same
        // device facts the logins send, and expects a LoginResp, so a successful registration
        // gives the caller the same payload as a login.
        JSONObject object = new JSONObject();
        try {
            object.put("udid", Utils.getDeviceID(context));
            object.put("client", 1);
            object.put("phone", phone);
            object.put("register_step", 1);
            object.put("crcode", crcode);
            if (smsCode != null) {
                object.put("sms_code", smsCode);
            }
            object.put("os", "android" + android.os.Build.VERSION.RELEASE);
            object.put("device", android.os.Build.BRAND + "-" + android.os.Build.MODEL);
            // Reads versionName straight from PackageManager instead of through
            // Utils.getVersionName. getPackageInfo declares NameNotFoundException; if it is
            // thrown, the catch below also skips the resolution key, because that key comes after
            // this line.
            object.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName);
            // Resolution is added only for an Activity context, as in the login methods.
            if (context instanceof Activity) {
                Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                object.put("resolution", point.x + "*" + point.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The action matches sendRegisterSmsCode. The step number put above is what separates the
        // two calls.
        ParamBuilder paramBuilder = new ParamBuilder("LianUser", "register", object);
        PostRequest<Response<LoginResp>> request = new PostRequest<Response<LoginResp>>(paramBuilder.build(), listener,
                new TypeToken<Response<LoginResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取Banner列表
     *
     * @param listener
     * @param type
     */
    public static void listBanners(ResponListener<ListResponse<Banner>> listener, int type) {
        // Only the banner type is sent. The method does not check the value, so an unknown type
        // reaches the server unchanged.
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Group "Lian", action "banner". The reply is a list wrapper parsed as
        // ListResponse<Banner>.
        ParamBuilder builder = new ParamBuilder("Lian", "banner", object);
        PostRequest<ListResponse<Banner>> request = new PostRequest<ListResponse<Banner>>(builder.build(), listener,
                new TypeToken<ListResponse<Banner>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取公告列表
     *
     * @param listener
     */
    public static void listLoopNotices(ResponListener<ListResponse<Notices>> listener) {
        // Empty body. The action name alone selects the data; the JSONObject exists only because
        // ParamBuilder takes one.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianTreasure", "loop_notices", object);
        PostRequest<ListResponse<Notices>> request = new PostRequest<ListResponse<Notices>>(builder.build(), listener,
                new TypeToken<ListResponse<Notices>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取实际行情列表
     *
     * @param listener
     * @param actualType
     */
    public static void listActualMarket(ResponListener<ListResponse<MarketItem>> listener, int actualType) {
        JSONObject object = new JSONObject();
        try {
            // The parameter named actualType is sent under the key sort, so anyone matching this
            // call to server fields should look for sort.
            object.put("sort", actualType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "actual_market", object);
        PostRequest<ListResponse<MarketItem>> request = new PostRequest<ListResponse<MarketItem>>(builder.build(), listener,
                new TypeToken<ListResponse<MarketItem>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取推荐列表
     *
     * @param listener
     * @param page
     */
    public static void listRecommondDomains(ResponListener<ListResponse<DomainBase>> listener, int page) {
        JSONObject object = new JSONObject();
        try {
            // Page number sent as given. No default or lower bound is applied here, so where
            // paging starts depends on the caller's first value.
            object.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "recommend_domains", object);
        PostRequest<ListResponse<DomainBase>> request = new PostRequest<ListResponse<DomainBase>>(builder.build(), listener,
                new TypeToken<ListResponse<DomainBase>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取市场列表
     *
     * @param listener
     * @param page
     * @param type
     */
    public static void listMarketDomains(ResponListener<ListResponse<MarketDomain>> listener, int page, int type) {
        // Takes page and type in the same shape as listFollow and parses into the same
        // MarketDomain list. A screen can switch between the market list and the followed list by
        // changing only which method it calls.
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
            object.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "market_domains", object);
        PostRequest<ListResponse<MarketDomain>> request = new PostRequest<ListResponse<MarketDomain>>(builder.build(), listener,
                new TypeToken<ListResponse<MarketDomain>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取市场关注列表
     *
     * @param listener
     * @param page
     * @param type
     */
    public static void listFollow(ResponListener<ListResponse<MarketDomain>> listener, int page, int type) {
        // Same body and response type as listMarketDomains; only the action "list_follow" differs.
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
            object.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "list_follow", object);
        PostRequest<ListResponse<MarketDomain>> request = new PostRequest<ListResponse<MarketDomain>>(builder.build(), listener,
                new TypeToken<ListResponse<MarketDomain>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 检测域名
     *
     * @param listener
     * @param domain
     */
    public static void checkDomain(ResponListener<Response<DomainStatus>> listener, String domain) {
        // Checks a single name and gets one DomainStatus back. predictRegisterDomain handles
        // several names in one call.
        JSONObject object = new JSONObject();
        try {
            object.put("domain", domain);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "check_domain", object);
        PostRequest<Response<DomainStatus>> request = new PostRequest<Response<DomainStatus>>(builder.build(), listener,
                new TypeToken<Response<DomainStatus>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 预注册域名检测
     *
     * @param listener
     * @param domains
     */
    public static void predictRegisterDomain(ResponListener<ListResponse<PreDomain>> listener, List<String> domains) {
        // Turns the list of names into a JSON array and then into its string form, so domains
        // travels as text inside the body, not as a nested array.
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // A null list throws here. The catch prints it and the request is still sent without
            // domains. An empty list sends the text "[]".
            for (String domain : domains) {
                array.put(domain);
            }
            // Example: the names a.com and b.cn become the string ["a.com","b.cn"] under domains.
            object.put("domains", array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "predict_register", object);
        PostRequest<ListResponse<PreDomain>> request = new PostRequest<ListResponse<PreDomain>>(builder.build(), listener,
                new TypeToken<ListResponse<PreDomain>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 支付并注册域名
     *
     * @param listener
     * @param domains
     * @param password
     * @param couponId
     */
    public static void payForRegisterDomain(ResponListener<BaseResponse> listener, ArrayList<PreDomain> domains, String password, long couponId) {
        // Pays for names, usually those already checked with predictRegisterDomain. Only each
        // PreDomain's domain field is sent, as a stringified array, together with the pay password
        // and an optional coupon.
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (PreDomain domain : domains) {
                array.put(domain.domain);
            }
            object.put("domains", array.toString());
            // The pay password passes through Utils.MD5 and only that result is put, the same
            // treatment buyFixedDomain and renewDomain give it.
            object.put("pay_pass", Utils.MD5(password));
            // Only a positive couponId is sent. 0 means no coupon, and a negative value is dropped
            // the same way.
            if (couponId > 0) {
                object.put("coupon_id", couponId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "register_domain", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 添加域名到购物车
     *
     * @param listener
     * @param domain
     */
    public static void addDomainToCart(ResponListener<BaseResponse> listener, String domain) {
        // Adds one name per call. deleteCart removes many at once with a stringified array.
        JSONObject object = new JSONObject();
        try {
            object.put("domain", domain);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "add_cart", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取购物车中域名列表
     *
     * @param listener
     */
    public static void listCart(ResponListener<Response<CartResp>> listener) {
        // Empty body. The cart comes back as one CartResp object rather than as a list wrapper.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("Lian", "list_cart", object);
        PostRequest<Response<CartResp>> request = new PostRequest<Response<CartResp>>(builder.build(), listener,
                new TypeToken<Response<CartResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 将购物车中的域名删除
     *
     * @param listener
     * @param domains
     */
    public static void deleteCart(ResponListener<BaseResponse> listener, List<String> domains) {
        // Same list-to-text conversion as predictRegisterDomain: a list holding a.com is sent as
        // the text ["a.com"]. A null list is caught, and the request then goes out without
        // domains.
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (String domain : domains) {
                array.put(domain);
            }
            object.put("domains", array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "delete_cart", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取我的域名
     *
     * @param listener
     * @param page
     * @param type
     * @param sort
     * @param keyword
     * @param filterSite
     * @param filterExpire
     */
    public static void listMyDomains(ResponListener<ListResponse<MyDomain>> listener, int page, int type, int sort,
                                     String keyword, int filterSite, int filterExpire) {
        // Page, type, sort and both filter flags are always sent, including zeros. Only keyword is
        // optional.
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
            object.put("type", type);
            object.put("sort", sort);
            object.put("filter_site", filterSite);
            object.put("filter_expire", filterExpire);
            // A null or empty keyword means no keyword key at all, so the server sees a search
            // with no keyword rather than a search for an empty string.
            if (!TextUtils.isEmpty(keyword)) {
                object.put("keyword", keyword);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "my_domains", object);
        PostRequest<ListResponse<MyDomain>> request = new PostRequest<ListResponse<MyDomain>>(builder.build(), listener,
                new TypeToken<ListResponse<MyDomain>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 批量挂卖域名
     *
     * @param listener
     * @param saleType
     * @param domains
     */
    public static void onSaleDomains(ResponListener<BaseResponse> listener, int saleType, List<OnSaleDomain> domains) {
        // Puts several domains on sale in one call, all sharing the same sale_type. Each
        // OnSaleDomain becomes its own JSON object inside sale_content.
        JSONObject object = new JSONObject();
        try {
            object.put("sale_type", saleType);
            JSONArray array = new JSONArray();
            for (OnSaleDomain domain : domains) {
                JSONObject domainObject = new JSONObject();
                domainObject.put("domain", domain.domain);
                domainObject.put("price", domain.price);
                // The saleTime field of OnSaleDomain is sent under the key sale_days.
                domainObject.put("sale_days", domain.saleTime);
                // price_range and desc are optional for each domain and are left out when null, so
                // entries in one batch may carry different keys.
                if (domain.priceRange != null) {
                    domainObject.put("price_range", domain.priceRange);
                }
                if (domain.desc != null) {
                    domainObject.put("desc", domain.desc);
                }
                array.put(domainObject);
            }
            // The array goes out as text. For two domains the value looks like
            // [{"domain":...,"price":...,"sale_days":...},{...}].
            object.put("sale_content", array.toString());
        } catch (Exception e) {
            // If any element fails, for example a null entry in the list, the loop stops and
            // sale_content is never put, while sale_type has already been put and is still sent.
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "on_sale", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取出售信息
     *
     * @param listener
     * @param saleId
     */
    public static void getSaleDetail(ResponListener<Response<DomainSaleDetail>> listener, String saleId) {
        // saleId goes out under id. getTradeDetail sends a sale id under sale_id, so the key
        // depends on the action.
        JSONObject object = new JSONObject();
        try {
            object.put("id", saleId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "domain_detail", object);
        PostRequest<Response<DomainSaleDetail>> request = new PostRequest<Response<DomainSaleDetail>>(builder.build(), listener,
                new TypeToken<Response<DomainSaleDetail>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 统计访问量
     *
     * @param listener
     * @param id
     */
    public static void viewsSaleDetail(ResponListener<BaseResponse> listener, String id) {
        // Reports one view of the sale with this id. The listener receives only a BaseResponse
        // with no detail payload.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "views_domain", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 购买出售域名
     *
     * @param listener
     * @param id
     * @param password
     * @param couponId
     */
    public static void buyFixedDomain(ResponListener<BaseResponse> listener, String id, String password, long couponId) {
        // Buys a fixed-price sale. Sends the sale id, the pay password passed through Utils.MD5,
        // and a coupon only when couponId is positive.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("pay_pass", Utils.MD5(password));
            if (couponId > 0) {
                object.put("coupon_id", couponId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "buy_fixedsale", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 下架域名
     *
     * @param listener
     * @param id
     * @param password
     */
    public static void offSaleDomains(ResponListener<BaseResponse> listener, String id, String password) {
        // Withdraws a sale by id. pay_pass is optional here and is left out when password is null.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            // When present, the password is passed through Utils.MD5 before being put, as in the
            // other payment calls that hash it.
            if (password != null) {
                object.put("pay_pass", Utils.MD5(password));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "off_sale", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 设置支付密码
     *
     * @param listener
     * @param step
     * @param code
     * @param captcha
     * @param password
     */
    public static void setPayPass(ResponListener<Response<SmsCodeResp>> listener, int step, String code, String captcha, String password) {
        // Serves every step of setting a pay password. step is always sent, and code, captcha and
        // the new pay_pass are each added only when non-null, so an early call can carry just the
        // verification data and a later one the password.
        JSONObject object = new JSONObject();
        try {
            object.put("step", step);
            if (code != null) {
                object.put("code", code);
            }
            if (captcha != null) {
                object.put("captcha", captcha);
            }
            if (password != null) {
                // Only the Utils.MD5 result is put, not the password argument itself.
                object.put("pay_pass", Utils.MD5(password));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianUser", "set_paypass", object);
        PostRequest<Response<SmsCodeResp>> request = new PostRequest<Response<SmsCodeResp>>(builder.build(), listener,
                new TypeToken<Response<SmsCodeResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 修改支付密码
     *
     * @param listener
     * @param modifyStep
     * @param oldPaypass
     * @param newPaypass
     */
    public static void modifyPaypass(ResponListener<Response<ModifyPayPassResp>> listener, int modifyStep, String oldPaypass, String newPaypass) {
        // modify_step is always sent. The old and new pay passwords each pass through Utils.MD5
        // and are left out when null, so a step can carry only one of them.
        JSONObject object = new JSONObject();
        try {
            object.put("modify_step", modifyStep);
            if (oldPaypass != null) {
                object.put("old_paypass", Utils.MD5(oldPaypass));
            }
            if (newPaypass != null) {
                object.put("new_paypass", Utils.MD5(newPaypass));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianUser", "modify_paypass", object);
        PostRequest<Response<ModifyPayPassResp>> request = new PostRequest<Response<ModifyPayPassResp>>(builder.build(), listener,
                new TypeToken<Response<ModifyPayPassResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取交易记录
     *
     * @param listener
     * @param type
     * @param page
     */
    public static void listMyTrade(ResponListener<ListResponse<TradeItem>> listener, int type, int page) {
        JSONObject object = new JSONObject();
        try {
            // The parameter type is sent under trade_type; listCoupons uses the same key for its
            // type.
            object.put("trade_type", type);
            object.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "list_trade", object);
        PostRequest<ListResponse<TradeItem>> request = new PostRequest<ListResponse<TradeItem>>(builder.build(), listener,
                new TypeToken<ListResponse<TradeItem>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取交易记录详情
     *
     * @param listener
     * @param id
     */
    public static void getTradeDetail(ResponListener<Response<TradeDetail>> listener, String id) {
        JSONObject object = new JSONObject();
        try {
            // The id argument goes out under sale_id, not under id as in getSaleDetail.
            object.put("sale_id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "trade_detail", object);
        PostRequest<Response<TradeDetail>> request = new PostRequest<Response<TradeDetail>>(builder.build(), listener,
                new TypeToken<Response<TradeDetail>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取钻石列表
     *
     * @param listener
     */
    public static void listDiamonds(ResponListener<ListResponse<Diamond>> listener) {
        // Empty body. The reply parses into Diamond objects, and that same list can be passed to
        // collectDiamond.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianTreasure", "list_diamond", object);
        PostRequest<ListResponse<Diamond>> request = new PostRequest<ListResponse<Diamond>>(builder.build(), listener,
                new TypeToken<ListResponse<Diamond>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 收集钻石
     *
     * @param listener
     * @param diamonds
     */
    public static void collectDiamond(ResponListener<BaseResponse> listener, List<Diamond> diamonds) {
        // Collects several diamonds in one call by sending only their ids, as a stringified JSON
        // array under ids.
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (Diamond diamond : diamonds) {
                // Example: diamonds with numeric ids 5 and 9 produce the text [5,9]. An empty list
                // sends [], and a null list ends in the catch, leaving ids out.
                array.put(diamond.getId());
            }
            object.put("ids", array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "collect_diamond", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取用户财产
     *
     * @param listener
     */
    public static void getUserAsset(ResponListener<Response<UserAsset>> listener) {
        // Empty body to treasure_info. The reply fills one UserAsset object.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianTreasure", "treasure_info", object);
        PostRequest<Response<UserAsset>> request = new PostRequest<Response<UserAsset>>(builder.build(), listener,
                new TypeToken<Response<UserAsset>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 设置登录密码
     *
     * @param listener
     * @param modifyStep
     * @param code
     * @param captcha
     * @param newPass
     */
    public static void setLoginPass(ResponListener<Response<SmsCodeResp>> listener, int modifyStep, String code, String captcha, String newPass) {
        // Same step pattern as setPayPass, but keyed modify_step and sent to action modify_pass.
        // new_pass passes through Utils.MD5 and is left out while null.
        JSONObject object = new JSONObject();
        try {
            object.put("modify_step", modifyStep);
            if (code != null) {
                object.put("code", code);
            }
            if (captcha != null) {
                object.put("captcha", captcha);
            }
            if (newPass != null) {
                object.put("new_pass", Utils.MD5(newPass));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianUser", "modify_pass", object);
        PostRequest<Response<SmsCodeResp>> request = new PostRequest<Response<SmsCodeResp>>(builder.build(), listener,
                new TypeToken<Response<SmsCodeResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 修改绑定手机号
     *
     * @param listener
     * @param modifyStep  步骤
     * @param code        短信验证码
     * @param captcha     验证码
     * @param phone       新手机号
     * @param countryCode 国家码
     */
    public static void modifyPhone(ResponListener<Response<SmsCodeResp>> listener, int modifyStep, String code,
                                   String captcha, String phone, String countryCode) {
        // Each optional field is skipped when null. An early step can therefore send only
        // verification data, and a later one the new phone and its country code under new_phone
        // and nation_code.
        JSONObject object = new JSONObject();
        try {
            object.put("modify_step", modifyStep);
            if (code != null) {
                object.put("code", code);
            }
            if (captcha != null) {
                object.put("captcha", captcha);
            }
            if (phone != null) {
                object.put("new_phone", phone);
            }
            if (countryCode != null) {
                object.put("nation_code", countryCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianUser", "modify_phone", object);
        PostRequest<Response<SmsCodeResp>> request = new PostRequest<Response<SmsCodeResp>>(builder.build(), listener,
                new TypeToken<Response<SmsCodeResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取收货地址列表
     *
     * @param listener
     */
    public static void listAddrs(ResponListener<ListResponse<Address>> listener) {
        // Empty body. Addresses come back as a list of Address, whose id fields are what
        // setDefaultAddress, deleteAddress and postAddress take.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("DeliveryAddress", "list_addrs", object);
        PostRequest<ListResponse<Address>> request = new PostRequest<ListResponse<Address>>(builder.build(), listener,
                new TypeToken<ListResponse<Address>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 添加收货地址
     *
     * @param listener
     * @param address
     */
    public static void postAddress(ResponListener<BaseResponse> listener, Address address, boolean splash) {
        // Adds or rewrites an address. The id key is present only when address.id is positive, so
        // a fresh Address with id 0 is sent without one.
        JSONObject object = new JSONObject();
        try {
            if (address.id > 0) {
                object.put("id", address.id);
            }
            object.put("receiver", address.receiver);
            object.put("phone", address.phone);
            object.put("province", address.province);
            object.put("city", address.city);
            object.put("county", address.county);
            object.put("detail", address.detail);
            // detail and address are two separate fields of Address, and both are sent.
            object.put("address", address.address);
            // The boolean splash is sent as 1 or 0, the same integer encoding the circle and topic
            // set calls use.
            object.put("splash", splash ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("DeliveryAddress", "delivery_address", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 设置默认收货地址
     *
     * @param listener
     * @param id
     */
    public static void setDefaultAddress(ResponListener<BaseResponse> listener, long id) {
        // id is sent as a long with no check. A 0 or negative id reaches the server unchanged.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("DeliveryAddress", "default_addr", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 删除收货地址
     *
     * @param listener
     * @param id
     */
    public static void deleteAddress(ResponListener<BaseResponse> listener, long id) {
        // Same body as setDefaultAddress; only the action "delete_addr" differs.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("DeliveryAddress", "delete_addr", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取设备列表
     *
     * @param listener
     */
    public static void listDevices(ResponListener<Response<DeviceListResp>> listener) {
        // Empty body. The reply is one DeviceListResp object, not a list wrapper.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianUser", "list_devices", object);
        PostRequest<Response<DeviceListResp>> request = new PostRequest<Response<DeviceListResp>>(builder.build(), listener,
                new TypeToken<Response<DeviceListResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 刷新验证码
     *
     * @param listener
     * @param errorListener
     */
    public static void refreshCaptcha(ResponListener<Bitmap> listener, com.android.volley.Response.ErrorListener errorListener) {
        // Skips the JSON and ParamBuilder path. An ImageRequest fetches Config.CAPTCHA_URL and
        // hands a Bitmap to listener, while failures go to the separate Volley ErrorListener.
        // Bitmap.Config.ARGB_4444 stores two bytes per pixel.
        ImageRequest imageRequest = new ImageRequest(Config.CAPTCHA_URL, listener,
                250, 31, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_4444, errorListener);
        // Goes into the same shared queue as every JSON call.
        RequestManager.getRequestQueue().add(imageRequest);
    }

    /**
     * 获取任务状态
     *
     * @param listener
     */
    public static void getPowerTaskStatus(ResponListener<ListResponse<TaskStatus>> listener) {
        // Empty body. The task list parses as ListResponse<TaskStatus>.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianTreasure", "treasure_tasks", object);
        PostRequest<ListResponse<TaskStatus>> request = new PostRequest<ListResponse<TaskStatus>>(builder.build(), listener,
                new TypeToken<ListResponse<TaskStatus>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 签到
     *
     * @param listener
     */
    public static void sign(ResponListener<Response<TaskFinishResp>> listener) {
        // Empty body. Like every task call below, the reply is a TaskFinishResp.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianTreasure", "sign", object);
        PostRequest<Response<TaskFinishResp>> request = new PostRequest<Response<TaskFinishResp>>(builder.build(), listener,
                new TypeToken<Response<TaskFinishResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 完成分享任务
     *
     * @param listener
     * @param num
     */
    public static void finishShareTask(ResponListener<Response<TaskFinishResp>> listener, int num) {
        // num is sent as given with no range check. finishOnline sends the same key to a different
        // action.
        JSONObject object = new JSONObject();
        try {
            object.put("num", num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "share_task", object);
        PostRequest<Response<TaskFinishResp>> request = new PostRequest<Response<TaskFinishResp>>(builder.build(), listener,
                new TypeToken<Response<TaskFinishResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 完成实名认证任务
     *
     * @param listener
     */
    public static void finishBindAuthor(ResponListener<Response<TaskFinishResp>> listener) {
        // Empty body to real_name_task, expecting a TaskFinishResp.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianTreasure", "real_name_task", object);
        PostRequest<Response<TaskFinishResp>> request = new PostRequest<Response<TaskFinishResp>>(builder.build(), listener,
                new TypeToken<Response<TaskFinishResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 完成绑定手机任务
     *
     * @param listener
     */
    public static void finishBindPhone(ResponListener<Response<TaskFinishResp>> listener) {
        // Empty body to bind_phone_task, expecting a TaskFinishResp like the other task calls.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianTreasure", "bind_phone_task", object);
        PostRequest<Response<TaskFinishResp>> request = new PostRequest<Response<TaskFinishResp>>(builder.build(), listener,
                new TypeToken<Response<TaskFinishResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 完成在线任务
     *
     * @param listener
     * @param num
     */
    public static void finishOnline(ResponListener<Response<TaskFinishResp>> listener, int num) {
        // Same num body as finishShareTask, sent to online_task.
        JSONObject object = new JSONObject();
        try {
            object.put("num", num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "online_task", object);
        PostRequest<Response<TaskFinishResp>> request = new PostRequest<Response<TaskFinishResp>>(builder.build(), listener,
                new TypeToken<Response<TaskFinishResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取排行榜列表
     *
     * @param listener
     * @param rank
     */
    public static void topTenRnakList(ResponListener<ListResponse<TopTenRankItem>> listener, int rank) {
        // rank is the only key. The rows come back as TopTenRankItem.
        JSONObject object = new JSONObject();
        try {
            object.put("rank", rank);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "list_rank", object);
        PostRequest<ListResponse<TopTenRankItem>> request = new PostRequest<ListResponse<TopTenRankItem>>(builder.build(), listener,
                new TypeToken<ListResponse<TopTenRankItem>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取钻石记录
     *
     * @param listener
     * @param page
     */
    public static void getDiamondRecord(ResponListener<ListResponse<DiamondRecord>> listener, int page) {
        // Paged log: page is sent unchanged to diamond_log.
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "diamond_log", object);
        PostRequest<ListResponse<DiamondRecord>> request = new PostRequest<ListResponse<DiamondRecord>>(builder.build(), listener,
                new TypeToken<ListResponse<DiamondRecord>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取龄宝记录
     *
     * @param listener
     * @param page
     */
    public static void getPowerRecord(ResponListener<ListResponse<PowerRecord>> listener, int page) {
        // Same paging body as getDiamondRecord, sent to power_log.
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "power_log", object);
        PostRequest<ListResponse<PowerRecord>> request = new PostRequest<ListResponse<PowerRecord>>(builder.build(), listener,
                new TypeToken<ListResponse<PowerRecord>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 域名竞拍
     *
     * @param listener
     * @param saleId
     * @param price
     * @param payPass
     */
    public static void auction(ResponListener<Response<AuctionResp>> listener, String saleId, float price, String payPass) {
        // Places a bid on a sale. Sends sale_id, the formatted price and the pay password.
        JSONObject object = new JSONObject();
        try {
            object.put("sale_id", saleId);
            // The float passes through Utils.decimalFormat with the pattern "0.00". In
            // java.text.DecimalFormat that pattern gives exactly two fraction digits, so 12.5
            // would read 12.50.
            object.put("auction_price", Utils.decimalFormat(price, "0.00"));
            object.put("pay_pass", payPass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "auction", object);
        PostRequest<Response<AuctionResp>> request = new PostRequest<Response<AuctionResp>>(builder.build(), listener,
                new TypeToken<Response<AuctionResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取竞拍日志
     *
     * @param listener
     * @param saleId
     */
    public static void listAuctionLogs(ResponListener<ListResponse<AuctionLog>> listener, String saleId) {
        // Bid history for one sale, keyed by the same sale_id that auction sends.
        JSONObject object = new JSONObject();
        try {
            object.put("sale_id", saleId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "auction_log", object);
        PostRequest<ListResponse<AuctionLog>> request = new PostRequest<ListResponse<AuctionLog>>(builder.build(), listener,
                new TypeToken<ListResponse<AuctionLog>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取注册记录列表
     *
     * @param listener
     * @param page
     */
    public static void listRegisterLogs(ResponListener<ListResponse<RegisterLog>> listener, int page) {
        // Paged by page, sent unchanged to register_log.
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "register_log", object);
        PostRequest<ListResponse<RegisterLog>> request = new PostRequest<ListResponse<RegisterLog>>(builder.build(), listener,
                new TypeToken<ListResponse<RegisterLog>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 删除所有注册记录
     *
     * @param listener
     */
    public static void deleteRegisterLogs(ResponListener<BaseResponse> listener) {
        // Empty body. No ids are sent, so this call cannot target single log entries.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("Lian", "delete_register_log", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 找回登录密码
     *
     * @param listener
     * @param findStep
     * @param code
     * @param smsCode
     * @param captcha
     * @param phone
     * @param newPass
     */
    public static void findLoginPass(ResponListener<Response<SmsCodeResp>> listener, int findStep, String code,
                                     String smsCode, String captcha, String phone, String newPass) {
        // One method for every find_password step. find_step is always sent, and the other fields
        // go only when non-null.
        JSONObject object = new JSONObject();
        try {
            object.put("find_step", findStep);
            if (code != null) {
                // The code argument is sent under crcode, not under code.
                object.put("crcode", code);
            }
            if (captcha != null) {
                object.put("captcha", captcha);
            }
            if (phone != null) {
                object.put("phone", phone);
            }
            if (phone != null) {
                object.put("new_pass", newPass);
            }
            if (smsCode != null) {
                // The SMS code is sent under sms_code, the same key registration and SMS login
                // use.
                object.put("sms_code", smsCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianUser", "find_password", object);
        PostRequest<Response<SmsCodeResp>> request = new PostRequest<Response<SmsCodeResp>>(builder.build(), listener,
                new TypeToken<Response<SmsCodeResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取出售域名列表
     *
     * @param listener
     * @param type
     * @param page
     */
    public static void listDmoainSales(ResponListener<ListResponse<DomainSaleStatus>> listener, int type, int page) {
        // type and page go to list_manager. The rows parse as DomainSaleStatus.
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "list_manager", object);
        PostRequest<ListResponse<DomainSaleStatus>> request = new PostRequest<ListResponse<DomainSaleStatus>>(builder.build(), listener,
                new TypeToken<ListResponse<DomainSaleStatus>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 购买宝箱
     *
     * @param listener
     * @param count
     */
    public static void buyBox(ResponListener<BaseResponse> listener, int count) {
        // count is sent as given with no lower bound check. The reply is a bare BaseResponse.
        JSONObject object = new JSONObject();
        try {
            object.put("count", count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "buy_box", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener
                , new TypeToken<BaseResponse>() {
        }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取宝箱内的礼物列表
     *
     * @param listener
     */
    public static void listBoxGoods(ResponListener<ListResponse<BoxGoods>> listener) {
        // Empty body. Lists the goods a box may hold, parsed as BoxGoods.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianTreasure", "list_box_goods", object);
        PostRequest<ListResponse<BoxGoods>> request = new PostRequest<ListResponse<BoxGoods>>(builder.build(), listener
                , new TypeToken<ListResponse<BoxGoods>>() {
        }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 执行尾款支付
     *
     * @param listener
     * @param saleId
     * @param payPassword
     * @param couponId
     */
    public static void finalPay(ResponListener<Response<FinalPayResp>> listener, String saleId, String payPassword, long couponId) {
        // Settles the balance of a sale. Sends sale_id, pay_pass and, only when positive,
        // coupon_id. The result parses as FinalPayResp.
        JSONObject object = new JSONObject();
        try {
            object.put("sale_id", saleId);
            object.put("pay_pass", payPassword);
            if (couponId > 0) {
                object.put("coupon_id", couponId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "final_pay", object);
        PostRequest<Response<FinalPayResp>> request = new PostRequest<Response<FinalPayResp>>(builder.build(), listener,
                new TypeToken<Response<FinalPayResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取问答挑战
     *
     * @param listener
     */
    public static void listChallenge(ResponListener<ListResponse<Challenge>> listener) {
        // Empty body. The Challenge list comes from answer_game_info.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianTreasure", "answer_game_info", object);
        PostRequest<ListResponse<Challenge>> request = new PostRequest<ListResponse<Challenge>>(builder.build(), listener,
                new TypeToken<ListResponse<Challenge>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 从市场搜索域名
     *
     * @param listener
     * @param keywords
     * @param type
     * @param page
     * @param orderType
     * @param order
     */
    public static void searchMarket(ResponListener<ListResponse<MarketDomain>> listener, HashMap<String, String> keywords,
                                    int type, int page, int orderType, int order) {
        // The fixed keys go in first: type under sale_type, orderType under sort_type and order
        // under sort.
        JSONObject object = new JSONObject();
        try {
            object.put("sale_type", type);
            object.put("page", page);
            object.put("sort_type", orderType);
            object.put("sort", order);
            if (keywords != null) {
                // Each map entry is put after the fixed keys, and put replaces an existing key, so
                // an entry named page or sort would override that argument. A null value in the
                // map removes its key.
                for (Map.Entry<String, String> entry : keywords.entrySet()) {
                    object.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "search", object);
        PostRequest<ListResponse<MarketDomain>> request = new PostRequest<ListResponse<MarketDomain>>(builder.build(), listener,
                new TypeToken<ListResponse<MarketDomain>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取第一道题的问题
     *
     * @param listener
     * @param id
     */
    public static void getFirstQuestion(ResponListener<Response<QuestionResp>> listener, long id) {
        // Starts an answer game for the given id. The reply is a QuestionResp, the same type
        // postAnswer returns, so one handler can show the next question either way.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "start_game_answer", object);
        PostRequest<Response<QuestionResp>> request = new PostRequest<Response<QuestionResp>>(builder.build(), listener,
                new TypeToken<Response<QuestionResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 提交答案
     *
     * @param listener
     * @param gameId
     * @param id
     * @param answer
     */
    public static void postAnswer(ResponListener<Response<QuestionResp>> listener, long gameId, long id, String answer) {
        // Sends the question id, the game id under g_id, and the chosen answer as text.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("g_id", gameId);
            object.put("answer", answer);
            // use_time is the constant 10 on every call; no timing argument reaches this method.
            object.put("use_time", 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "post_game_answer", object);
        PostRequest<Response<QuestionResp>> request = new PostRequest<Response<QuestionResp>>(builder.build(), listener,
                new TypeToken<Response<QuestionResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取判定结果
     *
     * @param listener
     * @param id
     */
    public static void getChallengeResult(ResponListener<Response<ChallengeResult>> listener, long id) {
        // id is the only key. The outcome parses as ChallengeResult.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "answer_game_result", object);
        PostRequest<Response<ChallengeResult>> request = new PostRequest<Response<ChallengeResult>>(builder.build(), listener,
                new TypeToken<Response<ChallengeResult>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取排名
     *
     * @param listener
     * @param id
     */
    public static void getChallengeRank(ResponListener<ListResponse<ChallengeRank>> listener, long id) {
        // Same id body, sent to answer_game_ranks, returning a list of ChallengeRank.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "answer_game_ranks", object);
        PostRequest<ListResponse<ChallengeRank>> request = new PostRequest<ListResponse<ChallengeRank>>(builder.build(), listener,
                new TypeToken<ListResponse<ChallengeRank>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取奖励
     *
     * @param listener
     * @param id
     */
    public static void getChallengePrize(ResponListener<Response<OpenBoxResp>> listener, long id) {
        // The prize reply reuses OpenBoxResp, the type openBox also returns, so both can share
        // display code.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "answer_game_award", object);
        PostRequest<Response<OpenBoxResp>> request = new PostRequest<Response<OpenBoxResp>>(builder.build(), listener,
                new TypeToken<Response<OpenBoxResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取解析信息
     *
     * @param listener
     * @param id
     */
    public static void getChallengeErrorLog(ResponListener<ListResponse<Question>> listener, long id) {
        // Returns Question entries from answer_game_wrongs for the given id.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "answer_game_wrongs", object);
        PostRequest<ListResponse<Question>> request = new PostRequest<ListResponse<Question>>(builder.build(), listener,
                new TypeToken<ListResponse<Question>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取价格参考
     *
     * @param listener
     * @param category
     */
    public static void getCategoryPrice(ResponListener<Response<CategoryPrice>> listener, int category) {
        // category is an int. postDelegate and getMarketChartData send the same key.
        JSONObject object = new JSONObject();
        try {
            object.put("category", category);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "reference_price", object);
        PostRequest<Response<CategoryPrice>> request = new PostRequest<Response<CategoryPrice>>(builder.build(), listener,
                new TypeToken<Response<CategoryPrice>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 委托龄币换取钻石
     *
     * @param listener
     * @param category
     * @param lowerPrice
     * @param higherPrice
     * @param total
     * @param paypass
     */
    public static void postDelegate(ResponListener<BaseResponse> listener, int category,
                                    String lowerPrice, String higherPrice, String total, String paypass) {
        // Places an order with a price range and a volume. All three are Strings sent unchanged
        // under low_price, high_price and volume, so their number format is the caller's choice.
        JSONObject object = new JSONObject();
        try {
            object.put("category", category);
            object.put("low_price", lowerPrice);
            object.put("high_price", higherPrice);
            object.put("volume", total);
            object.put("pay_pass", paypass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "agency_order", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取我的委托记录
     *
     * @param listener
     * @param type
     */
    public static void listMyDelegate(ResponListener<ListResponse<Delegate>> listener, int type) {
        // The parameter named type is sent under status.
        JSONObject object = new JSONObject();
        try {
            object.put("status", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "log_agency_exchange", object);
        PostRequest<ListResponse<Delegate>> request = new PostRequest<ListResponse<Delegate>>(builder.build(), listener,
                new TypeToken<ListResponse<Delegate>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取委托详情
     *
     * @param listener
     * @param id
     */
    public static void getDelegateDetail(ResponListener<Response<DelegateDetailResp>> listener, long id) {
        // id is sent as a long to detail_agency_exchange. The reply is one DelegateDetailResp.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "detail_agency_exchange", object);
        PostRequest<Response<DelegateDetailResp>> request = new PostRequest<Response<DelegateDetailResp>>(builder.build(), listener,
                new TypeToken<Response<DelegateDetailResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 终止委托
     *
     * @param listener
     * @param id
     */
    public static void brokeDelegate(ResponListener<BaseResponse> listener, long id) {
        // Same id body, sent to terminate_agency_exchange. Only success or failure comes back.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "terminate_agency_exchange", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取推荐详情
     *
     * @param listener
     * @param id
     */
    public static void reconmendDetail(ResponListener<Response<RecommondDetail>> listener, String id) {
        // The id is a String here, unlike the long ids of the game and delegate calls.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "recommend_detail", object);
        PostRequest<Response<RecommondDetail>> request = new PostRequest<Response<RecommondDetail>>(builder.build(), listener,
                new TypeToken<Response<RecommondDetail>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取限时兑换 列表
     *
     * @param listener
     */
    public static void listTimeGoods(ResponListener<ListResponse<GoodsItem>> listener) {
        // Empty body. This list takes no page, unlike listExchangeGoods.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianTreasure", "list_time_goods", object);
        PostRequest<ListResponse<GoodsItem>> request = new PostRequest<ListResponse<GoodsItem>>(builder.build(), listener,
                new TypeToken<ListResponse<GoodsItem>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取常规兑换 列表
     *
     * @param listener
     * @param page
     */
    public static void listExchangeGoods(ResponListener<ListResponse<GoodsItem>> listener, int page) {
        // Paged by page. Both goods lists parse into the same GoodsItem type.
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ParamBuilder builder = new ParamBuilder("LianTreasure", "list_exchange_goods", object);
        PostRequest<ListResponse<GoodsItem>> request = new PostRequest<ListResponse<GoodsItem>>(builder.build(), listener,
                new TypeToken<ListResponse<GoodsItem>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取商品详情
     *
     * @param listener
     * @param id
     * @param e_id
     */
    public static void getGoodsDetail(ResponListener<Response<GoodsDetail>> listener, long id, String e_id) {
        // e_id is optional: null or empty leaves it out. getPrize sends its key argument under the
        // same name.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            if (!TextUtils.isEmpty(e_id)) {
                object.put("e_id", e_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "good_detail", object);
        PostRequest<Response<GoodsDetail>> request = new PostRequest<Response<GoodsDetail>>(builder.build(), listener,
                new TypeToken<Response<GoodsDetail>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取默认收货地址
     *
     * @param listener
     */
    public static void getDefaultAddr(ResponListener<Response<Address>> listener) {
        // Empty body. Returns one Address rather than a list.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("DeliveryAddress", "get_default_addr", object);
        PostRequest<Response<Address>> request = new PostRequest<Response<Address>>(builder.build(), listener,
                new TypeToken<Response<Address>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 兑换常规任务的商品
     *
     * @param listener
     * @param id
     * @param add_id
     */
    public static void exchangeGoods(ResponListener<BaseResponse> listener, long id, long add_id) {
        // Both id and add_id are always sent, even when add_id is 0.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("add_id", add_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "exchange_good", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 领取限时兑换商品
     *
     * @param listener
     * @param id
     * @param add_id
     * @param key
     */
    public static void getPrize(ResponListener<BaseResponse> listener, long id, long add_id, String key) {
        // add_id is left out when 0 and e_id when key is null, so the smallest body is just id.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            if (add_id != 0) {
                object.put("add_id", add_id);
            }
            if (key != null) {
                object.put("e_id", key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "receive_good", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 开启宝箱
     *
     * @param listener
     */
    public static void openBox(ResponListener<Response<OpenBoxResp>> listener) {
        // Empty body. The reward comes back as OpenBoxResp.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianTreasure", "open_box", object);
        PostRequest<Response<OpenBoxResp>> request = new PostRequest<Response<OpenBoxResp>>(builder.build(), listener,
                new TypeToken<Response<OpenBoxResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取上传文件授权
     *
     * @param listener
     */
    public static PostRequest<?> getOssToken(ResponListener<AliOssTokenResponse> listener) {
        // Empty body to the StsServer group. The token reply parses straight into
        // AliOssTokenResponse, with no Response wrapper around it.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("StsServer", "get_token", object);
        PostRequest<AliOssTokenResponse> request = new PostRequest<AliOssTokenResponse>(builder.build(), listener,
                new TypeToken<AliOssTokenResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
        // The only method here that returns its request, so the caller keeps the PostRequest
        // object after it has been queued.
        return request;
    }

    /**
     * 提交实名认证信息
     *
     * @param listener
     * @param name
     * @param id
     * @param front_url
     * @param rear_url
     */
    public static void postIdentity(ResponListener<BaseResponse> listener, String name, String id, String front_url, String rear_url) {
        // The id argument goes out under num. name and the two image urls are put as given, with
        // no null checks.
        JSONObject object = new JSONObject();
        try {
            object.put("num", id);
            object.put("name", name);
            object.put("front_url", front_url);
            object.put("rear_url", rear_url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("User", "identity_v2", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取实名认证状态
     *
     * @param listener
     */
    public static void getIdentity(ResponListener<Response<IdentifyInfoResp>> listener) {
        // Empty body. The status parses as IdentifyInfoResp.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("User", "identity_state", object);
        PostRequest<Response<IdentifyInfoResp>> request = new PostRequest<Response<IdentifyInfoResp>>(builder.build(), listener,
                new TypeToken<Response<IdentifyInfoResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 修改昵称
     *
     * @param listener
     */
    public static void modifyNickname(ResponListener<BaseResponse> listener, String nickname) {
        // Sends only nickname. A null argument leaves the body empty, since org.json drops null
        // values.
        JSONObject object = new JSONObject();
        try {
            object.put("nickname", nickname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianUser", "modify_nickname", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 修改头像
     *
     * @param listener
     * @param avartar
     */
    public static void modifyAvatar(ResponListener<BaseResponse> listener, String avartar) {
        // Sends the avatar string unchanged. modifyDomainAvatar uses the same key with a domain,
        // in a different group.
        JSONObject object = new JSONObject();
        try {
            object.put("avatar", avartar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianUser", "modify_avatar", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 修改性别
     *
     * @param listener
     * @param gender
     */
    public static void modifyGender(ResponListener<BaseResponse> listener, int gender) {
        // gender is an int sent as given.
        JSONObject object = new JSONObject();
        try {
            object.put("gender", gender);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianUser", "modify_gender", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取挖宝领取记录列表
     *
     * @param listener
     * @param page
     */
    public static void listAwardRecord(ResponListener<ListResponse<WaBaoLogItem>> listener, int page) {
        // Paged by page, sent to prize_receive_list.
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "prize_receive_list", object);
        PostRequest<ListResponse<WaBaoLogItem>> request = new PostRequest<ListResponse<WaBaoLogItem>>(builder.build(), listener,
                new TypeToken<ListResponse<WaBaoLogItem>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 获取夺宝列表，接口名由调用方指定
     *
     * @param listener
     * @param page
     */
    public static void listDuoBao(ResponListener<ListResponse<DuoBaoItem>> listener, int page, String action) {
        // The action name comes from the caller, so one method serves several lists that share the
        // page body and the DuoBaoItem reply.
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", action, object);
        PostRequest<ListResponse<DuoBaoItem>> request = new PostRequest<ListResponse<DuoBaoItem>>(builder.build(), listener,
                new TypeToken<ListResponse<DuoBaoItem>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 夺宝操作 参与夺宝
     *
     * @param listener
     * @param id
     * @param diamond_num
     */
    public static void partakeDuoBao(ResponListener<BaseResponse> listener, long id, String diamond_num) {
        // diamond_num is a String, sent exactly as the caller formatted it.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("diamond_num", diamond_num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "torob_good", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取挖宝公告列表
     *
     * @param listener
     */
    public static void treasureNoticeList(ResponListener<ListResponse<TreasureNoticeList>> listener, int type, int page) {
        // type and page go to list_notices in LianTreasure, an action separate from
        // listLoopNotices's loop_notices.
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "list_notices", object);
        PostRequest<ListResponse<TreasureNoticeList>> request = new PostRequest<ListResponse<TreasureNoticeList>>(builder.build(), listener,
                new TypeToken<ListResponse<TreasureNoticeList>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 关注/取消关注域名
     *
     * @param listener
     * @param domainId
     * @param type
     */
    public static void followDomain(ResponListener<BaseResponse> listener, String domainId, int type) {
        // One action serves both directions. The method only forwards type and sends domainId
        // under domain_id.
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("domain_id", domainId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "follow", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取积分列表
     *
     * @param listener
     * @param page
     * @param month
     * @param currency_type
     */
    public static void listAcountRecords(ResponListener<ListResponse<PointRecord>> listener, int page, String month, int currency_type) {
        // month is a String sent unchanged, so its format is the caller's. currency_type is an
        // int.
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
            object.put("month", month);
            object.put("currency_type", currency_type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "account_records", object);
        PostRequest<ListResponse<PointRecord>> request = new PostRequest<ListResponse<PointRecord>>(builder.build(), listener,
                new TypeToken<ListResponse<PointRecord>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取挖宝邀请码
     *
     * @param listener
     */
    public static void getTreasureInviteCode(ResponListener<Response<InviteCode>> listener) {
        // Empty body. Returns one InviteCode; useInviteCode sends a code to activate_treasure.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianTreasure", "invite_code", object);
        PostRequest<Response<InviteCode>> request = new PostRequest<Response<InviteCode>>(builder.build(), listener,
                new TypeToken<Response<InviteCode>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 列出域名类型
     *
     * @param listener
     */
    public static void listCategory(ResponListener<ListResponse<Category>> listener) {
        // Empty body. Returns the Category list.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("Lian", "list_category", object);
        PostRequest<ListResponse<Category>> request = new PostRequest<ListResponse<Category>>(builder.build(), listener,
                new TypeToken<ListResponse<Category>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 打开连接
     *
     * @param listener
     */
    public static void startNotify(ResponListener<BaseResponse> listener,long uid) {
        JSONObject object = new JSONObject();
        try {
            // Reads the newest stored notice id for uid through NoticeImpl.getNewestId. If that
            // lookup throws, the catch prints it and the request goes out without last_notice_id.
            object.put("last_notice_id", NoticeImpl.getNewestId(uid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("User", "start_notify", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 发送心跳
     *
     * @param listener
     */
    public static void sendHeart(ResponListener<BaseResponse> listener) {
        // Empty body to heart_beat in the Article group. Nothing here repeats the call, so its
        // timing belongs to whoever calls it.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("Article", "heart_beat", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 列出历史消息
     *
     * @param listener
     * @param min_id
     */
    public static void listHistoryMessage(ResponListener<BaseResponse> listener, int min_id) {
        // min_id is an int here, while sendACK and readNotice take long ids. The reply is parsed
        // only as a BaseResponse.
        JSONObject object = new JSONObject();
        try {
            object.put("min_id", min_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Notice", "history", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 使用邀请码
     *
     * @param listener
     */
    public static void useInviteCode(ResponListener<BaseResponse> listener, String code) {
        // Sends the code as given to activate_treasure.
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "activate_treasure", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 最近浏览的域名
     *
     * @param listener
     */
    public static void viewsHistory(ResponListener<ListResponse<DomainBase>> listener) {
        // Empty body. The history parses into the same DomainBase type as the recommend list.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("Lian", "views_history", object);
        PostRequest<ListResponse<DomainBase>> request = new PostRequest<ListResponse<DomainBase>>(builder.build(), listener,
                new TypeToken<ListResponse<DomainBase>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 清空浏览历史
     *
     * @param listener
     */
    public static void cleanViewsHistory(ResponListener<BaseResponse> listener) {
        // Empty body with no ids, so this call cannot target single entries.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("Lian", "clean_history", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 提交反馈
     *
     * @param listener
     * @param type
     * @param desc
     * @param imgs
     * @param phone
     */
    public static void feedback(ResponListener<BaseResponse> listener, int type, String desc, List<String> imgs, String phone) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            if (!TextUtils.isEmpty(desc)) {
                object.put("desc", desc);
            }
            // imgs must not be null. A null list throws here and the catch prints it; type and
            // desc are already in the body, but phone is then never put.
            if (imgs.size() > 0) {
                JSONArray array = new JSONArray();
                for (String img : imgs) {
                    array.put(img);
                }
                // The image list is sent as text: two urls u1 and u2 become ["u1","u2"].
                object.put("images", array.toString());
            }
            if (!TextUtils.isEmpty(phone)) {
                object.put("phone", phone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "feed_back", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取行情图表数据
     *
     * @param listener
     * @param category
     * @param interval
     */
    public static void getMarketChartData(ResponListener<Response<MarketResp>> listener, int category, int interval) {
        // category and interval are ints forwarded unchanged to market_detail.
        JSONObject object = new JSONObject();
        try {
            object.put("category", category);
            object.put("interval", interval);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "market_detail", object);
        PostRequest<Response<MarketResp>> request = new PostRequest<Response<MarketResp>>(builder.build(), listener,
                new TypeToken<Response<MarketResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 发送ack
     *
     * @param listener
     * @param lastId
     */
    public static void sendACK(ResponListener<BaseResponse> listener, long lastId) {
        JSONObject object = new JSONObject();
        // The builder is made before last_id is put, and build() runs only after the put. Keep any
        // new put above the build() call, as in the methods that make the builder last.
        ParamBuilder builder = new ParamBuilder("Notice", "ack", object);
        try {
            object.put("last_id", lastId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 已阅读
     *
     * @param listener
     * @param lastId
     */
    public static void readNotice(ResponListener<BaseResponse> listener, long lastId) {
        JSONObject object = new JSONObject();
        // Same body and build order as sendACK, sent to read instead of ack.
        ParamBuilder builder = new ParamBuilder("Notice", "read", object);
        try {
            object.put("last_id", lastId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 列出大盘竞猜分类
     *
     * @param listener
     */
    public static void listGuessCategory(ResponListener<ListResponse<GuessCategory>> listener) {
        // Empty body. Returns the GuessCategory list.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianTreasure", "list_guess_category", object);
        PostRequest<ListResponse<GuessCategory>> request = new PostRequest<ListResponse<GuessCategory>>(builder.build(), listener,
                new TypeToken<ListResponse<GuessCategory>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 根据竞猜分类获取竞猜列表
     *
     * @param listener
     * @param type
     * @param page
     */
    public static void listIndexGuess(ResponListener<ListResponse<GuessItem>> listener, int type, int page, List<Long> categoryId) {
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianTreasure", "list_index_guess", object);
        try {
            // type is sent under guess_type.
            object.put("guess_type", type);
            object.put("page", page);
            // c_id is sent only when a list is given. An empty list sends the text "[]".
            if (categoryId != null) {
                JSONArray array = new JSONArray();
                for (Long id : categoryId) {
                    // longValue() unboxes each id, so a null element throws; the catch prints it
                    // and c_id is not put. Example: ids 3 and 7 become the text [3,7].
                    array.put(id.longValue());
                }
                object.put("c_id", array.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<ListResponse<GuessItem>> request = new PostRequest<ListResponse<GuessItem>>(builder.build(), listener,
                new TypeToken<ListResponse<GuessItem>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 参与竞猜
     *
     * @param listener
     * @param id
     * @param optionId
     * @param diamonds
     */
    public static void attendGuess(ResponListener<BaseResponse> listener, long id, long optionId, String diamonds) {
        // Joins one guess. Sends id, the chosen option_id, and the diamonds stake as a String,
        // unchanged.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianTreasure", "attend_sport_guess", object);
        try {
            object.put("id", id);
            object.put("option_id", optionId);
            object.put("diamonds", diamonds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取竞猜信息(我参与竞猜的预告)
     *
     * @param listener
     */
    public static void guessIngo(ResponListener<Response<GuessingInfo>> listener) {
        // Empty body. Returns one GuessingInfo.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianTreasure", "sport_guess_info", object);
        PostRequest<Response<GuessingInfo>> request = new PostRequest<Response<GuessingInfo>>(builder.build(), listener,
                new TypeToken<Response<GuessingInfo>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取我的竞猜列表
     *
     * @param listener
     * @param page
     */
    public static void listMyGuessing(ResponListener<ListResponse<MyGuessing>> listener, int page) {
        // Paged by page, sent to list_mine_guess.
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "list_mine_guess", object);
        PostRequest<ListResponse<MyGuessing>> request = new PostRequest<ListResponse<MyGuessing>>(builder.build(), listener,
                new TypeToken<ListResponse<MyGuessing>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 计算一个域名的续费费用
     *
     * @param listener
     */
    public static void calculateRenew(ResponListener<Response<CalculateRenewResp>> listener, String domain, int years) {
        // Quote only. domain and years go to calculate_renew, and the price comes back as
        // CalculateRenewResp; renewDomain sends the same pair to pay.
        JSONObject object = new JSONObject();
        try {
            object.put("domain", domain);
            object.put("years", years);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "calculate_renew", object);
        PostRequest<Response<CalculateRenewResp>> request = new PostRequest<Response<CalculateRenewResp>>(builder.build(), listener,
                new TypeToken<Response<CalculateRenewResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 续费域名
     *
     * @param listener
     */
    public static void renewDomain(ResponListener<BaseResponse> listener,
                                   String domain, int years, String password, long couponId) {
        JSONObject object = new JSONObject();
        try {
            object.put("domain", domain);
            object.put("years", years);
            // The password passes through Utils.MD5 with no null check.
            object.put("pay_pass", Utils.MD5(password));
            // Any nonzero couponId is sent, negative values included, while payForRegisterDomain
            // and buyFixedDomain send only positive ones.
            if (couponId != 0) {
                object.put("coupon_id", couponId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "renew_domain", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 账户充值
     *
     * @param listener
     * @param payType
     * @param rechargeType
     * @param amount
     */
    public static void recharge(ResponListener<PayResponse> listener, int payType, int rechargeType, float amount) {
        JSONObject object = new JSONObject();
        try {
            object.put("pay_type", payType);
            object.put("recharge_type", rechargeType);
            // String.valueOf turns the float into text: 100f goes out as "100.0", 0.5f as "0.5",
            // and ten million or more in exponent form such as "1.0E7".
            object.put("amount", String.valueOf(amount));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "recharge", object);
        // Parses into PayResponse directly, the type joinCircle and renewCircle also return.
        PostRequest<PayResponse> request = new PostRequest<PayResponse>(builder.build(), listener,
                new TypeToken<PayResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 挖宝游戏开始
     *
     * @param listener
     * @param playType
     */
    public static void gamePlay(ResponListener<Response<GamePlayResp>> listener, int playType) {
        // play_type is an int sent as given. The reply is a GamePlayResp.
        JSONObject object = new JSONObject();
        try {
            object.put("play_type", playType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianTreasure", "game_play", object);
        PostRequest<Response<GamePlayResp>> request = new PostRequest<Response<GamePlayResp>>(builder.build(), listener,
                new TypeToken<Response<GamePlayResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 修改域名头像
     * @param listener
     * @param domainName
     * @param avatar
     */
    public static void modifyDomainAvatar(ResponListener<BaseResponse> listener, String domainName, String avatar) {
        // Same avatar key as modifyAvatar plus domain, sent to the Lian group.
        JSONObject object = new JSONObject();
        try {
            object.put("avatar",avatar);
            object.put("domain", domainName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("Lian", "modify_avatar", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 获取域名基本信息
     * @param listener
     * @param domain
     */
    public static void getDomainBase(ResponListener<Response<MyDomain>> listener, String domain) {
        // Returns one MyDomain, the same type listMyDomains lists.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("Lian", "domain_base", object);
        try {
            object.put("domain",domain);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<Response<MyDomain>> request = new PostRequest<Response<MyDomain>>(builder.build(), listener,
                new TypeToken<Response<MyDomain>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 创建圈子
     * @param listener
     * @param domainId
     * @param zoneName
     * @param zoneDesc
     * @param log
     * @param cover
     * @param chargeType
     * @param charge
     */
    public static void createCircle(ResponListener<IDResponse> listener, String domainId, String zoneName,
                                    String zoneDesc, String log, String cover, int chargeType, String charge) {
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "create_zone", object);
        try {
            object.put("domain_id", domainId);
            object.put("zone_name", zoneName);
            object.put("zone_desc", zoneDesc);
            if (log != null) {
                // The log argument is sent under logo and cover under bgimg, each only when
                // non-null.
                object.put("logo", log);
            }
            if (cover != null) {
                object.put("bgimg", cover);
            }
            // charge_type is always sent. charge, a String, is sent only when non-null.
            object.put("charge_type", chargeType);
            if (charge != null) {
                object.put("charge", charge);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply parses as IDResponse rather than BaseResponse.
        PostRequest<IDResponse> request = new PostRequest<IDResponse>(builder.build(), listener,
                new TypeToken<IDResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 获取玩家加入的圈子列表
     * @param listener
     * @param page
     */
    public static void listJoinCircles(ResponListener<ListResponse<BaseCircle>> listener, int page) {
        // Paged by page, sent to my_zone_list.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "my_zone_list", object);
        try {
            object.put("page",page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<ListResponse<BaseCircle>> request = new PostRequest<ListResponse<BaseCircle>>(builder.build(), listener,
                new TypeToken<ListResponse<BaseCircle>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 搜索圈子
     * @param listener
     * @param keyword
     */
    public static void searchCircles(ResponListener<Response<SearchCircleResp>> listener, String keyword) {
        // Sends only the keyword, under zone_keyword. searchMoreCircles adds page and search_type
        // for further results.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "search_zone_top", object);
        try {
            object.put("zone_keyword", keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<Response<SearchCircleResp>> request = new PostRequest<Response<SearchCircleResp>>(builder.build(), listener,
                new TypeToken<Response<SearchCircleResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 获取更多圈子搜索数据
     * @param listener
     * @param keyword
     * @param type
     * @param page
     */
    public static void searchMoreCircles(ResponListener<ListResponse<BaseCircle>> listener, String keyword, int type, int page) {
        // Same keyword key as searchCircles, plus page and search_type. The rows come back as
        // BaseCircle.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "search_zone_list", object);
        try {
            object.put("zone_keyword", keyword);
            object.put("page",page);
            object.put("search_type",type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<ListResponse<BaseCircle>> request = new PostRequest<ListResponse<BaseCircle>>(builder.build(), listener,
                new TypeToken<ListResponse<BaseCircle>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 获取热门圈子列表
     * @param listener
     */
    public static void listHotCircles(ResponListener<Response<HotCircleResp>> listener) {
        // Empty body. The reply is one HotCircleResp.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "hot_zones", object);
        PostRequest<Response<HotCircleResp>> request = new PostRequest<Response<HotCircleResp>>(builder.build(), listener,
                new TypeToken<Response<HotCircleResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 发表心得
     * @param listener
     * @param zoneId
     * @param content
     * @param images
     */
    public static void publishCircle(ResponListener<BaseResponse> listener, String zoneId, String content, List<String> images) {
        JSONObject object = new JSONObject();
        try {
            object.put("zone_id", zoneId);
            // Content is optional: null or empty is left out.
            if (!TextUtils.isEmpty(content)) {
                object.put("content", content);
            }
            // images must be non-null. A null list throws and is printed, and the request still
            // goes out with zone_id and content only.
            if (images.size() > 0) {
                JSONArray array = new JSONArray();
                for (String image : images) {
                    array.put(image);
                }
                object.put("images", array.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "publish_topic", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 编辑心得
     * @param listener
     * @param topicId
     * @param content
     * @param images
     */
    public static void editTopic(ResponListener<BaseResponse> listener, long topicId, String content, List<String> images) {
        // Same body as publishCircle, keyed by topic_id instead of zone_id.
        JSONObject object = new JSONObject();
        try {
            object.put("topic_id", topicId);
            if (!TextUtils.isEmpty(content)) {
                object.put("content", content);
            }
            // Same non-null requirement on images as publishCircle.
            if (images.size() > 0) {
                JSONArray array = new JSONArray();
                for (String image : images) {
                    array.put(image);
                }
                object.put("images", array.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "edit_topic", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取精选话题
     * @param listener
     */
    public static void listChoiceTopics(ResponListener<Response<HotTopicResp>> listener) {
        // Empty body. The reply is one HotTopicResp.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "choice_topics", object);
        PostRequest<Response<HotTopicResp>> request = new PostRequest<Response<HotTopicResp>>(builder.build(), listener,
                new TypeToken<Response<HotTopicResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 获取圈子列表
     * @param listener
     */
    public static void listHomePageCircles(ResponListener<Response<HomePageCircleResp>> listener) {
        // Empty body. The reply is one HomePageCircleResp.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "index_recoms", object);
        PostRequest<Response<HomePageCircleResp>> request = new PostRequest<Response<HomePageCircleResp>>(builder.build(), listener,
                new TypeToken<Response<HomePageCircleResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 获取圈子详情
     * @param listener
     * @param id
     */
    public static void getCircleDetail(ResponListener<Response<CircleDetail>> listener, String id) {
        // The circle id goes under id here, while the management calls below send zone_id.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "zone_intro_info", object);
        PostRequest<Response<CircleDetail>> request = new PostRequest<Response<CircleDetail>>(builder.build(), listener,
                new TypeToken<Response<CircleDetail>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取圈子相关的话题列表
     * @param listener
     * @param zoneId
     * @param type
     * @param page
     * @param limit
     */
    public static void listCircleTopics(ResponListener<ListResponse<TopicItem>> listener, String zoneId, int type, int page, int limit) {
        // zoneId goes under id, with topic_type, page and limit, so the page size is set by the
        // caller.
        JSONObject object = new JSONObject();
        try {
            object.put("id", zoneId);
            object.put("topic_type", type);
            object.put("page", page);
            object.put("limit", limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "zone_intro_topics", object);
        PostRequest<ListResponse<TopicItem>> request = new PostRequest<ListResponse<TopicItem>>(builder.build(), listener,
                new TypeToken<ListResponse<TopicItem>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 搜索话题
     * @param listener
     * @param zoneId
     * @param keyword
     * @param page
     * @param limit
     */
    public static void searchTopics(ResponListener<TotalListResponse<TopicItem>> listener, String zoneId, String keyword, int page, int limit) {
        // The reply parses as TotalListResponse, a different list wrapper from ListResponse.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "search_topic_list", object);
        try {
            object.put("id", zoneId);
            object.put("page", page);
            object.put("limit",limit);
            object.put("topic_keyword", keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<TotalListResponse<TopicItem>> request = new PostRequest<TotalListResponse<TopicItem>>(builder.build(), listener,
                new TypeToken<TotalListResponse<TopicItem>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 加入圈子
     * @param listener
     * @param zoneId
     * @param password
     * @param payType
     */
    public static void joinCircle(ResponListener<PayResponse> listener, String zoneId, String password, int payType) {
        // pay_type is always sent. The password passes through Utils.MD5 only when non-null, so a
        // join without a password sends no pay_pass.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "join_zone", object);
        try {
            object.put("id", zoneId);
            object.put("pay_type", payType);
            if (password != null) {
                object.put("pay_pass", Utils.MD5(password));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<PayResponse> request = new PostRequest<PayResponse>(builder.build(), listener,
                new TypeToken<PayResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 举报圈子
     * @param listener
     * @param zoneId
     * @param type
     */
    public static void reportCircle(ResponListener<BaseResponse> listener, String zoneId, int type) {
        // zoneId goes under id and type under report_type.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "report_zone", object);
        try {
            object.put("id", zoneId);
            object.put("report_type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 举报话题
     * @param listener
     * @param topicId
     * @param type
     */
    public static void reportTopic(ResponListener<BaseResponse> listener, String topicId, int type) {
        // Same body shape as reportCircle, with a topic id, sent to report_topic.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "report_topic", object);
        try {
            object.put("id", topicId);
            object.put("report_type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 话题详情
     * @param listener
     * @param topicId
     */
    public static void getTopicDetail(ResponListener<Response<TopicDetailResp>> listener, String topicId) {
        // The topic id goes under id. The reply is one TopicDetailResp.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "topic_detail", object);
        try {
            object.put("id", topicId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<Response<TopicDetailResp>> request = new PostRequest<Response<TopicDetailResp>>(builder.build(), listener,
                new TypeToken<Response<TopicDetailResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取圈子设置详情
     * @param listener
     * @param zoneId
     */
    public static void getCircleSetup(ResponListener<Response<CircleSetupResp>> listener, String zoneId) {
        // Keyed by zone_id. The reply is one CircleSetupResp.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "zone_detail", object);
        try {
            object.put("zone_id", zoneId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<Response<CircleSetupResp>> request = new PostRequest<Response<CircleSetupResp>>(builder.build(), listener,
                new TypeToken<Response<CircleSetupResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 编辑用户在圈中的名片
     * @param listener
     * @param zoneId
     * @param name
     */
    public static void editCardName(ResponListener<BaseResponse> listener, String zoneId, String name) {
        // Sends zone_id and the new card name under cardname.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "edit_cardname", object);
        try {
            object.put("zone_id", zoneId);
            object.put("cardname", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 判断用户是不是管理者
     * @param listener
     * @param zoneId
     */
    public static void getCircleManagerInfo(ResponListener<Response<CircleManager>> listener, String zoneId) {
        // Keyed by zone_id. The reply is one CircleManager object.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "zone_manage", object);
        try {
            object.put("zone_id", zoneId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<Response<CircleManager>> request = new PostRequest<Response<CircleManager>>(builder.build(), listener,
                new TypeToken<Response<CircleManager>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 修改圈子信息
     * @param listener
     * @param zoneId
     * @param data
     */
    public static void editCircle(ResponListener<BaseResponse> listener, String zoneId, Map<String, String> data) {
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "edit_zone", object);
        try {
            object.put("zone_id", zoneId);
            if (data != null) {
                // Entries are put after zone_id, so a map key named zone_id replaces the argument.
                // A null map sends just zone_id.
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    object.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 查询圈子中的用户
     * @param listener
     * @param zoneId
     * @param type
     * @param page
     * @param keyword
     */
    public static void listCircleMembers(ResponListener<ListResponse<CircleMember>> listener, String zoneId, int type, int page, String keyword) {
        // zone_id, member_type and page are always sent. The keyword goes under user_keyword only
        // when non-empty.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "search_zone_users", object);
        try {
            object.put("zone_id", zoneId);
            object.put("member_type", type);
            object.put("page", page);
            if (!TextUtils.isEmpty(keyword)) {
                object.put("user_keyword", keyword);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<ListResponse<CircleMember>> request = new PostRequest<ListResponse<CircleMember>>(builder.build(), listener,
                new TypeToken<ListResponse<CircleMember>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 圈子管理获取用户总数
     * @param listener
     * @param zoneId
     */
    public static void getCircleMemberTotal(ResponListener<Response<CircleMemberTotal>> listener, String zoneId) {
        // Keyed by zone_id. The reply is one CircleMemberTotal.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "zone_users_info", object);
        try {
            object.put("zone_id", zoneId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<Response<CircleMemberTotal>> request = new PostRequest<Response<CircleMemberTotal>>(builder.build(), listener,
                new TypeToken<Response<CircleMemberTotal>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 设置圈子置顶
     * @param listener
     * @param zoneId
     * @param set
     */
    public static void setTopCircle(ResponListener<BaseResponse> listener, String zoneId, boolean set) {
        // true is sent as 1 and false as 0; the topic and member set calls below use the same
        // encoding.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "set_top_zone", object);
        try {
            object.put("zone_id", zoneId);
            object.put("set", set ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 退出圈子
     * @param listener
     * @param zoneId
     */
    public static void quiteCircle(ResponListener<BaseResponse> listener, String zoneId) {
        // Sends only zone_id, to quit_zone.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "quit_zone", object);
        try {
            object.put("zone_id", zoneId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 设置心得置顶
     * @param listener
     * @param topicId
     * @param set
     */
    public static void setTopTopic(ResponListener<BaseResponse> listener, String topicId, boolean set) {
        // Same set encoding as setTopCircle, keyed by topic_id.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "set_top_topic", object);
        try {
            object.put("topic_id", topicId);
            object.put("set", set ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 设置话题精华
     * @param listener
     * @param topicId
     * @param set
     */
    public static void setEnlightedTopic(ResponListener<BaseResponse> listener, String topicId, boolean set) {
        // Same topic_id and set body, sent to set_enlighted_topic.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "set_enlighted_topic", object);
        try {
            object.put("topic_id", topicId);
            object.put("set", set ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 删除话题
     * @param listener
     * @param topicId
     */
    public static void deleteTopic(ResponListener<BaseResponse> listener, String topicId) {
        // Sends only topic_id, to delete_topic.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "delete_topic", object);
        try {
            object.put("topic_id", topicId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 赞话题
     * @param listener
     * @param topicId
     * @param set
     */
    public static void likeTopic(ResponListener<BaseResponse> listener, String topicId, boolean set) {
        // Same topic_id and set body, sent to like_topic.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "like_topic", object);
        try {
            object.put("topic_id", topicId);
            object.put("set", set ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 设置用户收藏
     * @param listener
     * @param topicId
     * @param set
     */
    public static void collectTopic(ResponListener<BaseResponse> listener, String topicId, boolean set) {
        // Same topic_id and set body, sent to collect_topic.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "collect_topic", object);
        try {
            object.put("topic_id", topicId);
            object.put("set", set ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 设置圈子管理员
     * @param listener
     * @param zoneId
     * @param uId
     * @param set
     */
    public static void setCircleAdmin(ResponListener<BaseResponse> listener, String zoneId, long uId, boolean set) {
        // uId is sent under muid, as in setBlackList, removeMember and auditingCircleMember.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "set_admin", object);
        try {
            object.put("zone_id", zoneId);
            object.put("muid", uId);
            object.put("set", set ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 设置黑名单
     * @param listener
     * @param zoneId
     * @param uId
     * @param set
     */
    public static void setBlackList(ResponListener<BaseResponse> listener, String zoneId, long uId, boolean set) {
        // Same zone_id, muid and set body as setCircleAdmin, sent to pull_blacklist.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "pull_blacklist", object);
        try {
            object.put("zone_id", zoneId);
            object.put("muid", uId);
            object.put("set", set ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 删除圈子中的用户
     * @param listener
     * @param zoneId
     * @param uId
     */
    public static void removeMember(ResponListener<BaseResponse> listener, String zoneId, long uId) {
        // zone_id and muid only, with no set flag.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "delete_zone_user", object);
        try {
            object.put("zone_id", zoneId);
            object.put("muid", uId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取圈子基本信息
     * @param listener
     * @param zoneId
     */
    public static void getCircleBaseInfo(ResponListener<Response<BaseCircle>> listener, String zoneId) {
        // Keyed by zone_id. Returns one BaseCircle, the type the circle lists hold.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "zone_base_info", object);
        try {
            object.put("zone_id", zoneId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<Response<BaseCircle>> request = new PostRequest<Response<BaseCircle>>(builder.build(), listener,
                new TypeToken<Response<BaseCircle>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 审核入圈用户
     * @param listener
     * @param zoneId
     * @param uId
     * @param set
     */
    public static void auditingCircleMember(ResponListener<BaseResponse> listener, String zoneId, long uId, boolean set) {
        // Same zone_id, muid and set body, sent to agree_join_zone.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "agree_join_zone", object);
        try {
            object.put("zone_id", zoneId);
            object.put("muid", uId);
            object.put("set", set ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 列表我收藏的文章
     * @param listener
     * @param page
     */
    public static void listMyCollect(ResponListener<ListResponse<TopicCollect>> listener, int page) {
        // Paged by page. The rows are TopicCollect entries.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "my_collect_list", object);
        try {
            object.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<ListResponse<TopicCollect>> request = new PostRequest<ListResponse<TopicCollect>>(builder.build(), listener,
                new TypeToken<ListResponse<TopicCollect>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 圈子续费
     * @param listener
     * @param zoneId
     * @param password
     * @param payType
     */
    public static void renewCircle(ResponListener<PayResponse> listener, String zoneId, String password, int payType) {
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "renew_zone", object);
        try {
            object.put("zone_id", zoneId);
            // Unlike joinCircle, there is no null check before Utils.MD5. If that call throws,
            // pay_type is never put, since it comes after.
            object.put("pay_pass", Utils.MD5(password));
            object.put("pay_type", payType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<PayResponse> request = new PostRequest<PayResponse>(builder.build(), listener,
                new TypeToken<PayResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 用户浏览足迹
     * @param listener
     * @param zoneId
     * @param uId
     * @param page
     */
    public static void listFootprint(ResponListener<Response<FootprintResp>> listener, String zoneId, long uId, int page) {
        // Sends page, zone_id and the member id under muid. The reply is one FootprintResp.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "member_footprint", object);
        try {
            object.put("page", page);
            object.put("zone_id", zoneId);
            object.put("muid", uId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<Response<FootprintResp>> request = new PostRequest<Response<FootprintResp>>(builder.build(), listener,
                new TypeToken<Response<FootprintResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取圈子出售列表
     * @param listener
     * @param page
     */
    public static void listCircleSale(ResponListener<ListResponse<CircleSaleItem>> listener, int page) {
        // Paged by page, sent to sale_zone_list.
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "sale_zone_list", object);
        PostRequest<ListResponse<CircleSaleItem>> request = new PostRequest<ListResponse<CircleSaleItem>>(builder.build(), listener,
                new TypeToken<ListResponse<CircleSaleItem>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 下载文件
     * @param listener
     * @param url
     */
    public static void DownLoadFile(ResponListener<DownloadFileResponse> listener, String url) {
        // Skips the JSON path. A DownloadFileRequest fetches url directly and hands a
        // DownloadFileResponse to listener.
        DownloadFileRequest downloadFileRequest = new DownloadFileRequest(url, listener);
        RequestManager.getRequestQueue().add(downloadFileRequest);
    }

    /**
     * 检测更新
     * @param listener
     */

    public static void checkUpdate(ResponListener<CheckUpdateResp> listener) {
        JSONObject object = new JSONObject();
        try {
            // type is the constant 0. The reply parses straight into CheckUpdateResp, with no
            // Response wrapper.
            object.put("type", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("System", "check_update", object);
        PostRequest<CheckUpdateResp> request = new PostRequest<CheckUpdateResp>(builder.build(), listener,
                new TypeToken<CheckUpdateResp>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取分享信息
     * @param listener
     */
    public static void getShareOptions(ResponListener<Response<ShareOptionResp>> listener) {
        // Empty body. The reply is one ShareOptionResp.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("User", "share", object);
        PostRequest<Response<ShareOptionResp>> request = new PostRequest<Response<ShareOptionResp>>(builder.build(), listener,
                new TypeToken<Response<ShareOptionResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 获取优惠券列表
     * @param listener
     * @param type
     * @param amount
     * @param status
     */
    public static void listCoupons(ResponListener<CouponListResponse<Coupon>> listener, int type, String amount, int status) {
        // type goes under trade_type, the key listMyTrade also uses. amount is a String sent as
        // given.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("Lian", "list_coupon", object);
        try {
            object.put("trade_type", type);
            object.put("amount", amount);
            object.put("status", status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply wrapper is CouponListResponse<Coupon>, not ListResponse.
        PostRequest<CouponListResponse<Coupon>> request = new PostRequest<CouponListResponse<Coupon>>(builder.build(), listener,
                new TypeToken<CouponListResponse<Coupon>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 列出礼包
     * @param listener
     */
    public static void listGifts(ResponListener<ListResponse<Gift>> listener) {
        // Empty body. Returns the Gift list.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("Lian", "list_gift", object);
        PostRequest<ListResponse<Gift>> request = new PostRequest<ListResponse<Gift>>(builder.build(), listener,
                new TypeToken<ListResponse<Gift>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 打开礼包
     * @param listener
     * @param id
     */
    public static void openGift(ResponListener<ListResponse<GiftPrize>> listener, long id) {
        // Opening a gift returns a list of GiftPrize, not a single prize.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("Lian", "open_gift", object);
        try {
            object.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<ListResponse<GiftPrize>> request = new PostRequest<ListResponse<GiftPrize>>(builder.build(), listener,
                new TypeToken<ListResponse<GiftPrize>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 圈子申诉
     * @param listener
     * @param id
     * @param name
     * @param identity
     * @param phone
     * @param email
     * @param content
     * @param images
     */
    public static void appeal(ResponListener<BaseResponse> listener, String id, String name, String identity,
                              String phone, String email, String content, List<String> images) {
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "zone_appeal", object);
        try {
            // id goes out under zone_id; content is sent under opinion further down.
            object.put("zone_id", id);
            object.put("real_name", name);
            object.put("identity", identity);
            object.put("phone", phone);
            object.put("email", email);
            object.put("opinion", content);
            // images must be non-null. A null list throws after all the text fields are put, so
            // only images is missing from the body.
            if (images.size() > 0) {
                JSONArray array = new JSONArray();
                for (String image : images) {
                    array.put(image);
                }
                object.put("images", array.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 删除优惠劵
     * @param listener
     * @param id
     */
    public static void deleteCoupon(ResponListener<BaseResponse> listener, long id) {
        // Sends only the id, to delete_coupon.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("Lian", "delete_coupon", object);
        try {
            object.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 开启圈子
     * @param listener
     * @param id
     */
    public static void openCircle(ResponListener<BaseResponse> listener, String id) {
        // Sends only zone_id, to zone_open.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianKnowledge", "zone_open", object);
        try {
            object.put("zone_id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 绑定手机号
     * @param listener
     * @param bindStep
     * @param phone
     * @param captcha
     * @param code
     * @param smsCode
     */
    public static void bindPhone(ResponListener<Response<BindPhoneResp>> listener,
                                 int bindStep, String phone, String captcha, String code, String smsCode) {
        JSONObject object = new JSONObject();
        try {
            // bind_step, phone and crcode (taken from code) are always put. sms_code and captcha
            // go only when non-empty, so every step can use this one method.
            object.put("bind_step", bindStep);
            object.put("phone", phone);
            object.put("crcode", code);
            if (!TextUtils.isEmpty(smsCode)) {
                object.put("sms_code", smsCode);
            }
            if (!TextUtils.isEmpty(captcha)) {
                object.put("captcha", captcha);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParamBuilder builder = new ParamBuilder("LianUser", "bind_phone", object);
        PostRequest<Response<BindPhoneResp>> request = new PostRequest<Response<BindPhoneResp>>(builder.build(), listener,
                new TypeToken<Response<BindPhoneResp>>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }


    /**
     * 合并用户账号
     * @param listener
     */
    public static void mergeAccount(ResponListener<BaseResponse> listener) {
        // Empty body. Nothing in the request names the accounts to merge.
        JSONObject object = new JSONObject();
        ParamBuilder builder = new ParamBuilder("LianUser", "merge_account", object);
        PostRequest<BaseResponse> request = new PostRequest<BaseResponse>(builder.build(), listener,
                new TypeToken<BaseResponse>() {
                }.getType());
        RequestManager.getRequestQueue().add(request);
    }
}
