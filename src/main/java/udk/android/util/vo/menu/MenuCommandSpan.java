/*
 * Turns a list of menu commands into one text run in which each title is a clickable span that
 * runs its command's action; build() skips commands whose activate() returns false, and each span
 * picks its colour from its own activated flag at draw time.
 */
package udk.android.util.vo.menu;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import java.util.List;

public class MenuCommandSpan extends URLSpan {
	
	public MenuCommandSpan(MenuCommand command, int normalColor, int activatedColor) {
		
		// onClick below replaces URLSpan's handling, so the empty URL is never used.
		super("");
		this.command = command;
		this.activatedColor = activatedColor;
		this.normalColor = normalColor;
		this.activated = false;
	}
	
	/**
	 * Joins the titles of the active commands with the given separator, each title as a clickable span.
	 */
	public static CharSequence build(List<MenuCommand> commands, CharSequence sep, int normalColor, int activatedColor) {

		SpannableStringBuilder buf = new SpannableStringBuilder();
		
		for(int i = 0; i < commands.size(); i++) {
			
			MenuCommand command = commands.get(i);
			
			if(!command.activate()) continue;
			
			//------------------------------------
			// COMPOSE MENU ITEM
			//------------------------------------
			
			String title = command.getTitle();
			// Bounds are taken before appending: titles "A" and "BC" with separator " | " give
			// spans 0 to 1 and 4 to 6.
			int start = buf.length();
			int end = start + title.length();
			buf.append(title);
			
			// Exclusive ends keep the separator appended next out of the span.
			buf.setSpan(new MenuCommandSpan(command, normalColor, activatedColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			//------------------------------------
			// COMPOSE SEPARATOR
			//------------------------------------
			
			buf.append(sep);
		}
		
		// nothing appended, so there is no trailing separator to strip
		if(buf.length() == 0) return buf;
		
		//------------------------------------
		// RETURN COMPOSED STRING
		//------------------------------------
		
		return buf.subSequence(0, buf.length() - sep.length());
	}

	MenuCommand command;
	
	int activatedColor;
	
	int normalColor;
	
	boolean activated;
	
	@Override
	public void onClick(View view) {
		
		command.getAction().run();
	}
	
	public void setActivated(boolean activated) {
		
		this.activated = activated;
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
		
		// setActivated changes nothing until the text is next drawn.
		ds.setColor(this.activated ? activatedColor : normalColor);
	}
}
