package com.torrimex.repository;

import com.torrimex.app.execution.old.logs.Runtime;

import org.eclipse.emf.common.util.EList;

/**
 * A deployment preset (scheme): confs and runtimes (of the old logs file) that deliverables share.
 */
public class DeploymentSpecpreset extends RepositoryObject {

	public String getId() {
		return (String) get("id"); //$NON-NLS-1$
	}

	public void setId(String id) {
		set("id", id); //$NON-NLS-1$
	}

	public String getName() {
		return (String) get("name"); //$NON-NLS-1$
	}

	public void setName(String name) {
		set("name", name); //$NON-NLS-1$
	}

	public void setAuthor(String author) {
		set("author", author); //$NON-NLS-1$
	}

	/**
	 * isWsdl is an EBoolean attribute, so an unset value reads as its default false.
	 */
	public boolean isIsWsdl() {
		return (Boolean) get("isWsdl"); //$NON-NLS-1$
	}

	/**
	 * The setter stores a boxed Boolean in the isWsdl attribute.
	 */
	public void setIsWsdl(boolean isWsdl) {
		set("isWsdl", isWsdl); //$NON-NLS-1$
	}

	public boolean isRemoteAvailable() {
		return (Boolean) get("remoteAvailable"); //$NON-NLS-1$
	}

	public void setRemoteAvailable(boolean remoteAvailable) {
		set("remoteAvailable", remoteAvailable); //$NON-NLS-1$
	}

	/**
	 * Confs and runtimes are plain references, not containment. The confs belong to the
	 * repository, and the runtimes to the old logs file.
	 */
	public EList<Conf> getConf() {
		return getList("conf"); //$NON-NLS-1$
	}

	public EList<Runtime> getRuntime() {
		return getList("runtime"); //$NON-NLS-1$
	}
}
