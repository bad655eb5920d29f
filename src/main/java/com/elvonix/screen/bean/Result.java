package com.elvonix.screen.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The status and message that the server puts in every answer; "99" is success.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Result {
	private String status;
	private String message;

	@JsonIgnore
	public boolean isOk() {
		return "99".equals(status);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
