/*
 * Builds a vertical list of reply rows from a reply tree, walking it depth-first so each sub-reply
 * appears directly under its parent, indented 10 dp per level. Each row shows a fixed label, the
 * reply text stretched to fill the row, and the author. Tapping a row passes the reply and the
 * callback to the annotation service's uiHandleReply and briefly tints the row.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Reply;
import udk.android.util.ViewUtil;

/**
 * {@link Reply}가 Tree 구조로 나타나는 View이다. {@link Reply}에 Sub-Reply가 있을 경우 Indent 처리가 된다.
 */
public class ReplyTreeView extends LinearLayout{

	private int indentWidth;
	private int verticalPadding;
	private Runnable replyCallback;
	private PDF pdf;

	public ReplyTreeView(final Context context, final PDF pdf, List<Reply> replies, final Runnable replyCallback) {
		super(context);
		this.pdf = pdf;
		this.replyCallback = replyCallback;

		// dip2pixel converts density-independent units to pixels, so spacing stays the same across
		// screen densities.
		verticalPadding = (int) LibConfiguration.dip2pixel(5);
		indentWidth = (int) LibConfiguration.dip2pixel(10);

		// 전체를 세로로 입력한다.
		setOrientation(VERTICAL);

		// Reply View 추가
		for(Reply reply : replies){
			addReplyView(context, reply, 0);
		}
	}

	private void addReplyView(final Context context, final Reply reply, int level) {

		// 지정한 Level에 따라 LinearLayout에 Padding을 부여하자.
		final LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setGravity(Gravity.CENTER_VERTICAL);
		// Only the left padding grows with depth; for example, level 2 gets 2 × 10 dp of indent.
		l.setPadding(indentWidth * level, verticalPadding, 0, verticalPadding);

		// Item 추가
		TextView tvLabel = new TextView(context);
		tvLabel.setText("re : ");

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 0;

		l.addView(tvLabel, lp);

		TextView textContent = new TextView(context);
		textContent.setText(reply.getContents());

		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the content take all the width left over by the label and the author,
		// which keep weight 0.
		lp.weight = 1;

		l.addView(textContent, lp);

		TextView textAuthor = new TextView(context);
		textAuthor.setText(reply.getAuthor());

		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 0;

		l.addView(textAuthor, lp);

		addView(l, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		l.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pdf.getAnnotationService().uiHandleReply(context, reply, replyCallback);
				// Flashes a translucent black background over the row as tap feedback.
				ViewUtil.toggleViewBackgroundFor(l, 0x22000000, 200);
			}
		});

		// Recursion depth matches how deeply the replies are nested.
		if(reply.hasReplies()){
			for(Reply sub : reply.getReplies()){
				addReplyView(context, sub, level+1);
			}
		}
	}
}
