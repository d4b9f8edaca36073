/*
 * Runnable that calls ReflowView.refreshReflowedContent, letting a refresh be posted to the view's
 * message queue.
 */
package udk.android.reader.view.pdf;

/**
 * HTML 글보기 바로 갱신용 Runnable
 */
final class ReflowRefreshTask implements Runnable
{
	final ReflowView reflowView;

	ReflowRefreshTask(ReflowView reflowView)
	{
		super();
		this.reflowView = reflowView;
	}

	public final void run()
	{
		ReflowView.refreshReflowedContent(this.reflowView);
	}
}
