/*
 * List adapter that shows the replies to one annotation. The replies are either passed in or
 * looked up once from the annotation service when the adapter is built. Each row is built fresh as
 * a CommentView: author in bold, then contents, then a nested ReplyTreeView when the reply has
 * children. A tap hands the reply to the annotation service along with a refresh callback, and
 * that callback posts an AnnotationRepliesRefreshTask for this adapter on the parent view.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import udk.android.reader.LinearLayoutFactory;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.Reply;
import udk.android.reader.view.CommentView;

public class AnnotationReplyListAdapter extends BaseAdapter {

	PDF pdf;
	Annotation annotation;
	List<Reply> replies;
	
	public AnnotationReplyListAdapter(PDF pdf, Annotation annotation, List<Reply> parentReplies) {
		this.pdf = pdf;
		this.annotation = annotation;
		// A null list means a lookup at construction; this adapter never queries the replies again
		// itself.
		this.replies = parentReplies != null ? parentReplies : this.pdf.getAnnotationService().instantLookupAnnotationReplies(annotation);
	}

	@Override
    public boolean isEnabled(int position) {
	    // Every row reports itself as disabled, so the list's own item click and selection do not
	    // fire; taps come through the click listener set in getView.
	    return false;
    }

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Reply getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when replies are added or removed before an
		// item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// convertView is ignored, so each call builds a new view tree.
		final Context context = parent.getContext();
		final Reply reply = getItem(position);
		
		// true when the reply is by the annotation's author
		String authorAnnot = annotation.getAuthor();
		String authorReply = reply.getAuthor();
		// Editing needs both authors to be non-null and equal by equals, which is case-sensitive;
		// if either author is missing, the result is false.
		boolean canEdit = authorAnnot != null && authorReply != null && authorAnnot.equals(authorReply);
		
		// Converts 10 dp for the icon and 20 dp for the nesting indent into pixels.
		int iconSize = (int)LibConfiguration.dip2pixel(10);
		int indent = (int)LibConfiguration.dip2pixel(20);
		LinearLayout layout =  LinearLayoutFactory.newLinearLayout(context, LinearLayout.VERTICAL);
		
		// author
		TextView textView = new TextView(context);
		textView.setText(reply.getAuthor());
		textView.setTextColor(LibConfiguration.COLOR_32_TEXT_IN_LIGHT);
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		layout.addView(textView);
		
		// contents
		TextView tv2 = new TextView(context);
		tv2.setText(reply.getContents());
		tv2.setTextColor(LibConfiguration.COLOR_32_TEXT_IN_LIGHT);
		layout.addView(tv2);
		
		// One refresh shared by the nested tree and this row's click handler; it posts onto the
		// parent's message queue rather than refreshing in place.
		final Runnable refresh = new Runnable() {
	        @Override
            public void run() {
	        	parent.post(new AnnotationRepliesRefreshTask(AnnotationReplyListAdapter.this));
            }
		};
		
		ReplyTreeView treeView = null;
		// Without child replies, CommentView receives a null tree.
		if (reply.hasReplies()) {
			treeView = new ReplyTreeView(context, pdf, reply.getReplies(), refresh);
		}
		
		CommentView rowView = new CommentView(context, layout, treeView, canEdit, iconSize, indent);
		// The listener is on the inner text layout, not on the returned rowView.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pdf.getAnnotationService().uiHandleReply(context, reply, refresh);
			}
		});
		return rowView;
	}

}
