/*
 * Wraps one boolean flag, set by the constructor but public and writable.
 */
package eh.entity.mpi;

import java.io.Serializable;

public class FormSaveWrite implements Serializable {
    public boolean saveWrite;
    public FormSaveWrite(boolean saveWrite) {
        this.saveWrite = saveWrite;
    }
}
