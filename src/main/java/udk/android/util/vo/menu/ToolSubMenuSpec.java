/*
 * Abstract holder of submenu commands; subclasses supply a tag and activation callbacks.
 */
package udk.android.util.vo.menu;

import java.util.ArrayList;
import java.util.List;

public abstract class ToolSubMenuSpec {
    
    private ArrayList menus;
    
    public ToolSubMenuSpec() {
        
        this.menus = new ArrayList();
    }

    public void addMenu(ToolMenuCommand command) {
        
        this.menus.add(command);
    }
    
    public abstract String getTag();

    /**
     * Returns a fresh list, so callers can reorder or remove entries without changing the stored
     * menus.
     */
    public List<ToolMenuCommand> getMenusCopy() {
        
        ArrayList copy = new ArrayList();
        copy.addAll(this.menus);
        return copy;
    }
    
    public abstract void onActivate();
    
    public abstract void onDeactivate();
    
}
