/*
 * Contract for any result type that exposes its list of AppItem.
 */
package com.rentaVel.customLauncher.data.model.rest;

import java.util.List;

public interface AppResult {
	List<AppItem> getApps();
}
