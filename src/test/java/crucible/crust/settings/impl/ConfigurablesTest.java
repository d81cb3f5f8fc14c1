/*
 * Exercises configurables and the providers that build them by key. It covers a configurable built
 * from a core or from AbstractConfigurable, and providers that build lazily and take their GUI
 * creator from a runtime configuration found among the others passed at provide time. It also
 * covers the utilities, caching, prototype and collection providers that combine or wrap them. The
 * shared fixtures are one configurable key and one key for a single settable integer, whose state
 * map is expected as {value=1} unless a test changes it. Launching is checked last, first without
 * and then with a runtime configuration, on the event dispatch thread.
 */
package crucible.crust.settings.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ConfigurableProvider;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Keyed;
import crucible.crust.settings.api.SettableStored;
import crucible.crust.settings.impl.controllable.ConfigurableCore;
import crucible.crust.settings.impl.controllable.GUICreator;
import crucible.crust.settings.impl.swing.Edt;
import crucible.crust.settings.impl.swing.SwingGUICreator;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * L10 configurables and L11 providers.
 */
public class ConfigurablesTest {
	/**
	 * The configurable key the value provider answers to; its label is also the title the launch
	 * test looks for on the opened frame.
	 */
	private static final ControlKey<Configurable> KEY = AbstractConfigurableProvider.cKey("Value panel");
	private static final ControlKey<SettableStored<Integer>> VALUE_KEY = SettableStoredFactory.key("value");

	/**
	 * Builds a new keyed holding a settable integer of 1 on each call, so every configurable made
	 * here gets its own item and a change to one does not show in another.
	 */
	private static Keyed<Object> keyed() {
		return KeyedFactory.instance().builder().put(VALUE_KEY, SettableStoredFactory.instance().of(1)).build();
	}

	/** Builds its configurable with the GUI creator of the runtime configuration among the others. */
	private static final class ValueProvider extends AbstractConfigurableProvider {
		/**
		 * Counts calls to createProviders, so a test can see that the provider map is not built on
		 * construction and is built by the first query.
		 */
		int created = 0;

		@Override
		protected ImmutableMap<ControlKey<? extends Configurable>, SingleConfigurableProvider> createProviders() {
			created++;
			// The GUI creator is chosen from the others list given at provide time, so the same
			// provider yields a different creator when a runtime configuration is in that list.
			return ImmutableMap.of(KEY, others -> configurableFactory().of(Version.of(1, 0), keyed(), getGUICreator(others)));
		}
	}

	/**
	 * A runtime configuration provider with its GUI creator replaced; tests pass a creator that
	 * returns the string custom, so createGUI shows which creator a configurable used.
	 */
	private static RuntimeConfigurableProvider runtime(GUICreator creator) {
		return new RuntimeConfigurableProvider() {
			@Override
			protected GUICreator getGUICreator() {
				return creator;
			}
		};
	}

	@Test
	public void configurationHooksRunOnCreationCopyAndView() {
		// Records the order of the core callbacks: creation runs keyed, stateful and status;
		// getCopy runs stateful and status again without keyed; getView runs only status, which
		// gives the six entries checked below.
		List<String> calls = new ArrayList<>();
		Configurable configurable = ConfigurableFactory.instance().of(Version.of(2, 1), new ConfigurableCore() {
			@Override
			public Keyed<Object> provideKeyed() {
				calls.add("keyed");
				return keyed();
			}

			@Override
			public void addStatefulControls(Keyed<Object> keyed) {
				calls.add("stateful");
			}

			@Override
			public void addStatusControls(Keyed<Object> keyed) {
				calls.add("status");
			}
		});
		Configurable copy = configurable.getCopy();
		configurable.getView();
		assertEquals(ImmutableList.of("keyed", "stateful", "status", "stateful", "status", "status"), calls);
		assertEquals(Version.of(2, 1), copy.getVersion());
		// Setting the original to 5 leaves the copy at 1, so the copy holds its own items rather
		// than sharing them.
		configurable.<SettableStored<Integer>>getItem(VALUE_KEY).setItem(5);
		assertEquals(ImmutableMap.of("value", 1), copy.getState());
	}

	/** Counts the hooks that ran on each instance. */
	private static final class Counted extends AbstractConfigurable {
		/**
		 * The counters live on each instance, so they show which object the hooks ran on.
		 */
		int stateful = 0;
		int status = 0;

		Counted() {
			super(Version.of(1, 0), keyed(), SwingGUICreator.of());
		}

		/**
		 * Both the copy and the view go through this constructor; which hooks run afterwards is
		 * decided by AbstractConfigurable.
		 */
		Counted(Counted source) {
			super(source);
		}

		@Override
		protected AbstractConfigurable createCopy() {
			return new Counted(this);
		}

		@Override
		protected AbstractConfigurable createView() {
			return new Counted(this);
		}

		@Override
		protected void addStatefulControls() {
			stateful++;
		}

		@Override
		protected void addStatusControls() {
			status++;
		}
	}

	@Test
	public void abstractConfigurableRunsItsHooksOnTheNewInstance() {
		Counted source = new Counted();
		Counted copy = (Counted) source.getCopy();
		Counted view = (Counted) source.getView();
		// The source ran no hooks, the copy ran both (2) and the view only the status hook (1), so
		// the hooks run on the new instance and not on the one that was asked.
		assertEquals(0, source.stateful + source.status);
		assertEquals(2, copy.stateful + copy.status);
		assertEquals(0, view.stateful);
		assertEquals(1, view.status);
		assertEquals(ImmutableMap.of("value", 1), copy.getState());
	}

