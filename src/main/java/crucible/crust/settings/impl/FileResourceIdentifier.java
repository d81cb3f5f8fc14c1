/*
 * Builds file-based resource identifiers that capture a file and its directory, input and output
 * flags; create makes a new identifier for another file with the same flags.
 */
package crucible.crust.settings.impl;

import java.io.File;

public abstract class FileResourceIdentifier extends ResourceIdentifier {
	
	public static FileResourceIdentifier of(File file, boolean isDirectory, boolean isInput, boolean isOutput) {
		// A null file gives the id "null", while toString returns a real null for it.
		final String id = (file != null)? file.getAbsolutePath() : "null";
		return new FileResourceIdentifier() {
			
			@Override
			public FileResourceIdentifier create(File file) { return FileResourceIdentifier.of(file,isDirectory,isInput,isOutput);}

			@Override
			public String getId() { return id; }
			
			@Override
			public File getFile() { return file; }
			
			@Override
			public boolean isDirectory() { return isDirectory; }
			
			@Override
			public boolean isInput() {	return isInput; }			

			@Override
			public boolean isOutput() { return isOutput; }
		};
	}
	
	protected FileResourceIdentifier() { }
	
	public abstract FileResourceIdentifier create(File file);
	
	public boolean isDirectory() {return false;}
	
	@Override
	public final String toString() {
		File file = getFile();
		// Recomputes the absolute path on each call rather than reusing the id captured at
		// creation.
		return (file == null)? null : file.getAbsolutePath();
	}
}
