/*
 * Shares links, text and images through WeChat or the system share sheet, and opens the SMS
 * editor. init folds the public switch fields into three private channel flags, and each share
 * method checks its channel before it builds an intent. WeChat shares go through send, which pins
 * the WeChat package unless systemShareEnabled is set, then through start, which launches the
 * intent and swallows ActivityNotFoundException. Switches changed after init have no effect until
 * init runs again.
 */
package com.android.sys.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 分享到微信(会话或朋友圈)、短信或系统分享。开关字段决定 init 后可用的渠道：
 * 微信会话需打开 enableWeixin/weixinEnabled/supportWeixin/shareToSession 之一，朋友圈需打开
 * enableMoments/enableTimeline/timelineEnabled/momentsEnabled/supportMoments/shareToTimeline 之一，
 * 短信需 enableSms/supportSms；未打开的渠道调用时不做任何事。分享交给已安装的微信或系统分享面板。
 */
public class ShareHelper {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    public boolean enableWeixin;
    public boolean weixinEnabled;
    public boolean supportWeixin;
    public boolean shareToSession;
    public boolean enableMoments;
    public boolean enableTimeline;
    public boolean timelineEnabled;
    public boolean momentsEnabled;
    public boolean supportMoments;
    public boolean shareToTimeline;
    public boolean enableSms;
    public boolean supportSms;
    public boolean enableImage;
    public boolean thumbEnabled;
    public boolean describeEnabled;
    public boolean systemShareEnabled;
    public boolean shareAsWebPage;
    public boolean registerOnInit;

    private final Activity activity;
    /**
     * These channel flags are set only by init and are all false until then, so every share call
     * does nothing before init.
     */
    private boolean session;
    private boolean timeline;
    private boolean sms;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 按开关确定可用渠道(设置开关之后调用)。
     */
    public void init() {
        session = enableWeixin || weixinEnabled || supportWeixin || shareToSession;
        timeline = enableMoments || enableTimeline || timelineEnabled || momentsEnabled || supportMoments || shareToTimeline;
        sms = enableSms || supportSms;
    }

    /**
     * Picks the channel for a WeChat share: the timeline flag for moments, the session flag for a
     * chat.
     */
    private boolean allowed(boolean toTimeline) {
        return toTimeline ? timeline : session;
    }

    /**
     * 网页：标题、描述(describeEnabled 时)与链接。
     */
    public void shareToWeixin(String url, String title, Bitmap thumb, String description, boolean toTimeline) {
        if (!allowed(toTimeline)) {
            return;
        }
        // A null title becomes empty text, so the message then starts with a newline. For example,
        // title "A", description "B" and url "u" give "A\nB\nu" with describeEnabled on, and
        // "A\nu" with it off.
        StringBuilder text = new StringBuilder(title == null ? "" : title);
        if (describeEnabled && !StringUtils.isEmpty(description)) {
            text.append('\n').append(description);
        }
        text.append('\n').append(url);
        send(text.toString(), null, true);
    }

    public void shareTextToWeixin(String text, boolean toTimeline) {
        if (allowed(toTimeline)) {
            send(text, null, true);
        }
    }

    /**
     * 分享图片(存入相册后发送)。
     */
    public void shareImage(Bitmap image, Bitmap thumb, boolean toTimeline) {
        if (!allowed(toTimeline)) {
            return;
        }
        // The bitmap is saved to the device's image store to get a content URI for the intent; a
        // null result means the save failed, and then nothing is sent.
        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, "share", null);
        if (uri != null) {
            send(null, Uri.parse(uri), true);
        }
    }

    /**
     * 打开短信编辑，phone 为空时由用户选择收件人。
     */
    public void shareBySms(String phone, String message) {
        if (!sms) {
            return;
        }
        // A null phone yields "smsto:" with no number, which leaves the recipient to the user.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
        intent.putExtra("sms_body", message);
        start(intent);
    }

    private void send(String text, Uri image, boolean weixin) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // With systemShareEnabled on, the package stays open, so the chooser lists every app that
        // can take the content.
        if (weixin && !systemShareEnabled) {
            intent.setPackage(WEIXIN_PACKAGE);
        }
        // When no installed app matches the WeChat package, the pin is dropped, so the chooser
        // falls back to all matching apps instead of finding none.
        if (intent.getPackage() != null && intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        // The chooser has no title and is shown even when the user has a default app for this
        // intent.
        start(Intent.createChooser(intent, null));
    }

    private void start(Intent intent) {
        try {
            // A missing target is only logged, so a share attempt does not crash the activity.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
