/*
 * Wraps one int code set by the constructor; the field stays public and writable.
 */
package eh.entity.mpi;

import java.io.Serializable;

public class FormToType  implements Serializable {
    //1 再次填写 2查看
    public int toType;

    public FormToType(int toType) {
        this.toType = toType;
    }
}
