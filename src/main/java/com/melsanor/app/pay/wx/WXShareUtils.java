/*
 * Builds WeChat OpenSDK share requests for a link or for plain text and sends them through a
 * caller-supplied IWXAPI. Both share methods first check that the WeChat app is installed, and if
 * it is not they show a centered toast and return false. Otherwise they wrap the content in a
 * WXMediaMessage, pick the chat or timeline scene from the state flag, and return the result of
 * sendReq. Link shares pass an optional cover bitmap through bitmap2Bytes, which shrinks the
 * thumbnail toward IMAGE_SIZE.
 */
package com.melsanor.app.pay.wx;

import android.graphics.Bitmap;

import com.melsanor.app.lib.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

public class WXShareUtils {

    /**
     * Byte limit for link thumbnails, 32 * 1024 = 32768 bytes, passed as maxBytes to bitmap2Bytes.
     */
    public static final int IMAGE_SIZE = 32 * 1024;

    /**
     * 分享连接到微信
     *
     * @param api        微信接口
     * @param bitmap     图片封面
     * @param webpageUrl 分享链接url
     * @param title      标题
     * @param describe   描述
     * @param state      1：会话分享、其他：朋友圈
     */
    public static boolean shareLinkToWeChat(IWXAPI api, Bitmap bitmap,
                                            String webpageUrl, String title,
                                            String describe, final int state) {
        if (!api.isWXAppInstalled()) {
            ToastUtils.showCenterShort("请先安装微信客户端");
            return false;
        }
        // 初始化一个WXWebpageObject，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = describe;
        if (bitmap != null) {
            // With a null bitmap, thumbData is never set and the link goes out without a cover
            // image.
            msg.thumbData = bitmap2Bytes(bitmap, IMAGE_SIZE);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag joins the share kind and the raw state, so state 1 gives
        // "Share_Link_Type1" and state 0 gives "Share_Link_Type0".
        req.transaction = "Share_Link_Type" + state;
        req.message = msg;
        // Only the exact value 1 selects a chat session; every other value, including 0 or a
        // negative number, goes to the timeline.
        if (state == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        return api.sendReq(req);
    }

    /**
     * 微信分享文本信息
     *
     * @param api     微信接口
     * @param text    文本内容
     * @param state   1：会话分享、其他：朋友圈
     */
    public static boolean ShareToWeChat(IWXAPI api, String text, final int state) {
        if (!api.isWXAppInstalled()) {
            ToastUtils.showCenterShort("请先安装微信客户端");
            return false;
        }
        // 初始化一个WXTextObject
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same text fills both the text object and the message description.
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "Share_Text_Type" + state;
        req.message = msg;
        // Same scene rule as the link share: 1 means chat session, anything else means timeline.
        if (state == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        return api.sendReq(req);
    }

    /**
     * Encodes as PNG first. If that exceeds maxBytes, it retries as JPEG at quality 100, 90, ...
     * 0, at most 11 attempts. After quality 0 the loop stops anyway, so the result can still be
     * larger than maxBytes.
     */
    public static byte[] bitmap2Bytes(Bitmap bm, int maxBytes) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        int quality = 100;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so this first encoding is kept only
        // when it already fits within maxBytes.
        bm.compress(format, 100, output);
        System.out.println(">>>bitmap2Bytes output.toByteArray().length1:" + output.toByteArray().length);
        // 逐步降低JPEG质量，直到大小不超过限制或质量已降到最低
        while (output.toByteArray().length > maxBytes && quality >= 0) {
            // Reset drops the previous attempt's bytes, so each length check measures only the
            // newest encoding.
            output.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, quality, output);
            quality -= 10;
            System.out.println(">>>bitmap2Bytes options:" + quality + " output.toByteArray().length2:" + output.toByteArray().length);
        }
        System.out.println(">>>bitmap2Bytes output.toByteArray().length3:" + output.toByteArray().length);
        return output.toByteArray();
    }
}
