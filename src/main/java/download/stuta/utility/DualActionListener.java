/*
 * Callback interface with two separate no-argument actions, neither returning a value.
 */
package download.stuta.utility;

public interface DualActionListener {
    void onFirstAction();
    void onSecondAction();
}
