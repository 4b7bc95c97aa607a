/*
 * Read-only banner record. Its start and end dates are strings, so any check of whether a banner
 * is current must parse them first.
 */
package eh.entity.msg;

import java.io.Serializable;

/**
 * 首页广告
 */
public class Banner implements Serializable {
    private String bannerName;
    private String photo;
    private String link;
    private String content;
    private String startDate;
    private String endDate;

    public String getBannerName() {
        return bannerName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getLink() {
        return link;
    }

    public String getContent() {
        return content;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