	@Test
	public void providersBuildLazilyAndTakeTheRuntimeGuiCreator() {
		ValueProvider provider = new ValueProvider();
		// Nothing is built yet; the provides call below builds the map once, raising the count to
		// 1.
		assertEquals(0, provider.created);
		assertTrue(provider.provides(KEY));
		assertEquals(1, provider.created);
		// With no runtime configuration among the others, the default creator gives an AWT
		// component; with the marker's runtime configuration in the list, createGUI returns custom
		// instead.
		assertTrue(provider.provide(KEY, ImmutableList.of()).createGUI(null) instanceof java.awt.Component);
		GUICreator marker = (configurable, parent) -> "custom";
		assertEquals("custom", provider.provide(KEY, ImmutableList.of(runtime(marker))).createGUI(null));
		try {
			// A key that is not in the map throws IllegalArgumentException rather than giving
			// null.
			provider.provide(AbstractConfigurableProvider.cKey("other"), ImmutableList.of());
			throw new AssertionError("an unknown key was provided");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void combinedProvidersPassTheCallersOthersOn() {
		ConfigurableProviderUtilities utilities = ConfigurableProviderUtilities.instance();
		ConfigurableProvider first = utilities.of(AbstractConfigurableProvider.cKey("first"), others -> ConfigurableFactory.instance().of());
		ConfigurableProvider values = new ValueProvider();
		ConfigurableProvider runtime = runtime((configurable, parent) -> "custom");
		ConfigurableProvider combined = utilities.of(first, values);
		// The combination passes the caller's others on, and these include the runtime provider,
		// so the custom creator is used although the runtime provider is not one of the combined
		// pair.
		assertEquals("custom", combined.provide(KEY, ImmutableList.of(first, values, runtime)).createGUI(null));
		assertSame(values, utilities.getFirstMatchingProvider(KEY, ImmutableList.of(first, values, runtime)));
		// Of first, values and runtime, only values offers KEY, so the first match and the list of
		// all matches both name values alone.
		assertEquals(ImmutableList.of(values), utilities.getAllMatchingProviders(KEY, ImmutableList.of(first, values, runtime)));
		// Combining a single provider gives back that same provider, and combining none offers
		// nothing.
		assertSame(values, utilities.of(ImmutableList.of(values)));
		assertFalse(utilities.of().provides(KEY));
		try {
			// When no listed provider offers the key, the lookup throws instead of returning null.
			utilities.getFirstMatchingConfigurable(KEY, ImmutableList.of(first));
			throw new AssertionError("no provider matched, yet one was found");
		} catch (IllegalArgumentException expected) {
		}
		assertTrue(utilities.of(ImmutableMap.of(KEY, others -> ConfigurableFactory.instance().of())).provides(KEY));
	}

	@Test
	public void cachingPrototypeAndCollectionProviders() {
		CachingConfigurableProvider caching = CachingConfigurableProvider.of(new ValueProvider());
		// The caching wrapper gives back the same instance on repeated provide calls.
		assertSame(caching.provide(KEY, ImmutableList.of()), caching.provide(KEY, ImmutableList.of()));

		Configurable prototype = ConfigurableFactory.instance().of(Version.of(1, 0), keyed());
		// The prototype provider hands out a copy, so setting the prototype to 4 later leaves the
		// copy's state at 1.
		Configurable copy = PrototypeConfigurableProvider.of(prototype).provide(ImmutableList.of());
		assertNotSame(prototype, copy);
		prototype.<SettableStored<Integer>>getItem(VALUE_KEY).setItem(4);
		assertEquals(ImmutableMap.of("value", 1), copy.getState());

		ConfigurableProviderCollection collection = ConfigurableProviderCollection.instance();
		ValueProvider values = new ValueProvider();
		collection.addProvider(values);
		// Adding the same provider twice keeps a single entry for it.
		collection.addProvider(values);
		assertEquals(1, collection.getProviders().stream().filter(p -> p == values).count());
		assertEquals(ImmutableMap.of("value", 1), collection.getFirstMatchingConfigurable(KEY).getState());
	}

	@Test
	public void launchNeedsARuntimeConfigurationAndOpensAFrame() throws Exception {
		ConfigurableProviderUtilities utilities = ConfigurableProviderUtilities.instance();
		try {
			// Without a runtime configuration in the list, launch throws before any window opens.
			utilities.launch(KEY, ImmutableList.of(new ValueProvider()));
			throw new AssertionError("launched without a runtime configuration");
		} catch (IllegalArgumentException expected) {
		}
		// On the event dispatch thread, the launched frame is found as a visible frame titled with
		// KEY's label, then disposed so it does not outlive the test.
		Edt.run(() -> {
			utilities.launch(KEY, ImmutableList.of(new ValueProvider(), RuntimeConfigurableProvider.of()));
			Frame launched = null;
			for (Frame frame : Frame.getFrames()) {
				if (frame.isVisible() && KEY.getLabel().equals(frame.getTitle())) {
					launched = frame;
				}
			}
			assertTrue(launched != null);
			launched.dispose();
		});
		// A fresh runtime configuration reports HEADLESS as false.
		assertEquals(Boolean.FALSE, RuntimeConfigurableProvider.of().provide(RuntimeConfigurableProvider.RUNTIME_CONFIG, ImmutableList.of())
				.getItem(RuntimeConfigurableProvider.HEADLESS));
	}
}
