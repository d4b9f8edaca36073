/*
 * Callbacks for touch down, touch up and touching an input region.
 */
package gesture;

import com.garrevio.viewer.framework.data.InputRegionType;

public interface TouchListener
{

	void onTouchDown();

	void onTouchUp();

	void onRegionTouched(InputRegionType r);

}
