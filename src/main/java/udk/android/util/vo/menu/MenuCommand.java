package udk.android.util.vo.menu;

public class MenuCommand {
	
	public MenuCommand(String title, Runnable action) {
		
	    this.title = title;
	    this.action = action;
    }

	private String title;
	
	private Runnable action;

	/**
     * @return the action
     */
    public Runnable getAction() {
        return action;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param action the action to set
     */
    public void setAction(Runnable action) {
        this.action = action;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

	/**
	 * Always true here. MenuCommandSpan.build skips any command whose activate() returns false, so
	 * an overriding subclass can hide itself.
	 */
	public boolean activate() {
	    return true;
    }


}
