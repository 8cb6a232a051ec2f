package com.lansadex.server;

/**
	Server context interface, specified in the Web Services pipeline
	and used by extensions (such as the Custom URI Extension) to get
	context information.
*/
public interface IPTServerContext extends com.lansadex.server.IPTStorable
	{

	//==================================================================
	// IPTServerContext|Property
	/**
		Returns a reference to the session that created this ticket.
		@return Reference to the session that created this ticket.
		@see SetObjectID
	*/
	com.lansadex.server.IPTSession GetSession ();

	/**
		The Object ID of the ticket to which these permissions apply.
		@param val The Object ID of the ticket to which these permissions apply.
		@see GetObjectID
	*/
	void SetObjectID (
				int val);

	// IPTServerContext|GetObjectID
	/**
		The Object ID of the ticket to which these permissions apply.
		@return Object ID of the ticket to which these permissions apply.
		@see SetObjectID
	*/
	int GetObjectID ();

	// IPTServerContext|SetOwnerID
	/**
		Sets the object ID of the owner of the referenced ticket. If you set
		bMustBeAdminForSetACL to true and the calling user was not an administrator,
		then the request is rejected. You must use the GetAccessLevel to perform
		this check. You can also use this parameter, as opposed to using a pre-measure
		trigger, when you want to selectively change the owner of an object in only
		a few instances; otherwise, you should use a pre-measure trigger to change
		the owner for all changes to the object. You do not need to supply an owner,
		but if you do not, then the server treats this operation as if the GrantPerms
		command was sent. See SetObjectID.
		@param val Object ID of the owner of the referenced ticket.
	*/
	void SetOwnerID (
				int val);

	// IPTServerContext|GetOwnerID
	/**
		The Object ID of the owner of the referenced ticket.
		@return The Object ID of the owner of the referenced ticket.
		@see SetOwnerID
	*/
	int GetOwnerID ();

	// IPTServerContext|GetACL
	/**
		Returns the access list associated with the current user.
		@return Access list associated with the current user.
	*/
	com.lansadex.server.IPTAccessList GetACL ();

	// IPTServerContext|GetAccessLevel
	/**
		Returns the access level to the object associated with the current server
		context.
		@return Access level to the object associated with the current server context.
	*/
	int GetAccessLevel ();

	// IPTServerContext|UnlockObject
	/**
		Permanently unlocks an object. If the object is already unlocked, an exception
		is thrown. If you have to report information from this method, the report-defined
		parameter needs to be a dispatch interface.
	*/
	void UnlockObject ();

	// IPTServerContext|LockObject
	/**
		Attempts to establish a transient lock on the current object.
		@return True if the lock was established, false otherwise. Throws an exception
			if the object is not locked for the protocol handler (other than the current
			protocol handler) or by an administrator.
		@see GetLockState
	*/
	boolean LockObject ();

	// IPTServerContext|GetLockState
	/**
		Returns the lock state as described by the flags enumeration combination.
		Currently, only kXP_GetLockState_PermanentLock is defined.
		@return Lock state as described by the flags enumeration combination.
		@see LockObject
	*/
	int GetLockState ();

	// IPTServerContext|GetSettings
	/**
		Gets one or more session-specific settings defined by one or more of the
		enumeration same "set" functions are used (SetSettings). The following is
		a list of possible settings exclusive to this interface.
		<ul>
		<li>kXPBoolSetting_MustBeTicket</li>
		</ul>
		@return Where applicable, the most significant bit indicates whether the group
			of settings has been previously set. This allows you to distinguish between
			the case of having a value of zero and not having one or more of the settings
			set. This is a bitwise "OR" combination of zero or one or more of the values.
		@param settings Which settings to retrieve.
	*/
	int GetSettings (
				int settings);

	// IPTServerContext|GetServerContextSettings
	/**
		Gets one or more session-specific settings defined by one or more of the
		enumeration same "set" functions are used (SetSessionSettings). The following
		is a list of possible settings exclusive to this interface.
		<ul>
		<li>kXPBoolSetting_IsUpdatingACL</li>
		<li>kXPBoolSetting_IsUpdatingObject</li>
		<li>kXPBoolSetting_CommChanging—set
		when a community is changing membership to another community and
		set in the pre-measure event or when a node is being added to or deleted
		from a portal page.</li>
		<li>kXPBoolSetting_SyncId(,
		newid2delete)</li>
		</ul>
		@return Where applicable, the most significant bit indicates whether the group
			of settings has been previously set. This allows you to distinguish between
			the case of having a value of zero and not having one or more of the settings
			set. This is a bitwise "OR" combination of zero or one or more of the values.
		@param settings Which settings to retrieve.
	*/
	int GetServerContextSettings (
				int settings);

	// IPTServerContext|SetSettings
	/**
		Resets one or more session-specific settings you allow the server to manage
		on your behalf, including the connected user's ID, if you have not specifically
		resolved it, and requested settings for replica computers. Resetting the
		ID when not necessary can cause a protocol handler to be considered private.
		Failure to hook a required event can cause improper or unpredictable behavior.<br>
		<br>
		<b>Caution</b> <i>The
		settings are automatically reset to their default values whenever the server
		receives a connection from the front
		end</i>. Server context settings, however, are not automaticaly reset.
		<br><br> The following is the list of settings exclusive to this interface.
		<ul>
		<li>kXPBoolSetting_AllowDefaultIndirectRefs</li>
		</ul>
		@param setting Which setting is to be set.
		@param newValue New value for the specified setting.
	*/
	void SetSettings (
				int setting,
				int newValue);

	// IPTServerContext|SetServerContextSettings
	/**
		Resets one or more session-specific settings you allow the server to manage
		on your behalf, including the connected user's ID, if you have not specifically
		resolved it, and requested settings for replica computers. Resetting the
		ID when not necessary can cause a protocol handler to be considered private.
		Failure to hook a required event can cause improper or unpredictable behavior.<br>
		<br>
		<b>Caution</b> <i>The
		settings are automatically reset to their default values whenever the server
		receives a connection from the front
		end</i>. Server context settings, however, are not automaticaly reset.
		<br><br> The following is a list of settings exclusive to this interface.
		<ul>
		<li>kXPBoolSetting_IsUpdatingACL</li>
		<li>kXPBoolSetting_IsUpdatingObject</li>
		<li>kXPBoolSetting_SyncId</li>
		</ul>
		@param setting Which setting is to be set.
		@param newValue New value for the specified setting.
	*/
	void SetServerContextSettings (
				int setting,
				int newValue);

	// IPTServerContext|GetLastModifiedBy
	/**
		Returns the last user ID to modify the folder or object in which you are
		currently working.
		@returns The object ID of the last user to modify this object.
		@see SetLastModifiedBy
	*/
	int GetLastModifiedBy ();

	// IPTServerContext|SetLastModifiedBy
	/**
		Never call this method. To enable the kXPBoolSetting_CommitImmediately flag,
		you must call the Lock method to lock the object.
		@param newVal User ID of the last user to modify this object.
	*/
	void SetLastModifiedBy (
				int newVal);
	}
