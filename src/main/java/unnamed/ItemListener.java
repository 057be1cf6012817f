package unnamed;

/**
 * Listener for changes of a form item (ScrollableForm.setItemListener).
 */
public interface ItemListener {
    void itemStateChanged(TextWidget item);
}
