package eh.entity.base;

import java.io.Serializable;

/**
 * 医生注册信息
 */
public class DoctorInfo implements Serializable {

	//所属机构
	public Integer organ;

	//所属机构大科室
	public int organProfession;
	
	//姓名
	public String name;

	//医生id
	public Integer doctorId;
	
	//邀请码
	public Integer invitationCode;

	//域名
	public String domain = "";

	//身份证号码
	public String idNumber;

	//擅长领域
	public String introduce;

	//职称
	public String proTitle;

	//状态
	public Integer status;
    
    //执业证
    public String doctorCertImage;
    
    //职称证
    public String proTitleImage;
    
    /**
     * Starts null, unlike domain and proTitleText, which default to the empty string.
     */
    public String doctorCertImage2;
    
    /**
     * 职称
     */
    public String proTitleText = "";
}
