/*
 * Share request that the web page sends as JSON. ShareHelper turns scene, transaction, img, url,
 * title and description into a WeChat request. When shareMode is 0, shareUrl is opened in a
 * browser instead; MainActivityTest checks this with the com.UCMobile package. Fields without
 * setters are filled only by Gson.
 */
package com.rennolio.weizhuan.bean;

/**
 * 网页传来的分享内容
 */
public class ShareBean {

    // 0: 微信好友, 1: 朋友圈
    private int scene;
    // type_article / type_invitation
    private String type;
    /**
     * For a webpage share, the link sent to WeChat. In the invitation test it also holds the text
     * that copy-link puts on the clipboard, ahead of the link.
     */
    private String url;
    private String title;
    private String description;
    // 图片的本地路径
    private String img;
    // webpage / img
    private String transaction;
    // 0: 用UC浏览器打开shareUrl
    private int shareMode;
    /**
     * Read only when shareMode is 0; the test sends this field alone for that mode.
     */
    private String shareUrl;

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public int getShareMode() {
        return shareMode;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
