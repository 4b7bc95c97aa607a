package eh.entity.dic;

/**
 * Online state of a cloud clinic doctor.
 */
public enum OnlineStatus {
    Offline(0),
    Online(1);

    private int value;
    private OnlineStatus(int value){
        this.value = value;
    }
    public int value(){
        return this.value;
    }
}
