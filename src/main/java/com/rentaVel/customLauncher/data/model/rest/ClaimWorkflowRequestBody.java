/*
 * Gson request body carrying a workflow instance id and an activity id, serialized under the JSON
 * keys "workflowInstanceId" and "activityId".
 */
package com.rentaVel.customLauncher.data.model.rest;

import com.google.gson.annotations.SerializedName;

public class ClaimWorkflowRequestBody {
	@SerializedName("activityId")
	String activityId;
	@SerializedName("workflowInstanceId")
	String workflowInstanceId;

	/**
	 * Arguments come instance id first and activity id second, the reverse of the field order;
	 * both are Strings, so the compiler will not catch them swapped.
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
