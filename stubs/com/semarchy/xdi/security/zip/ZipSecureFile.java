/*
 * Stand-in for the zip reader of this name that the repository migration opens package zips with:
 * hands on to commons-compress's zip file.
 */
package com.semarchy.xdi.security.zip;

import java.io.File;
import java.io.IOException;

import org.apache.commons.compress.archivers.zip.ZipFile;

public class ZipSecureFile extends ZipFile {

	@SuppressWarnings("deprecation")
	public ZipSecureFile(File file) throws IOException {
		super(file);
	}
}
