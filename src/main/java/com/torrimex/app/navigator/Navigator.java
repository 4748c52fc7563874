package com.torrimex.app.navigator;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigator of the session reports: its top folders are the public folder and one private
 * folder per user.
 */
@Entity(name = "nav_Navigator")
public class Navigator {

	@Id
	@GeneratedValue
	private long id;

	/**
	 * Cascade ALL: persisting or removing the navigator also persists or removes its top folders,
	 * and through theirs every sub folder and resource.
	 */
	@OneToMany(mappedBy = "navigator", cascade = CascadeType.ALL)
	private List<NavigatorFolder> folders = new ArrayList<>();

	public List<NavigatorFolder> getFolders() {
		return folders;
	}
}
