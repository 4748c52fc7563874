package com.torrimex.app.repository.jpa.md;

import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.ArrayList;
import java.util.List;

/**
 * A metadata node: a node type with its attributes and child nodes, under the metadata root
 * (top-level nodes) or under a parent node.
 */
@Entity(name = "md_Node")
public class Node extends StoredObject {

	/** The id of the old repository's node, shared by every import. */
	private String id;

	private String name;

	private String defType;

	private String importPackageId;

	/** The database id of the Metadatas the node belongs to. */
	private Long metadata;

	/**
	 * Only top-level nodes have root set; child nodes are linked through parent instead.
	 */
	@ManyToOne
	private Metadatas root;

	@ManyToOne
	private Node parent;

	@ManyToOne
	private NodeImage image;

	/**
	 * Both lists are inverse sides without cascade. Each child is persisted on its own and given
	 * this node as parent.
	 */
	@OneToMany(mappedBy = "parent")
	private List<Node> node = new ArrayList<>();

	@OneToMany(mappedBy = "parent")
	private List<Attribute> attribute = new ArrayList<>();

	/**
	 * Not the JPA key, which is db_Id from StoredObject. Because this id is shared across imports,
	 * it need not be unique.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDefType(String defType) {
		this.defType = defType;
	}

	public void setImportPackageId(String importPackageId) {
		this.importPackageId = importPackageId;
	}

	public void setMetadata(Long metadata) {
		this.metadata = metadata;
	}

	public void setRoot(Metadatas root) {
		this.root = root;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public void setImage(NodeImage image) {
		this.image = image;
	}

	public List<Node> getNode() {
		return node;
	}

	public List<Attribute> getAttribute() {
		return attribute;
	}
}
