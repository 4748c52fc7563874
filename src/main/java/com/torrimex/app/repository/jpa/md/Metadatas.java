package com.torrimex.app.repository.jpa.md;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;

import java.util.ArrayList;
import java.util.List;

/**
 * The root of the application's metadata: node types, confs and node images.
 */
@Entity(name = "md_Metadatas")
public class Metadatas {

	@Id
	@GeneratedValue
	private long id;

	/** The top-level nodes. */
	@OneToMany(mappedBy = "root")
	private List<Node> node = new ArrayList<>();

	/**
	 * Named getDb_Id like StoredObject's getter, though this class does not extend StoredObject.
	 */
	public long getDb_Id() {
		return id;
	}

	public List<Node> getNode() {
		return node;
	}
}
