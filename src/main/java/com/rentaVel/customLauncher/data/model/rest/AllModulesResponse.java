/*
 * Gson model of a response with a "modules" array; the list starts empty, so it is not null when
 * the key is absent.
 */
package com.rentaVel.customLauncher.data.model.rest;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AllModulesResponse {
	@SerializedName("modules")
	List<ModulesItem> modules = new ArrayList<>();

	@NonNull
	public List<ModulesItem> getModules() {
		return modules;
	}

	public void setModules(@NonNull List<ModulesItem> modules) {
		this.modules = modules;
	}
}
