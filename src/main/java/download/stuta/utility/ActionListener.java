/*
 * Callback interface for one action that takes no arguments and returns nothing.
 */
package download.stuta.utility;

public interface ActionListener {
    void onAction();
}
