/*
 * Summarises a business record shown in chat, as a Serializable mix of private fields with getters
 * and public fields. Only id has a setter, so the other private fields cannot be changed through
 * this class's methods.
 */
package eh.entity.cdr;

import java.io.Serializable;
import java.util.List;

/**
 * 聊天中的业务单摘要
 */
public class Detail implements Serializable {
    private Integer id;
    public String type; //busType
    private String name;
    private String sex;
    /**
     * An int, so an unset age reads 0; birthday is a separate public string, and nothing here
     * derives one from the other.
     */
    private int age;
    public String birthday;
    private String desc;
    private String diagianName;
    /**
     * The list getters return the stored reference itself, which may be null.
     */
    private List<String> imgUrl;
    private List<String> pdfUrl;
    public String mpiPhoto;
    public String patPhoto;
    public String groupName;
    public String msgId;
    public String appid;
    public String openId;
    public long timestamp;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getDesc() {
        return desc;
    }

    public String getDiagianName() {
        return diagianName;
    }

    public List<String> getImgUrl() {
        return imgUrl;
    }

    public List<String> getPdfUrl() {
        return pdfUrl;
    }
}
