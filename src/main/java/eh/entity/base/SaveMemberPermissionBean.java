/*
 * Serializable set of four public ints, each 0 until assigned directly.
 */
package eh.entity.base;

import java.io.Serializable;

public class SaveMemberPermissionBean implements Serializable
{
    public int doctorId;
    public int teamId;
    public int editComment;
    public int editGroup;

}
