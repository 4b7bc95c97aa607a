/*
 * Serializable template text with an id and a last-modified date, readable only through getters.
 * bussTypeText is a public field with no accessor.
 */
package eh.entity.base;

import java.io.Serializable;
import java.util.Date;

/**
 * 医生常用模板
 */
public class Doctortemp implements Serializable {
    private Integer doctorTempId;
    private String tempText;
    private Date lastModify;
    public String bussTypeText;

    public Integer getDoctorTempId() {
        return doctorTempId;
    }

    public String getTempText() {
        return tempText;
    }

    public Date getLastModify() {
        return lastModify;
    }
}
