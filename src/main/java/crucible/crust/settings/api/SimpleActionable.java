package crucible.crust.settings.api;

/**
 * Simplest model of an item that acts to do something,
 * not associated with any internal state.
 * <p>
 * @see	Actionable
 * */
public interface SimpleActionable{

	/**
	 * May do nothing; ActionableFactory's default action is a no-op.
	 */
	public void act();

}
