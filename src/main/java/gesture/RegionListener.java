/*
 * Callbacks for entering and exiting an input region, given its type.
 */
package gesture;

import com.garrevio.viewer.framework.data.InputRegionType;

public interface RegionListener
{

	void onRegionEntered(InputRegionType r);

	void onRegionExited(InputRegionType r);

}
