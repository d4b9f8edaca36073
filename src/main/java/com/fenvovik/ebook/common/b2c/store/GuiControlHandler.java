/*
 * Holds one process-wide IGuiControl reference behind a lazily created singleton, so one part of
 * the code can set the output object and another can read it back later.
 */
package com.fenvovik.ebook.common.b2c.store;

public class GuiControlHandler {
	private static GuiControlHandler instance = null;
	private IGuiControl obj = null;
	
	public synchronized static GuiControlHandler getInstance(){
		if(instance == null){
			synchronized (GuiControlHandler.class) {
				if(instance == null){
					instance = new GuiControlHandler();
				}
			}
		}
		 
		return instance;
	}
	
	public void setOutputObj(IGuiControl obj)
	{
		this.obj = obj;
	}
	
	public IGuiControl getOutputObj()
	{
		return obj;
	}
	
}
