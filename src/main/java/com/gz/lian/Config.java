package com.gz.lian;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide constants: web pages, the captcha image, dial codes and courier names.
 */
public class Config {

    private static final String WEB_HOST = "http://www.service.example/";

    /** 注册协议 */
    public static final String REGISTER_URL = WEB_HOST + "register.html";
    /** 隐私政策 */
    public static final String PRIVACE_URL = WEB_HOST + "privacy.html";
    /** 服务条款 */
    public static final String TERMS_URL = WEB_HOST + "terms.html";
    /** 圈主规则 */
    public static final String CREATOR_URL = WEB_HOST + "creator.html";
    /** 交易协议 */
    public static final String TRADE_URL = WEB_HOST + "trade.html";
    /** 竞价规则 */
    public static final String BID_URL = WEB_HOST + "bid.html";
    /** 一口价规则 */
    public static final String FIXED_URL = WEB_HOST + "fixed.html";
    /** 链点说明 */
    public static final String CURRENCY_URL = WEB_HOST + "currency.html";

    /** Image captcha, fetched by GET; its Set-Cookie is the captcha session. */
    public static final String CAPTCHA_URL = "http://api.service.example/captcha";

    /**
     * Dial codes: the first 9 are the "常用地区" block (firstChar "#"), then A-Z by firstChar.
     */
    public static final List<CRCode> CRCODE_LIST = new ArrayList<CRCode>();

    /** Courier company id → name. */
    public static final Map<String, String> DELIVERY_MAP = new HashMap<String, String>();

    static {
        String[][] codes = {
                {"#", "中国大陆", "86"}, {"#", "中国香港", "852"}, {"#", "中国澳门", "853"},
                {"#", "中国台湾", "886"}, {"#", "美国", "1"}, {"#", "日本", "81"},
                {"#", "韩国", "82"}, {"#", "新加坡", "65"}, {"#", "英国", "44"},
                {"A", "澳大利亚", "61"}, {"D", "德国", "49"}, {"E", "俄罗斯", "7"},
                {"F", "法国", "33"}, {"H", "韩国", "82"}, {"J", "加拿大", "1"},
                {"M", "马来西亚", "60"}, {"M", "美国", "1"}, {"R", "日本", "81"},
                {"T", "泰国", "66"}, {"X", "新加坡", "65"}, {"Y", "英国", "44"},
                {"Z", "中国大陆", "86"}, {"Z", "中国台湾", "886"}, {"Z", "中国香港", "852"},
                {"Z", "中国澳门", "853"}};
        for (String[] c : codes) {
            CRCODE_LIST.add(new CRCode(c[0], c[1], c[2]));
        }
        String[] couriers = {"顺丰速运", "圆通速递", "中通快递", "申通快递", "韵达快递", "EMS", "京东物流"};
        for (int i = 0; i < couriers.length; i++) {
            DELIVERY_MAP.put(String.valueOf(i + 1), couriers[i]);
        }
    }

    public static class CRCode implements Serializable {
        /** "#" for the common block, else the upper-case initial of the name's pinyin */
        public String firstChar;
        public String name;
        /** digits without "+" */
        public String code;

        public CRCode(String firstChar, String name, String code) {
            this.firstChar = firstChar;
            this.name = name;
            this.code = code;
        }
    }
}
