/*
 * Three constants; value() returns codes 1 to 3, one above each ordinal.
 */
package eh.entity.dic;

public enum ExamAppointType {
    OPERATE(1),
    NOSOURCE(2),
    ONLINESOURCE(3);

    private int value;

    private ExamAppointType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
