/*
 * Checks the Swing widgets that SwingWidgetFactory builds from settings. Most tests run inside
 * Edt.run, build a panel from a keyed group, and locate widgets by type with find. They then
 * change a value on one side and read it on the other, or set a status and read visibility and
 * enabled state. Other tests cover list panels following a multi-selection, layout fill after a
 * button, closing the main frame through HIDDEN, the file-panel type check, and a listener that
 * drops notices raised by its own handler.
 */
package crucible.crust.settings.impl.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import crucible.core.swing.jcomponents.filteringJList.GenericFilteringListPanel;
import crucible.crust.settings.api.Actionable;
import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Keyed;
import crucible.crust.settings.api.MultiSelectable;
import crucible.crust.settings.api.Notice;
import crucible.crust.settings.api.SettableListLike;
import crucible.crust.settings.api.SettableMultiSelectable;
import crucible.crust.settings.api.SettableSelectable;
import crucible.crust.settings.api.SettableStored;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.impl.ActionableFactory;
import crucible.crust.settings.impl.ConfigurableFactory;
import crucible.crust.settings.impl.KeyedFactory;
import crucible.crust.settings.impl.SettableMultiSelectableFactory;
import crucible.crust.settings.impl.SettableSelectableFactory;
import crucible.crust.settings.impl.SettableStoredFactory;
import crucible.crust.settings.impl.StoredFactory;
import crucible.crust.settings.impl.Version;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.junit.Test;

/**
 * L13: widgets built from settings, bound both ways, showing their status. Everything runs on the
 * event dispatch thread, where the widgets answer notices at once.
 */
public class SwingWidgetFactoryTest {
	private final SwingWidgetFactory factory = SwingWidgetFactory.of();
	/**
	 * JUnit creates a new instance for each test method, so these settings and any statuses set on
	 * them start fresh in every test.
	 */
	private final SettableStored<Boolean> flag = SettableStoredFactory.instance().of(false);
	private final SettableStored<Double> number = SettableStoredFactory.instance().of(7D);
	private final SettableSelectable<Integer> single = SettableSelectableFactory.instance().of(Integer.class, ImmutableList.of(0, 1, 2), 1);
	private final SettableMultiSelectable<Integer> multiple = SettableMultiSelectableFactory.instance().of(Integer.class, ImmutableList.of(1, 2, 3));
	private final Actionable button = ActionableFactory.instance().of("Go");

	/**
	 * Builds a new group on each call over the shared setting fields, with eight entries of
	 * different kinds: boolean, double, read-only string, single and multiple selection, action,
	 * file, and nested group.
	 */
	private Keyed<Object> keyed() {
		return KeyedFactory.instance().builder()
				.put(SettableStoredFactory.key("flag"), flag)
				.put(SettableStoredFactory.key("number"), number)
				.put(StoredFactory.key("constant"), StoredFactory.instance().of("c"))
				.put(SettableSelectableFactory.key("single"), single)
				.put(SettableMultiSelectableFactory.key("multiple"), multiple)
				.put(ActionableFactory.key("button"), button)
				.put(SettableStoredFactory.key("file"), SettableStoredFactory.instance().of(File.class, new File("a")))
				.put(KeyedFactory.fixedKey("nested"), KeyedFactory.instance().builder().put(SettableStoredFactory.key("text"), SettableStoredFactory.instance().of("t")).build())
				.build();
	}

	/**
	 * Searches the container tree depth first and collects each component of the given type,
	 * parents before their children, so get(0) is the first in that order. A match that is itself
	 * a container is searched too.
	 */
	private static <C extends Component> List<C> find(Container container, Class<C> type) {
		List<C> found = new ArrayList<>();
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}

