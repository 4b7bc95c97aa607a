/*
 * Two constants whose value() string equals each constant's name().
 */
package eh.entity.dic;

public enum CourtyardArea {
    QC("QC"),
    XS("XS");

    private String value;

    private CourtyardArea(String value) {
        this.value = value;
    }

    public String value() {
        return this.value;
    }
}
