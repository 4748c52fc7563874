package com.torrimex.app.repository.jpa.md;

import jakarta.persistence.MappedSuperclass;

/**
 * A stored object known by a name and a resource id (a UUID, or the id of the old file's object).
 */
@MappedSuperclass
public abstract class NamedResource extends StoredObject {

	/**
	 * Not the database key, which is StoredObject's db_Id. This is a separate, application-level
	 * id.
	 */
	private String resourceId;

	private String resourceName;

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
}
