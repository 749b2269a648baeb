/*
 * Gson model of a task listing: the JSON "tasks" array lands in workflowTasks, which starts empty
 * and is replaced through setTasks.
 */
package com.rentaVel.customLauncher.data.model.rest;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class WorkflowTasksResponse {
	@SerializedName("tasks")
	List<WorkflowTask> workflowTasks = new ArrayList<>();

	public List<WorkflowTask> getWorkflowTasks() {
		return workflowTasks;
	}

	public void setTasks(List<WorkflowTask> workflowTasks) {
		this.workflowTasks = workflowTasks;
	}
}
