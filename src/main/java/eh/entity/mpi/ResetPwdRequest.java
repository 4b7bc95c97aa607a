/*
 * Groups the string fields of one password-reset request, all public with no checks.
 */
package eh.entity.mpi;

import java.io.Serializable;

public class ResetPwdRequest implements Serializable{

    public String newpwd;

    public String identify;

    public String uid;

    public String urt;

    public String repwd;

    public String phone;
}
