package crucible.crust.settings.impl.controllable;

import com.google.common.base.Preconditions;

import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Informable;
import crucible.crust.settings.api.Keyed;
import crucible.crust.settings.api.SimpleKeyed;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.api.Versionable;
import crucible.crust.settings.api.Viewable;
import crucible.crust.settings.impl.KeyedFactory;

import java.util.List;

/**
 * Implements {@link Configurable} by delegating to a {@link Keyed} collection
 * and implementing {@link #createCopy()} and {@link #createView()}.
 * <br>
 * <br>{@link Configuration#getCopy()} always returns a {@code Configuration}
 * alias whose {@link #getKeyed()} method returns a copy of the present object's collection.
 *
 * <br><br>{@link Configuration#getView()} always returns a {@code Configuration}
 * alias whose {@link #getKeyed()} method returns a view of the present object's collection.
 */
public abstract class Configuration implements Configurable {

	private final Versionable version;
	private final ConfigurableCore core;
	private final GUICreator guiCreator;

	/**
	 * Static factory method using a {@link ConfigurableCore} whose
	 * {@link ConfigurableCore#provideKeyed()} method returns a new {@code Keyed}
	 * of {@code Object}, for the most basic usages.
	 */
	public static Configuration of(Versionable version, GUICreator guiCreator) {
		// Uses a fresh Object-typed Keyed from KeyedFactory with no extra controls.
		return of(version, new ConfigurableCore() {
			@Override
			public Keyed<Object> provideKeyed() {
				return KeyedFactory.instance().of(Object.class);
			}
		}, guiCreator);
	}

	/**
	 * Creates a new {@code Configuration} based on the passed-in {@code ConfigurableCore}.
	 */
	public static Configuration of(Versionable version, ConfigurableCore core, GUICreator guiCreator) {
		Preconditions.checkNotNull(version);
		Preconditions.checkNotNull(core);
		Preconditions.checkNotNull(guiCreator);
		// provideKeyed is called once here. Copies and views reuse the same core but take their
		// collections from the source.
		final Keyed<Object> keyed = core.provideKeyed();
		Configuration result = new Configuration(
				version,
				core,
				guiCreator) {
			@Override
			protected Keyed<Object> getKeyed() {
				return keyed;
			}

			@Override
			protected Configuration createCopy() {
				return createCopy(this);
			}

			@Override
			protected Configuration createView() {
				return createView(this);
			}
		};
		// of() does not go through getCopy or getView, so it adds both kinds of control itself.
		result.addStatefulControls();
		result.addStatusControls();
		return result;
	}

	/**
	 * This method is used by {@link #getCopy()} to implement
	 * the {@link #createCopy()} method. This method is static
	 * and creates a new {@code Configuration}. The new configuration's
	 * {@link #getKeyed()} method returns a <strong>copy</strong>
	 * of the {@code Keyed} contained by the {@code source}.
	 */
	protected static Configuration createCopy(Configuration source) {
		Preconditions.checkNotNull(source);
		final Keyed<Object> keyed = source.getKeyed().getCopy();
		return new Configuration(
				source.getVersion(),
				source.getCore(),
				source.guiCreator) {
			@Override
			protected Keyed<Object> getKeyed() {
				return keyed;
			}

			@Override
			protected Configuration createCopy() {
				return createCopy(this);
			}

			@Override
			protected Configuration createView() {
				return createView(this);
			}
		};
	}

	/**
	 * This method is used by {@link #getView()} to implement
	 * the {@link #createView()} method. This method is static
	 * and creates a new {@code Configuration}. The new configuration's
	 * {@link #getKeyed()} method returns a <strong>view</strong>
	 * of the {@code Keyed} contained by the {@code source}.
	 */
	protected static Configuration createView(Configuration source) {
		Preconditions.checkNotNull(source);
		final Keyed<Object> keyed = source.getKeyed().getView();
		return new Configuration(
				source.getVersion(),
				source.getCore(),
				source.guiCreator) {
			@Override
			protected Keyed<Object> getKeyed() {
				return keyed;
			}

			@Override
			protected Configuration createCopy() {
				return createCopy(this);
			}

			@Override
			protected Configuration createView() {
				// Views of a view are taken from the original source, so views do not nest. Copies
				// of a view copy this view.
				return createView(source);
			}
		};
	}

	protected Configuration(Versionable version, ConfigurableCore core, GUICreator guiCreator) {
		this.version = version;
		this.core = core;
		this.guiCreator = guiCreator;
	}

	@Override
	public Versionable getVersion() {
		return version;
	}

	@Override
	public void selectCommandContext() {
		core.updateCommandContext();
	}

	@Override
	public Object createGUI(Viewable parentViewable) {
		return guiCreator.createGUI(this, parentViewable);
	}

	protected ConfigurableCore getCore() {
		return core;
	}

	protected abstract Keyed<Object> getKeyed();

	@Override
	public SimpleKeyed<Object> getSnapshot() {
		return getKeyed().getSnapshot();
	}

	@Override
	public boolean containsKey(ControlKey<?> key) {
		return getKeyed().containsKey(key);
	}

	@Override
	public List<ControlKey<?>> getKeys() {
		// ControlKey<? extends Object> and ControlKey<?> stand for the same keys. Generics will
		// not convert the list type directly, so the cast goes through List<?>.
		return (List<ControlKey<?>>) (List<?>) getKeyed().getKeys();
	}

	@Override
	public Class<Object> getItemType() {
		return getKeyed().getItemType();
	}

	@Override
	public <V> V getItem(ControlKey<V> key) {
		return getKeyed().getItem(key);
	}

	@Override
	public Object getState() {
		return getKeyed().getState();
	}

	@Override
	public boolean isStateSettable() {
		return getKeyed().isStateSettable();
	}

	@Override
	public void setState(Object state) {
		getKeyed().setState(state);
	}

	@Override
	public boolean isSerializeState() {
		return getKeyed().isSerializeState();
	}

	/**
	 * Final, so every copy gets both stateful and status controls added to its new collection.
	 * createCopy itself adds none.
	 */
	@Override
	public final Configuration getCopy() {
		Configuration result = createCopy();
		result.addStatefulControls();
		result.addStatusControls();
		return result;
	}

	protected abstract Configuration createCopy();

	protected void addStatefulControls() {
		getCore().addStatefulControls(this.getKeyed());
	}

	@Override
	public Informable getInformable() {
		return getKeyed().getInformable();
	}

	/**
	 * A view gets only status controls, unlike a copy.
	 */
	@Override
	public final Configuration getView() {
		Configuration result = createView();
		result.addStatusControls();
		return result;
	}

	protected abstract Configuration createView();

	protected void addStatusControls() {
		getCore().addStatusControls(this.getKeyed());
	}

	@Override
	public Status getStatus() {
		return getKeyed().getStatus();
	}

	@Override
	public void setStatus(Status status) {
		getKeyed().setStatus(status);
	}

	@Override
	public String toString() {
		return getKeyed().toString();
	}
}
