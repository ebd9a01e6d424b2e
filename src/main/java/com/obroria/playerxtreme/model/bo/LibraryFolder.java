/*
 * A Folder built from a name and a path, marked as a library file with item type 0.
 */
package com.obroria.playerxtreme.model.bo;

public class LibraryFolder extends Folder {

	public LibraryFolder() {
		super();
	}

	public LibraryFolder(String foldername, String path) {
		super();
		setPath(path);
		setLibraryFile(true);
		setTitle(foldername);
		setType(0);
	}

}
