package com.elvonix.screen.bean;

/**
 * The server's answer that carries a user in its entity.
 */
public class UserEntity extends Result {
	private User entity;

	public User getEntity() {
		return entity;
	}

	public void setEntity(User entity) {
		this.entity = entity;
	}
}
