/*
 * Carries a basic server response: an int status code and message, a channel uid, and update
 * details (download link, title, text and package size, all as strings). Fields are set through
 * the full constructor or the setters, and toString lists all seven.
 */
package com.sydenex.qhlibrary.bean;

/**
 * description:基础的反馈信息
 */
public class ServiceBaseBean {
    /**
     * Unlike LoginCallBean, the code here is an int, so the two beans cannot share one code check.
     */
    private int code; // 状态码
    private String msg;
    private String uid; // 渠道编码
    private String dlurl; // 下载APK的地址
    private String dltitle; // 更新的标题
    private String dlcontent; // 更新提示的内容
    /**
     * Kept as text, so any arithmetic on the size needs parsing first.
     */
    private String apksize; // APK大小

    public ServiceBaseBean() {

    }

    public ServiceBaseBean(int code, String msg, String uid, String dlurl, String dltitle, String dlcontent, String apksize) {
        this.code = code;
        this.msg = msg;
        this.uid = uid;
        this.dlurl = dlurl;
        this.dltitle = dltitle;
        this.dlcontent = dlcontent;
        this.apksize = apksize;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDlurl() {
        return dlurl;
    }

    public void setDlurl(String dlurl) {
        this.dlurl = dlurl;
    }

    public String getDltitle() {
        return dltitle;
    }

    public void setDltitle(String dltitle) {
        this.dltitle = dltitle;
    }

    public String getDlcontent() {
        return dlcontent;
    }

    public void setDlcontent(String dlcontent) {
        this.dlcontent = dlcontent;
    }

    public String getApksize() {
        return apksize;
    }

    public void setApksize(String apksize) {
        this.apksize = apksize;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as the text null inside quotes, so a missing msg
        // gives msg='null', while code prints bare as a number such as code=0.
        return "ServiceBaseBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", uid='" + uid + '\'' +
                ", dlurl='" + dlurl + '\'' +
                ", dltitle='" + dltitle + '\'' +
                ", dlcontent='" + dlcontent + '\'' +
                ", apksize='" + apksize + '\'' +
                '}';
    }
}
