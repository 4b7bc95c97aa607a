/*
 * Plain serializable holder of six public String fields, all null until assigned; it has no
 * methods and does no validation.
 */
package eh.entity.cdr;

import java.io.Serializable;

public class EMRAddBean implements Serializable {
    private static final long serialVersionUID = 1761704160465902399L;
    public String mpiid;

    public String medicalDate;

    /**
     * 电子病历名称
     */
    public String docName;

    /**
     * 类型
     */
    public String docType;

    /**
     * 内容
     */
    public String docContent;

    /**
     * 文档格式
     */
    public String docFormat;
}
