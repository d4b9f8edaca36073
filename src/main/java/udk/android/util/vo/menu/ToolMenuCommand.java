/*
 * A menu command with an icon view, an activated flag and optional submenus, which stay null until
 * set. Activation is mirrored onto the icon when it is a ToolIcon, so the icon's border follows
 * the command's state.
 */
package udk.android.util.vo.menu;

import android.view.View;

public class ToolMenuCommand extends MenuCommand {
    
    public ToolMenuCommand(View icon, String title, Runnable action) {
        
        this(icon, title, action, false);
    }

    public ToolMenuCommand(View icon, String title, Runnable action, boolean activated) {
        
        super(title, action);
        this.icon = icon;
        // Going through the setter makes a ToolIcon start with a matching border.
        this.setActivated(activated);
    }

    private View icon;
    
    private ToolSubMenuSpec submenus;
    
    private boolean activated;
    
    public View getIcon() {
        return icon;
    }
    
    public ToolSubMenuSpec getSubmenus() {
        return submenus;
    }
    
    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        
        this.activated = activated;
        
        if(this.icon instanceof ToolIcon) {
            
            ((ToolIcon)icon).setToolActivated(activated);
        }
    }

    public void setSubmenus(ToolSubMenuSpec submenus) {
        this.submenus = submenus;
    }
 }
