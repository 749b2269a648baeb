/*
 * Gson model of one workflow task, read from both open and completed task listings. Alternate JSON
 * keys map the completing user and completing time onto the same fields as the claimed user and
 * current activity time. Timestamps are kept as strings and parsed into Date on every getter call.
 * Equality and hashing compare those parsed values together with the text fields.
 */
package com.rentaVel.customLauncher.data.model.rest;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import unnamed.AppLog;
import com.google.gson.annotations.SerializedName;

public class WorkflowTask {
	/**
	 * Gson fills this from "claimedUser", or from "completingUser" when that key appears instead.
	 */
	@SerializedName(value = "claimedUser", alternate = "completingUser")
	@Nullable
	private String claimedUser;

	/**
	 * Holds either the current activity time or the completing time, so getDateCreated and
	 * getCompletingTime both parse this one string.
	 */
	@SerializedName(value = "currentActivityTime", alternate = "completingTime")
	private String dateCreated;

	@SerializedName("displayName")
	private String displayName;

	@SerializedName("dueDate")
	@Nullable
	private String dueDate;

	@SerializedName("outcome")
	@Nullable
	private Outcome outcome;

	@SerializedName("simplifierModule")
	@Nullable
	private String simplifierModule;

	@SerializedName("activityId")
	@Nullable
	private String activityId;

	@SerializedName("workflowInstanceId")
	@Nullable
	private String workflowInstanceId;

	@Nullable
	private Date getDate(String date) {
		if (date == null) {
			return null;
		}
		try {
			// The regex keeps only the first three fractional digits because the pattern reads
			// milliseconds, so ".1234567+02:00" becomes ".123+02:00"; XXX accepts "Z" or an offset
			// such as "+02:00".
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault()).parse(date.replaceFirst("(\\.\\d{3})\\d+", "$1"));
		} catch (ParseException e) {
            AppLog.error(e, "error parsing duedate");
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		WorkflowTask that = (WorkflowTask) o;
		// Dates are compared after parsing, so two timestamps that differ only beyond the
		// millisecond are equal.
		return
				Objects.equals(getDisplayName(), that.getDisplayName()) &&
						Objects.equals(getDateCreated(), that.getDateCreated()) &&
						Objects.equals(getOutcome(), that.getOutcome()) &&
						Objects.equals(getActivityId(), that.getActivityId()) &&
						Objects.equals(getWorkflowInstanceId(), that.getWorkflowInstanceId()) &&
						Objects.equals(getSimplifierModule(), that.getSimplifierModule()) &&
						Objects.equals(getDueDate(), that.getDueDate()) &&
						Objects.equals(getClaimedUser(), that.getClaimedUser()) &&
						Objects.equals(getCompletingTime(), that.getCompletingTime());
	}

	@Override
	public int hashCode() {
		// getCompletingTime is left out here but parses the same field as getDateCreated, so
		// hashing still agrees with equals.
		return Objects.hash(getDisplayName(), getDateCreated(), getOutcome(), getActivityId(),
				getWorkflowInstanceId(), getSimplifierModule(), getDueDate(), getClaimedUser());
	}

	@Nullable
	public String getActivityId() {
		return activityId;
	}

	@Nullable
	public String getClaimedUser() {
		return claimedUser;
	}

	public Date getCompletingTime() {
		return getDate(dateCreated);
	}

	@Nullable
	public Date getDateCreated() {
		return getDate(dateCreated);
	}

	public String getDisplayName() {
		return displayName;
	}

	@Nullable
	public Date getDueDate() {
		return getDate(dueDate);
	}

	@Nullable
	public Outcome getOutcome() {
		return outcome;
	}

	@Nullable
	public String getSimplifierModule() {
		return simplifierModule;
	}

	@Nullable
	public String getWorkflowInstanceId() {
		return workflowInstanceId;
	}

	public boolean isFinished() {
		// A task counts as finished when it has a time but neither a workflow instance id nor an
		// activity id.
		return workflowInstanceId == null && activityId == null && dateCreated != null;
	}

	public void setActivityId(@Nullable String activityId) {
		this.activityId = activityId;
	}

	public void setClaimedUser(@Nullable String claimedUser) {
		this.claimedUser = claimedUser;
	}

	public void setDateCreated(@Nullable String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setDueDate(@Nullable String dueDate) {
		this.dueDate = dueDate;
	}

	public void setOutcome(@Nullable Outcome outcome) {
		this.outcome = outcome;
	}

	public void setSimplifierModule(@Nullable String simplifierModule) {
		this.simplifierModule = simplifierModule;
	}

	public void setWorkflowInstanceId(@Nullable String workflowInstanceId) {
		this.workflowInstanceId = workflowInstanceId;
	}
}
