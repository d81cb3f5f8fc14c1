/*
 * Stand-in for the metadata library's MetadataManager, which no package registry serves.
 */
package crucible.crust.metadata.api;

/**
 * Writes an object's state out as Metadata, and puts it back from Metadata.
 */
public interface MetadataManager {
	Metadata store();

	void retrieve(Metadata source);
}
