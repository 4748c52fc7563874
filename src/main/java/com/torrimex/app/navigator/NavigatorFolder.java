package com.torrimex.app.navigator;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the navigator: a top folder (of the navigator, without parent) or a sub folder.
 */
@Entity(name = "nav_NavigatorFolder")
public class NavigatorFolder {

	@Id
	@GeneratedValue
	private long id;

	private String resourceName;

	@ManyToOne
	private Navigator navigator;

	@ManyToOne
	private NavigatorFolder parent;

	@OneToMany(mappedBy = "parent", cascade = CascadeType.ALL)
	private List<NavigatorFolder> folders = new ArrayList<>();

	@OneToMany(mappedBy = "folder", cascade = CascadeType.ALL)
	private List<NavigatorResourceItem> resources = new ArrayList<>();

	/**
	 * Required by JPA. Application code uses the public constructors, which link both sides.
	 */
	protected NavigatorFolder() {
	}

	/**
	 * A top folder of the navigator, added to its folders.
	 */
	public NavigatorFolder(Navigator navigator, String resourceName) {
		this.navigator = navigator;
		this.resourceName = resourceName;
		// The navigator field owns the link. Adding to the inverse list lets later lookups in the
		// same session, such as convertCriteria's, see the new folder.
		navigator.getFolders().add(this);
	}

	/**
	 * A sub folder, added to its parent's folders.
	 */
	public NavigatorFolder(NavigatorFolder parent, String resourceName) {
		// A sub folder has no navigator, so only its top folder is in the navigator's folders.
		this.parent = parent;
		this.resourceName = resourceName;
		parent.getFolders().add(this);
	}

	public String getResourceName() {
		return resourceName;
	}

	public NavigatorFolder getParent() {
		return parent;
	}

	public List<NavigatorFolder> getFolders() {
		return folders;
	}

	public List<NavigatorResourceItem> getResources() {
		return resources;
	}
}