	@Test
	public void panelsHoldAWidgetPerSettingAndBindBothWays() throws Exception {
		Edt.run(() -> {
			JPanel panel = factory.createVerticalPanel(keyed(), null);
			// One component per entry of keyed, eight in all.
			assertEquals(8, panel.getComponentCount());
			// flag is the only boolean setting, so the first checkbox found is taken as its
			// widget; the single selection likewise supplies the combo box.
			JCheckBox checkBox = find(panel, JCheckBox.class).get(0);
			JComboBox<?> comboBox = find(panel, JComboBox.class).get(0);
			assertEquals(1, find(panel, GenericFilteringListPanel.class).size());
			// Counts only buttons labelled Choose, which the file setting is expected to show, so
			// the action's Go button is not counted.
			assertEquals(1, find(panel, JButton.class).stream().filter(b -> b.getText().equals("Choose")).count());

			// Each pair of steps writes one side and reads the other: first model to widget, then
			// widget to model.
			flag.setItem(true);
			assertTrue(checkBox.isSelected());
			checkBox.setSelected(false);
			assertEquals(Boolean.FALSE, flag.getItem());

			single.setSelectedItem(2);
			assertEquals(2, comboBox.getSelectedItem());
			comboBox.setSelectedItem(0);
			assertEquals(Integer.valueOf(0), single.getSelectedItem());
			// Replacing the three offered items with two must rebuild the combo box, leaving 2
			// entries.
			single.setItems(ImmutableList.of(0, 5));
			assertEquals(2, comboBox.getItemCount());

			JFormattedTextField numberField = find(panel, JFormattedTextField.class).get(0);
			// The formatted field is the double's widget; setValue writes 2.5 through to number,
			// and setting 4 on number shows in the field.
			numberField.setValue(2.5);
			assertEquals(Double.valueOf(2.5), number.getItem());
			number.setItem(4D);
			assertEquals(4D, numberField.getValue());
		});
	}

	@Test
	public void statusesShowOnTheWidgets() throws Exception {
		Edt.run(() -> {
			Keyed<Object> keyed = keyed();
			// The status is set before the panel is built. number is the second entry, so its
			// widget at index 1 starts hidden.
			number.setStatus(Status.EXCLUDED);
			JPanel panel = factory.createVerticalPanel(keyed, null);
			assertFalse(panel.getComponent(1).isVisible());
			JCheckBox checkBox = find(panel, JCheckBox.class).get(0);

			// INACTIVE keeps the checkbox visible but disabled. HIDDEN on the whole group hides
			// both the panel and the checkbox, and ACTIVE on the group then shows it enabled
			// again.
			flag.setStatus(Status.INACTIVE);
			assertTrue(checkBox.isVisible());
			assertFalse(checkBox.isEnabled());
			flag.setStatus(Status.ACTIVE);
			keyed.setStatus(Status.HIDDEN);
			assertFalse(panel.isVisible());
			assertFalse(checkBox.isVisible());
			keyed.setStatus(Status.ACTIVE);
			assertTrue(checkBox.isEnabled());
		});
	}

	@Test
	public void childrenAfterAButtonStillStretch() throws Exception {
		Edt.run(() -> {
			Keyed<Object> keyed = KeyedFactory.instance().builder()
					.put(ActionableFactory.key("button"), button)
					.put(SettableStoredFactory.key("text"), SettableStoredFactory.instance().of("t"))
					.build();
			JPanel panel = factory.createVerticalPanel(keyed, null);
			GridBagLayout layout = (GridBagLayout) panel.getLayout();
			// The button at index 0 keeps its own size, while the text setting after it still
			// fills its cell in both directions.
			assertEquals(GridBagConstraints.NONE, layout.getConstraints(panel.getComponent(0)).fill);
			assertEquals(GridBagConstraints.BOTH, layout.getConstraints(panel.getComponent(1)).fill);
		});
	}

	@Test
	public void listsFollowTheirMultipleSelection() throws Exception {
		Edt.run(() -> {
			JScrollPane listPanel = factory.createListPanel("list", multiple, null);
			JList<?> list = find(listPanel, JList.class).get(0);
			GenericFilteringListPanel<?> filtering = (GenericFilteringListPanel<?>) factory.createFilteringListPanel("filtering", multiple, null, true, true, true);
			// Selecting [1, 3] in the model shows in both lists. Picking index 1, value 2, in the
			// plain list sets the model to [2], and the filtering list follows.
			multiple.setSelectedItems(ImmutableList.of(1, 3));
			assertEquals(ImmutableList.of(1, 3), list.getSelectedValuesList());
			assertEquals(ImmutableList.of(1, 3), filtering.getSelectedElements());
			list.setSelectedIndex(1);
			assertEquals(ImmutableList.of(2), multiple.getSelectedItems());
			assertEquals(ImmutableList.of(2), filtering.getSelectedElements());
			// The filtering panel's selection is cleared first; then the items [2, 4] replace [1,
			// 2, 3] in it.
			filtering.selectElements(ImmutableSet.of());
			multiple.setItems(ImmutableList.of(2, 4));
			assertEquals(ImmutableList.of(2, 4), filtering.getAllElements());
		});
	}

