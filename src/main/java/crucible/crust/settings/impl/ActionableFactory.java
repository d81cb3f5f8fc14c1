/*
 * Builds Actionables through Actor, in a commanding or a non-commanding form, using a shared
 * do-nothing action when none is given, and creates Actionable-typed ControlKeys. instance()
 * returns one shared factory, and the protected constructor leaves room for subclasses.
 */
package crucible.crust.settings.impl;

import crucible.crust.settings.api.Actionable;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.SimpleActionable;
import crucible.crust.settings.impl.controllable.Actor;

public class ActionableFactory {
	
	/**
	 * Shared do-nothing action used by the overloads that take only a description; its text names
	 * it in logs and notices.
	 */
	protected static SimpleActionable NO_EXPLICIT_ACTION = new SimpleActionable(){
		@Override
		public void act() {
			
		}

		@Override
		public String toString(){
			return "ActionableFactory: empty act() method";
		}
	};

	private static final ActionableFactory DEFAULT_INSTANCE = new ActionableFactory();
	/**
	 * Every caller of instance() gets this same factory object.
	 */
	public static ActionableFactory instance(){return DEFAULT_INSTANCE;}
	
	public static ControlKey<Actionable> key(String keyId) {
		return BasicControlKey.of(Actionable.class, keyId);
	}
	public static ControlKey<Actionable> key(String keyId, String label) {
		return BasicControlKey.of(Actionable.class, keyId, label);
	}
	
	protected ActionableFactory(){
		
	}
	/**
	 * Passes the do-nothing action, so acting on the result changes nothing unless Actor adds
	 * behaviour of its own.
	 */
	public Actionable of(String description){
		return Actor.of(description, NO_EXPLICIT_ACTION);
	}
	public Actionable of(String description, SimpleActionable actionable){
		return Actor.of(description, actionable);
	}
	public Actionable ofNonCommanding(String description){
		return Actor.ofNonCommanding(description, NO_EXPLICIT_ACTION);
	}
	public Actionable ofNonCommanding(String description, SimpleActionable actionable){
		return Actor.ofNonCommanding(description, actionable);
	}
}
