package com.torrimex.app.navigator;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.ManyToOne;

/**
 * A session report of a navigator folder, with the content of its file.
 */
@Entity(name = "nav_NavigatorResourceItem")
public class NavigatorResourceItem {

	@Id
	@GeneratedValue
	private long id;

	private String resourceName;

	@Lob
	private byte[] content;

	@ManyToOne
	private NavigatorFolder folder;

	protected NavigatorResourceItem() {
	}

	/**
	 * A resource added to the folder's resources.
	 */
	public NavigatorResourceItem(NavigatorFolder folder, String resourceName, byte[] content) {
		this.folder = folder;
		this.resourceName = resourceName;
		this.content = content;
		// The folder field owns the link. Adding to the inverse list lets convertCriteria's
		// same-name check see this item in the same session.
		folder.getResources().add(this);
	}

	public String getResourceName() {
		return resourceName;
	}
}