	@Test
	public void listShowsTheModelSelectionWhenASelectionNoticeOvertakesTheItemsNotice() throws Exception {
		Edt.run(() -> {
			// Added before the widget, so the selection it sets reaches the widget before the items notice.
			multiple.getInformable().addListener(n -> {
				if (n instanceof SettableListLike.ItemsChangeNotice) {
					multiple.setSelectedItems(ImmutableList.of(3));
				}
			});
			JList<?> list = find(factory.createListPanel("list", multiple, null), JList.class).get(0);
			// The items notice fires, and the earlier listener answers by selecting 3. The widget
			// therefore hears that selection before the items it refers to, and it must still end
			// with 3 selected.
			multiple.setItems(ImmutableList.of(3, 4));
			assertEquals(ImmutableList.of(3), list.getSelectedValuesList());
		});
	}

	@Test
	public void dualListMovesItemsWhenTheModelSelectionChanges() throws Exception {
		Edt.run(() -> {
			JPanel dual = factory.createDualFilteringListPanel("dual", multiple, null);
			GenericFilteringListPanel<?> left = find(dual, GenericFilteringListPanel.class).get(0);
			// Component 4 of the dual panel holds the right-hand list. Selecting 2 moves it out of
			// the left list, which leaves [1, 3], into the right list, which then holds one entry.
			JList<?> right = find((Container) dual.getComponent(4), JList.class).get(0);
			multiple.setSelectedItems(ImmutableList.of(2));
			assertEquals(ImmutableList.of(1, 3), left.getAllElements());
			assertEquals(1, right.getModel().getSize());
		});
	}

	@Test
	public void multiSwitchPanelHasACheckBoxPerSwitch() throws Exception {
		Edt.run(() -> {
			Keyed<SettableStored<Boolean>> switches = KeyedFactory.instance().<SettableStored<Boolean>>builder(SettableStored.class)
					.put(SettableStoredFactory.<Boolean>key("a"), flag)
					.put(SettableStoredFactory.<Boolean>key("b"), SettableStoredFactory.instance().of(true))
					.build();
			// One checkbox per switch, two here.
			assertEquals(2, find(factory.createMultiSwitchPanel(switches, null), JCheckBox.class).size());
		});
	}

	@Test
	public void mainFrameClosesThroughTheHiddenStatus() throws Exception {
		// Built outside Edt.run; only the frame work needs the event dispatch thread.
		Configurable configurable = ConfigurableFactory.instance().of(Version.of(1, 0), keyed());
		Edt.run(() -> {
			JFrame frame = factory.createMainFrame(configurable, false, 300, 200);
			frame.pack();
			// Closing the window sets the configurable to HIDDEN and disposes the frame, which is
			// then no longer displayable.
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			assertEquals(Status.HIDDEN, configurable.getStatus());
			assertFalse(frame.isDisplayable());
		});
	}

	@Test
	public void fileDialogPanelsTakeFileLikeSettingsOnly() {
		try {
			// A Double setting is refused with IllegalArgumentException, and reaching the next
			// line fails the test.
			factory.createFileDialogPanel("number", number, null);
			throw new AssertionError("a Double was treated as a file");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void lockingListenerDropsNoticesRaisedByItsOwnHandler() throws Exception {
		List<Notice> heard = new ArrayList<>();
		// A one-element array lets the handler lambda refer to the listener before it is created.
		LockingSwingNoticeListener[] listener = new LockingSwingNoticeListener[1];
		ActionListener handler = e -> listener[0].respond(new Notice() { });
		listener[0] = LockingSwingNoticeListener.of(heard::add, handler);
		Edt.run(() -> {
			// The action runs the handler, which calls respond while the listener is locked, so
			// that notice is dropped and heard stays empty.
			listener[0].actionPerformed(new ActionEvent(this, 0, "go"));
			assertTrue(heard.isEmpty());
			// Outside the handler, respond passes the notice to heard.add.
			listener[0].respond(new Notice() { });
			assertEquals(1, heard.size());
			try {
				// The handler is only an ActionListener, so a list-selection call must throw
				// IllegalStateException.
				listener[0].valueChanged(null);
				throw new AssertionError("a handler without that interface was called");
			} catch (IllegalStateException expected) {
			}
		});
	}
}
