package com.rentaVel.customLauncher.data.model.rest;

import unnamed.JsonName;

public class ClaimWorkflowRequestBody {
	@JsonName("activityId")
	String activityId;
	@JsonName("workflowInstanceId")
	String workflowInstanceId;

	/**
	 * Takes the instance id first and the activity id second. Swapping them still compiles but
	 * sends each id under the other key.
	 */
	public ClaimWorkflowRequestBody(String workflowInstanceId, String activityId) {
		this.workflowInstanceId = workflowInstanceId;
		this.activityId = activityId;
	}

	public String getActivityId() {
		return activityId;
	}

	public String getWorkflowInstanceId() {
		return workflowInstanceId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setWorkflowInstanceId(String workflowInstanceId) {
		this.workflowInstanceId = workflowInstanceId;
	}
}
