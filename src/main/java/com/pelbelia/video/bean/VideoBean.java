/*
 * Fastjson data holder for one video. Fields fill through setters when a reply is parsed, with
 * likeNum bound to the JSON key likes, and isPrivate combines the two privacy flags.
 */
package com.pelbelia.video.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 视频
 */
public class VideoBean {

    private String id;
    private String uid;//发布者
    private String title;
    private String thumb;//封面
    private String href;//视频地址
    private String likeNum;//点赞数
    private int isprivate;//是否私密视频
    private int cansee;//私密视频是否已付费可看

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    /**
     * Both accessors carry the likes name, so the key is the same when reading and when writing
     * JSON.
     */
    @JSONField(name = "likes")
    public String getLikeNum() {
        return likeNum;
    }

    @JSONField(name = "likes")
    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public int getIsprivate() {
        return isprivate;
    }

    public void setIsprivate(int isprivate) {
        this.isprivate = isprivate;
    }

    /**
     * cansee has no getter and is read only through isPrivate.
     */
    public void setCansee(int cansee) {
        this.cansee = cansee;
    }

    /**
     * 私密视频且还没有付费，封面模糊显示
     */
    @JSONField(serialize = false)
    public boolean isPrivate() {
        // True only for isprivate 1 with cansee 0. isprivate 1 with cansee 1, or any other
        // isprivate value, gives false. serialize=false keeps this value out of JSON output.
        return isprivate == 1 && cansee == 0;
    }
}
