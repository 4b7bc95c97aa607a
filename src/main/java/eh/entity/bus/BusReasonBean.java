/*
 * One selectable reason in a list, with a title, content, a checked state and a flag for free-text
 * input.
 */
package eh.entity.bus;

import java.io.Serializable;

//评论页面、提交页面的原因列表
public class BusReasonBean implements Serializable {
    public int id;
    public String reasonTitle;
    public String reasonContent;
    public boolean isChecked;
    public boolean isOtherReason;//是否为其它原因，其它原因需手动输入内容

    /**
     * This is the only constructor, so every instance needs all five values.
     */
    public BusReasonBean(int id, String reasonTitle, String reasonContent,
                         boolean isChecked, boolean isOtherReason) {
        this.id = id;
        this.reasonContent = reasonContent;
        this.reasonTitle = reasonTitle;
        this.isChecked = isChecked;
        this.isOtherReason = isOtherReason;
    }
}
