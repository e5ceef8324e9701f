/*
 * A click callback that takes no arguments.
 */
package gardetix.com.windmap.views;

public interface ViewClick {
    void onClick();
}
