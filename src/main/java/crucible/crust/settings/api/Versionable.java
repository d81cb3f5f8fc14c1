/*
 * A major and minor version pair, with equality, hashing and text redeclared.
 */
package crucible.crust.settings.api;

public interface Versionable{
	public int getMajor();
	public int getMinor();
	@Override
	public int hashCode();
	@Override
	public boolean equals(Object obj);
	@Override
	public String toString();
}
