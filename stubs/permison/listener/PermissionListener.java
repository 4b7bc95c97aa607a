// Stand-in for the unserved permission helper "permison" (no registry serves it): the answer to a check.
package permison.listener;

public interface PermissionListener {
    void havePermission();

    void requestPermissionFail();
}
