/*
 * Collects MenuCommand objects under one title in insertion order, backed by a raw list; get(i)
 * casts each entry back and throws for i outside 0 to size() minus one.
 */
package udk.android.util.vo.menu;

import java.util.ArrayList;

public class MenuCommandGroup {
	
	public MenuCommandGroup(String title) {
		
	    this.title = title;
	    this.commands = new ArrayList(); 
    }

	private ArrayList commands;
	
	private String title;
	
	public void add(MenuCommand command) {
		
		commands.add(command);
	}

	public MenuCommand get(int i) {
	    
		return (MenuCommand)commands.get(i);
    }

	/**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    public int size() {
    	
    	return commands.size();
    }
}
