/*
 * Wraps a reply with a numeric code and a body of link and contact strings the client reads by
 * name.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;

public class GetUrlsResponse implements Serializable {
    public static final long serialVersionUID = 1L;
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * getBody and setBody read and write this field, which binds the reply's body key.
     */
    private GetUrlsResponseBody body;

    public GetUrlsResponseBody getBody() {
        return body;
    }

    public void setBody(GetUrlsResponseBody body) {
        this.body = body;
    }

    /**
     * Every field is a public string, so a missing key just leaves that link null and callers must
     * check before use.
     */
    public static class GetUrlsResponseBody implements Serializable {
        /**
         * A fixed version id, so serialized copies stay readable only while the class shape stays
         * compatible.
         */
        private static final long serialVersionUID = -5096379031503666672L;
        public String fetalHeartReadUrl; //胎心读取连接
        public String urlOfArticle; //健康宣教连接
        public String fileViewUrl; //检查报告连接
        public String imgUrl; //上传图片连接
        /**
         * fileUploadUrl, customerTel and doctorEasemobPrefix have no inline notes; they are bound
         * by name like the rest.
         */
        public String fileUploadUrl;
        public String customerTel;
        public String doctorEasemobPrefix;
        public String videoUrl; //视频连接
        public String assessUrl; //随访评估结果连接
        public String pacsUrl;  //影像随访审阅连接
        public String vsUrl; //配药药品库存策略连接
        public String recipeCheckUrl; //处方流转连接
        public String xiaoNaWechat;
        public String familyDoctorHealthTarget;//家庭医生个人健康任务
        public String teachUrl;//病理图谱连接
    }
}
