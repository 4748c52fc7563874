package com.torrimex.app.repository.jpa.md;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;

/**
 * The root of the application's metadata: node types, confs and node images.
 */
@Entity(name = "md_Metadatas")
public class Metadatas {

	@Id
	@GeneratedValue
	private long id;
}
