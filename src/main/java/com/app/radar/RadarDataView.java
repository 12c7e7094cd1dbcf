/*
 * Radar view contract adding nearby-user display, own-avatar reset and a free-slot check.
 */
package com.app.radar;

import com.app.model.protocol.bean.RadarUserB;

public interface RadarDataView extends RadarMessageView {

	void showNearbyUser(RadarUserB user);

	void resetMyAvatar();

	boolean hasNearbyUsers();

}
