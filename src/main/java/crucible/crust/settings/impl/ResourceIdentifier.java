package crucible.crust.settings.impl;

import java.io.File;

/**
 * Identifies a resource by a string id and the file that holds it, and says whether the resource
 * is read, written or both.
 */
public abstract class ResourceIdentifier {

	protected ResourceIdentifier() { }

	public abstract String getId();

	public abstract File getFile();

	public abstract boolean isInput();

	public abstract boolean isOutput();
}
