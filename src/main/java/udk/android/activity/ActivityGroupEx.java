/*
 * Hosts child activities in one window as a stack of intents. Each child is started through the
 * local activity manager with its intent URI as id, and its decor view becomes the content.
 * addStartChild pushes, onBackPressed pops or finishes, and removeBackToFirstChild pops down to
 * the bottom. All of them rely on the list built in onCreate.
 */
package udk.android.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import java.util.LinkedList;

/**
 * Activity group that keeps a back stack of child activities.
 */
public class ActivityGroupEx extends ActivityGroup
{
	/** The child intents. */
	LinkedList<Intent> childIntents;

	/**
	 * Starts the child activity for the intent and shows it.
	 *
	 * @param childIntent the child intent
	 */
	public void addStartChild(Intent childIntent)
	{
		if (childIntents.size() > 0)
		{
			// On Honeycomb and later the covered child is destroyed, so going back starts it again
			// from its stored intent.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				getLocalActivityManager().destroyActivity(childIntents.getLast().toURI(), true);
			}
		}

		View childContent = getLocalActivityManager().startActivity(childIntent.toURI(),
				childIntent).getDecorView();

		childIntents.addLast(childIntent);

		setContentView(childContent);
	}

	@Override
	public void onBackPressed()
	{
		// With one child or none left, back finishes the whole group instead of popping.
		if (childIntents.size() > 1)
		{
			Intent targetIntent = childIntents.removeLast();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				getLocalActivityManager().destroyActivity(targetIntent.toURI(), true);
			}

			targetIntent = childIntents.getLast();

			View childContent = getLocalActivityManager()
					.startActivity(targetIntent.toURI(), targetIntent).getDecorView();

			setContentView(childContent);
		}
		else
		{
			finish();
		}
	}

	@Override
	final protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		childIntents = new LinkedList<Intent>();
	}

	/**
	 * Removes all children but the first and shows the first one.
	 */
	public void removeBackToFirstChild()
	{
		// Each pass shows the new top, so [A, B, C] shows B, then A; a stack of zero or one is
		// left untouched.
		while (childIntents.size() > 1)
		{
			Intent targetIntent = childIntents.removeLast();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				getLocalActivityManager().destroyActivity(targetIntent.toURI(), true);
			}

			targetIntent = childIntents.getLast();

			View childContent = getLocalActivityManager().startActivity(targetIntent.toURI(),
					targetIntent).getDecorView();

			setContentView(childContent);
		}
	}
}
