package com.hyphenate.easeui.model;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * FILE_COUNTER is shared by every instance and starts at the current time in milliseconds when the
 * class loads, so its values differ between process starts. Changing serialVersionUID stops
 * records serialized earlier from being read back.
 */
public class FileMetaRecord implements Serializable {
    /**
     * <p>Title: FILENAME_FORMAT</p>
     * Description: 根据时间戳创建文件名时的时间格式
     */
    public static final String FILENAME_FORMAT = "yyyyMMdd";
    /**
     * <p>Title: FILE_COUNTER</p>
     * Description: 根据时间戳创建文件名时添加的计数器
     */
    public static final AtomicLong FILE_COUNTER = new AtomicLong(System.currentTimeMillis());
    /**
     * Field serialVersionUID.
     */
    public static final long serialVersionUID = -5260085316990090520L;

    /**
     * Description: 默认模式
     */
    public static final int MODE_UNKNOW = 0;
    /**
     * Description: 租户私有读
     */
    public static final int MODE_TEANT_READ = 1;
    /**
     * Description: 租户私有写
     */
    public static final int MODE_TEANT_WRITE = 1 << 1 | MODE_TEANT_READ;
    /**
     * Description: 运营单位读
     */
    public static final int MODE_UNIT_READ = 1 << 2 | MODE_TEANT_WRITE;
    /**
     * Description: 运营单位写
     */
    public static final int MODE_UNIT_WRITE = 1 << 3 | MODE_UNIT_READ | MODE_TEANT_WRITE;
    /**
     * Description: 公共读
     */
    public static final int MODE_PUBLIC_READ = 1 << 4 | MODE_UNIT_WRITE;
    /**
     * Description: 公共写
     */
    public static final int MODE_PUBLIC_WRITE = 1 << 5 | MODE_PUBLIC_READ | MODE_UNIT_WRITE;

    /**
     * Holds one of the MODE_* values and defaults to 0, which is MODE_UNKNOW. Shift binds tighter
     * than OR, and each mode includes all lower bits: 1, 3, 7, 15, 31, 63. For example, a mode of
     * 15 passes (mode & MODE_TEANT_WRITE) == MODE_TEANT_WRITE.
     */
    public int mode;

    /**
     * <p>Title: fileId</p>
     */
    public String fileId;
    /**
     * <p>Title: tenantId</p>
     * Description: 租户号
     */
    public String tenantId;
    /**
     * <p>Title: manageUnit</p>
     * Description: 运营单位
     */
    public String manageUnit;
    /**
     * <p>Title: owner</p>
     * Description: 拥有者
     */
    public String owner;


    /**
     * <p>Title: fileName</p>
     * Description: 文件名称
     */
    public String fileName;

    /**
     * <p>Title: notes</p>
     * Description: 文件备注
     */
    public String notes;

    /**
     * <p>Title: path</p>
     * Description: 访问路径
     */
    public String path;

    /**
     * <p>Title: fileSize</p>
     * Description: 文件大小
     */
    public long fileSize;


    /**
     * <p>Title: contentType</p>
     * Description: （Meta） 文件类型，参照 http 协议约定的文件类型
     */
    public String contentType;

    /**
     * <p>Title: catalog</p>
     * Description:（Meta）文件 所属业务目录
     */
    public String catalog;

    /**
     * <p>Title: uploadTime</p>
     * Description:（Meta）文件 上行时间
     */
    public String uploadTime;

    /**
     * <p>Title: lastModify</p>
     * Description:（Meta）文件 最后修改时间
     */
    public String lastModify;

}
