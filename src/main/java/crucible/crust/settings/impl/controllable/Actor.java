package crucible.crust.settings.impl.controllable;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.Actionable;
import crucible.crust.settings.api.Notice;
import crucible.crust.settings.api.SimpleActionable;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.impl.AbstractViewable;

/**
 * <p>
 * An implementation of {@link Actionable} that also functions as a
 * {@link Viewable}.
 * </p>
 */
public abstract class Actor
	extends AbstractViewable
	implements Actionable
{

	/**
	 * Notice sent to listeners each time an actor acts.
	 */
	static public class ActionableActedNotice implements Notice {

		/**
		 * Sole factory method. The returned notice always returns the
		 * {@link Actor#toString()} string in its {@link Notice#toString()}.
		 */
		public static ActionableActedNotice of(
			final Actor actor
		) {
			// The text is read when toString is called, so it follows later status changes of the
			// actor.
			return new ActionableActedNotice() {
				@Override
				public String toString() {
					return actor.toString();
				}
			};
		}

		protected ActionableActedNotice() {
			super();
		}
	}



	/** Creates an active actor that acts within a command sequence. */
	public static Actor of(
		final String description,
		final SimpleActionable actionable
	) {
		Preconditions.checkNotNull( actionable);
		return new Actor( description, Status.ACTIVE) {

			@Override
			public void act() {
				this.commandingAct( actionable);
			}
			@Override
			protected SimpleActionable getActionable() {
				return actionable;
			}
			@Override
			public Actor getView() {
				// The view wraps this actor, so acting through it runs the same actionable.
				return ofView( this);
			}
		};
	}

	/** Creates a view of the passed actor that acts within a command sequence. */
	public static Actor ofView( final Actor source) {
		Preconditions.checkNotNull( source);
		// Status comes from the source through the copying constructor, and the description is
		// taken from the source below.
		return new Actor( source) {

			@Override
			public void act() {
				this.commandingAct( source.getActionable());
			}
			@Override
			protected SimpleActionable getActionable() {
				return source.getActionable();
			}
			@Override
			public Actor getView() {
				// Wraps the original source rather than this view, so views never nest.
				return ofView( source);
			}
		};
	}

	/** Creates an active actor that acts without a command sequence. */
	public static Actor ofNonCommanding(
		final String description,
		final SimpleActionable actionable
	) {
		Preconditions.checkNotNull( actionable);
		return new Actor( description, Status.ACTIVE) {

			@Override
			public void act() {
				this.nonCommandingAct( actionable);
			}
			@Override
			protected SimpleActionable getActionable() {
				return actionable;
			}
			@Override
			public Actor getView() {
				return ofNonCommandingView( this);
			}
			@Override
			public void setStatus( final Status status) {
				super.setStatus( status);
			}
		};
	}

	/** Creates a view of the passed actor that acts without a command sequence. */
	public static Actor ofNonCommandingView( final Actor source) {
		Preconditions.checkNotNull( source);
		return new Actor( source) {
			@Override
			public void act() {
				this.nonCommandingAct( source.getActionable());
			}
			@Override
			protected SimpleActionable getActionable() {
				return source.getActionable();
			}
			@Override
			public Actor getView() {
				return ofNonCommandingView( source);
			}
		};
	}



	protected Actor( final String description, final Status status) {
		super( status);
		this.description = description;
	}

	protected Actor( final Actor source) {
		super( source);
		this.description = source.description;
	}

	/**
	 * Calls the passed {@link SimpleActionable#act()}.
	 * Informs listeners with an {@link ActionableActedNotice}.
	 * <p>
	 * Does not begin a command sequence.
	 */
	protected void nonCommandingAct( final SimpleActionable actionable) {
		// The actionable runs first. If it throws, no notice is sent.
		actionable.act();
		this.getInformable().informListeners(
			ActionableActedNotice.of( this));
	}

	/**
	 * Calls the passed {@link SimpleActionable#act()} within a command sequence
	 * of the current command stack.
	 * Informs listeners with an {@link ActionableActedNotice}.
	 */
	protected void commandingAct( final SimpleActionable actionable) {
		final CommandStack stack = CommandStack.getCurrentStack();
		boolean sequenceBegun = false;
		try {
			// Only the call that began the sequence ends it. finally ends it even when the
			// actionable or a listener throws.
			sequenceBegun = stack.beginSequence();
			actionable.act();
			this.getInformable().informListeners(
				ActionableActedNotice.of( this));
		} finally {
			stack.endSequence( sequenceBegun);
		}
	}

	@Override
	public abstract Actor getView();

	/** Gets the wrapped actionable. */
	protected abstract SimpleActionable getActionable();


	private final String description;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the actionable counts, so an actor and its views are equal and hash alike.
        // Description and status are ignored.
        result = prime * result + getActionable().hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Actor)) {
            return false;
        }
        final Actor other = (Actor) obj;
        if (!getActionable().equals(other.getActionable())) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // An inactive actor shows its description in parentheses, so "Save" becomes "(Save)".
        return Status.ACTIVE.equals( this.getStatus()) ? this.description : '(' + this.description + ')';
    }
}
