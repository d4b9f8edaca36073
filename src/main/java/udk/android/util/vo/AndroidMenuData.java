package udk.android.util.vo;

/**
 * Plain holder for one menu entry. Every field stays at its default (null or 0) until its setter
 * is called, and no setter checks the value it gets.
 */
public class AndroidMenuData {

	private Runnable action;
	
	private int iconId;
	
	private int showAsActionFlag;
	
	private String title;

	/**
	 * @return the action
	 */
	public Runnable getAction() {
		return action;
	}

	/**
	 * @return the iconId
	 */
	public int getIconId() {
		return iconId;
	}

	/**
	 * @return the showAsActionFlag
	 */
	public int getShowAsActionFlag() {
		return showAsActionFlag;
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
	 * @param iconId the iconId to set
	 */
	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	/**
	 * @param showAsActionFlag the showAsActionFlag to set
	 */
	public void setShowAsActionFlag(int showAsActionFlag) {
		this.showAsActionFlag = showAsActionFlag;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
