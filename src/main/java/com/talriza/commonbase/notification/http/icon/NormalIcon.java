/*
 * Holds a fixed table from Android package names to icon resources bundled with the app.
 * getIconMap exposes it for lookups by package name.
 */
package com.talriza.commonbase.notification.http.icon;

import com.talriza.commonbase.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 常用应用图标: package name to the icon bundled for it.
 */
public class NormalIcon {
    /**
     * Every instance builds its own map in the constructor.
     */
    private final Map<String, Integer> iconMap = new HashMap<>();

    public NormalIcon() {
        iconMap.put("com.qiyi.video", R.mipmap.aiqiyi);
        iconMap.put("com.sdu.didi.psnger", R.mipmap.dididache);
        iconMap.put("com.duowan.kiwi", R.mipmap.huyazhibo);
        iconMap.put("com.jingdong.app.mall", R.mipmap.jingdong);
        iconMap.put("com.ss.android.article.news", R.mipmap.jinritoudiao);
        iconMap.put("com.corp21cn.mail189", R.mipmap.mail189);
        iconMap.put("com.immomo.momo", R.mipmap.momo);
        // Both this package and the next map to the same icon resource.
        iconMap.put("com.tencent.mobileqq", R.mipmap.qq);
        iconMap.put("com.tencent.mqq", R.mipmap.qq);
        iconMap.put("com.tencent.androidqqmail", R.mipmap.qqmail);
        iconMap.put("com.tencent.karaoke", R.mipmap.quanminkge);
        iconMap.put("com.suning.mobile.ebuy", R.mipmap.suningyigou);
        iconMap.put("com.taobao.taobao", R.mipmap.taobao);
        iconMap.put("com.tencent.news", R.mipmap.tengxunxinwen);
        iconMap.put("cn.tianya.light", R.mipmap.tianya);
        iconMap.put("com.alibaba.mobileim", R.mipmap.wangxin);
        iconMap.put("com.netease.newsreader.activity", R.mipmap.wangyixinwen);
        iconMap.put("com.netease.mobimail", R.mipmap.wangyiyouxiang);
        iconMap.put("com.tencent.tmgp.sgame", R.mipmap.wangzherongyao);
        iconMap.put("com.sina.weibo", R.mipmap.weibo);
        iconMap.put("com.taobao.idlefish", R.mipmap.xianyu);
        iconMap.put("com.tencent.mm", R.mipmap.weixin);
        iconMap.put("com.sina.news", R.mipmap.xinlang);
        iconMap.put("com.thestore.main", R.mipmap.yihaodian);
        iconMap.put("com.eg.android.AlipayGphone", R.mipmap.zhifubao);
    }

    /**
     * Returns the live map, not a copy, so changes made by a caller affect this instance.
     */
    public Map<String, Integer> getIconMap() {
        return iconMap;
    }
}
