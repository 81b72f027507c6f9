package org.pelrarix.groupware.glow.common.service;

/**
 * Defines access control entry for an authority to access a object
 */
public abstract class ACE {
	/** Defines the type for authority that granted or deny access. */
	public enum UserType {
		/** One user */
		USER,
		/** All signed in users */
		ALL_USERS,
		/** Any anonymous users */
		ANOYMOUS
	}

	//The user or group name that has access permission.
	protected String _userName = ""; 
	protected int _permission;
	protected UserType _userType = UserType.USER;

	/**
	 * Defaulte construct
	 */
	public ACE() {
		_permission = 0;
	}

	/**
	 * Set the user type
	 */
	public void setUserType(UserType userType) {
		_userType = userType;
	}

	/**
	 * Get the user type
	 * @return The user type
	 */
	public UserType getUserType(){
		return _userType;
	}

	/**
	 * Set the user name
	 */
	public void setUserName(String userName) {
		_userName = userName;
	}

	/**
	 * Get the user name
	 */
	public String getUserName() {
		return _userName;
	}
	
	/**
	 * Set the permission.
	 * @param permission The permission value.
	 */
	public void setPermission(int permission) {
		_permission = permission;
	}

	/**
	 * Get the permission
	 * @return The permission value
	 */
	public int getPermission() {
		return _permission;
	}
	
	/**
	 * Make a clone of this object
	 * @return A ACE object
	 */
	public abstract ACE clone();
}
