/*
 * Contract for list items that report and change their own selected state.
 */
package eh.entity.base;

/**
 * 可被选中的列表项
 */
public interface Selectable {

    boolean getIsSelected();

    void setIsSelected(boolean selected);
}
