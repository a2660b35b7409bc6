/*
 * Turns a ShareBean into a WeChat SendMessageToWX request and sends it through the shared IWXAPI.
 * When transaction is "img" it sends an image share; for any other value it sends a webpage share.
 * The instance holds no fields, so the lazily created singleton and clear only affect which object
 * callers receive.
 */
package com.rennolio.weizhuan.share;

import android.content.Context;

import com.rennolio.weizhuan.app.BaseApplication;
import com.rennolio.weizhuan.bean.ShareBean;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * 微信分享
 */
public class ShareHelper {

    private static ShareHelper mInstance;

    public static ShareHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ShareHelper();
        }
        return mInstance;
    }

    /**
     * 分享网页(webpage)或图片(img)到微信好友或朋友圈
     */
    public void shareWechat(ShareBean shareBean) {
        WXMediaMessage message = new WXMediaMessage();
        // Putting the constant first means a null transaction takes the webpage branch instead of
        // throwing.
        if ("img".equals(shareBean.getTransaction())) {
            WXImageObject imageObject = new WXImageObject();
            // A local file path; the poster test expects the absolute path of the saved poster
            // here.
            imageObject.imagePath = shareBean.getImg();
            message.mediaObject = imageObject;
        } else {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = shareBean.getUrl();
            message.mediaObject = webpageObject;
            // Title and description are set only for webpages; an image share carries the image
            // alone.
            message.title = shareBean.getTitle();
            message.description = shareBean.getDescription();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the millisecond clock gives each request its own id, for example "img"
        // followed by the current millis; a null transaction gives the prefix "null".
        req.transaction = shareBean.getTransaction() + System.currentTimeMillis();
        req.message = message;
        // Passed on unchanged; MainActivityTest expects 0 from the friend row and 1 from the
        // friend-circle row.
        req.scene = shareBean.getScene();
        BaseApplication.mIWechatApi.sendReq(req);
    }

    public void clear() {
        mInstance = null;
    }
}
