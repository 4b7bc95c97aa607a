/*
 * Constants are declared in descending code order, so ordinal() runs opposite to value(): Transfer
 * has ordinal 0 but code 3.
 */
package eh.entity.dic;

public enum SourceType {
    /**
     * 转诊预约
     */
    Transfer(3),
    /**
     * 院内自主预约
     */
    InnerAppoint(2),
    /**
     * 院外预约
     */
    Appoint(1);

    int sourctType;

    private SourceType(int sourctType){
        this.sourctType = sourctType;
    }

    public int value(){
        return this.sourctType;
    }
}
