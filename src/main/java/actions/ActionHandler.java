package actions;

/**
 * Click callback of the bound layouts: one method for every view, told which view by its source id.
 */
public interface ActionHandler {
    void onClick(int sourceId);
}
