/*
 * Builds Swing widgets and windows for settings objects and keeps each widget in step with the
 * settings object it shows. createPanel walks a Keyed container's keys and picks a widget for each
 * child by the child's type: a check box, text entry, file chooser, read-only label, combo box,
 * filtering list, button, or a nested panel built recursively. Each widget builder pairs a notice
 * callback (model to widget) with a Swing listener (widget to model) in one
 * LockingSwingNoticeListener, and applies an effective Status combined from the item, its parent
 * view and any incoming notice. Window helpers wrap a Configurable in a frame or dialog that
 * disposes itself once the configurable turns HIDDEN, and launch shows a window on the event
 * thread. All file choosers share one static last-directory value.
 */
package crucible.crust.settings.impl.swing;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import crucible.core.swing.jcomponents.filteringJList.GenericFilteringListPanel;
import crucible.core.swing.layout.GBC;
import crucible.crust.settings.api.Actionable;
import crucible.crust.settings.api.Configurable;
import crucible.crust.settings.api.ControlKey;
import crucible.crust.settings.api.Informable;
import crucible.crust.settings.api.Keyed;
import crucible.crust.settings.api.MultiSelectable;
import crucible.crust.settings.api.MultiSelectable.MultipleSelectionChangeNotice;
import crucible.crust.settings.api.NoticeListener;
import crucible.crust.settings.api.Selectable;
import crucible.crust.settings.api.Selectable.SelectionChangeNotice;
import crucible.crust.settings.api.SettableListLike.ItemsChangeNotice;
import crucible.crust.settings.api.SettableStored;
import crucible.crust.settings.api.SimpleMultiSelectable;
import crucible.crust.settings.api.SimpleSettableStored.ItemChangeNotice;
import crucible.crust.settings.api.Status;
import crucible.crust.settings.api.Stored;
import crucible.crust.settings.api.Viewable;
import crucible.crust.settings.impl.BasicInformable;
import crucible.crust.settings.impl.FileResourceIdentifier;
import crucible.crust.settings.impl.Utilities;
import crucible.crust.settings.impl.controllable.CommandContext;
import crucible.crust.settings.impl.controllable.GUICreator;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dialog.ModalityType;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextAttribute;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFormattedTextField.AbstractFormatter;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.NumberFormatter;

public class SwingWidgetFactory
{
	/**
	 * Default factory returned by of() and by of(GUICreator) for creators that are not
	 * SwingGUICreator; it is an anonymous subclass because the constructor is protected.
	 */
	private static final SwingWidgetFactory INSTANCE = new SwingWidgetFactory()
	{
		@Override
		public String toString()
		{
			return "Default SwingWidgetFactory";
		}
	};
	
	/**
	 * Directory where the next file dialog opens when the current value gives no usable directory.
	 * It starts at the user's home directory, is updated after each dialog, and is static, so all
	 * factory instances share it.
	 */
	private static final AtomicReference<File> LastDirectory = new AtomicReference<>(new File(System.getProperty("user.home")));
	
	public static SwingWidgetFactory of()
	{
		return INSTANCE;
	}
	
	public static SwingWidgetFactory of(final GUICreator creator)
	{
		// A SwingGUICreator supplies its own factory, which may be a subclass overriding the
		// protected builders; any other creator, including null, gets the default instance.
		return creator instanceof SwingGUICreator ? ((SwingGUICreator) creator).getFactory() : of();
	}
	
	protected SwingWidgetFactory()
	{
		super();
	}

	
	
	/** Creates a vertical panel for the given configurable */
	public Component createGUI(final Configurable config, final Viewable parentViewable)
	{
		// Always vertical; callers that want a horizontal layout call createHorizontalPanel
		// directly.
		return createVerticalPanel(config, parentViewable);
	}
	
	//  ==================
	//   GUI launching
	//  ==================
	
	public void launch(final String title, final Window window, final Configurable configurable)
	{
		Preconditions.checkNotNull(title);
		Preconditions.checkNotNull(window);
		Preconditions.checkNotNull(configurable);
		// A disabled window is not shown, and the message goes to standard error instead of an
		// exception, so the caller carries on.
		if (!window.isEnabled())
		{
			System.err.println(new StringBuilder("NOT launching. Window \"").append(title).append("\" is disabled").toString());
			return;
		}
		// Everything that touches the window runs on the AWT event dispatch thread, as Swing
		// requires.
		final Runnable runnable = () -> {
			if (window instanceof Dialog)
			{
				((Dialog)window).setTitle(title);
			}
			else if (window instanceof Frame)
			{
				((Frame)window).setTitle(title);
			}
			// Each time the window gains focus, the configurable's command context becomes the
			// selected one. Calling launch twice on the same window adds a second listener.
			window.addWindowFocusListener(new WindowAdapter()
					{
						@Override
						public void windowGainedFocus(final WindowEvent e)
						{
							configurable.selectCommandContext();
						}
					});
			// pack must come before setVisible so the window opens at its components' preferred
			// sizes, including the preferred size set by createMainFrame.
			window.pack();
			window.setVisible(true);
		};
		// On the event thread the window opens before launch returns; from any other thread launch
		// returns at once and the window opens later.
		if (EventQueue.isDispatchThread())
		{
			runnable.run();
		}
		else
		{
			EventQueue.invokeLater(runnable);
		}
	}
	
	/**
	 * Create a JFrame showing the contents of configurable
	 * @param configurable
	 * @param exitOnClose
	 * 		If true, close application on exit; if false dispose the frame on exit
	 * @param widthPixels
	 * 		Preferred container width in pixels
	 * @param heightPixels
	 * 		Preferred container height in pixels
	 * @return
	 * 		A new JFrame containing the contents of configurable
	 */
	public JFrame createMainFrame(final Configurable configurable, final boolean exitOnClose, final int widthPixels, final int heightPixels)
	{
		Preconditions.checkNotNull(configurable);
		final JFrame mainFrame = new JFrame();
		// EXIT_ON_CLOSE ends the whole JVM when this frame closes; DISPOSE_ON_CLOSE only releases
		// this frame.
		mainFrame.setDefaultCloseOperation(exitOnClose ? JFrame.EXIT_ON_CLOSE : JFrame.DISPOSE_ON_CLOSE);
		mainFrame.setPreferredSize(new Dimension(widthPixels, heightPixels));
		// An EXCLUDED configurable gets an empty, hidden frame with no listeners and no content.
		if (excludeIfNecessary(configurable, mainFrame))
		{
			return mainFrame;
		}
		
		// Closing the window does not dispose the frame directly. It marks the configurable
		// HIDDEN, and the status notice below then hides and disposes the frame, so the frame and
		// the model agree on visibility.
		final WindowAdapter swingListener = new WindowAdapter()
		{
			@Override
			public void windowClosing(final WindowEvent e)
			{
				configurable.setStatus(Status.HIDDEN);
			}
		};
		
		// Only a StatusChangeNotice carrying HIDDEN closes the frame; other statuses and other
		// notices do nothing to it. Setting the configurable HIDDEN from code therefore closes the
		// frame as well.
		final LockingSwingNoticeListener lockingListener = LockingSwingNoticeListener
				.of((n) -> {
					if (n instanceof Viewable.StatusChangeNotice && Status.HIDDEN.equals(((Viewable.StatusChangeNotice)n).getStatus()))
					{
						mainFrame.setVisible(false);
						mainFrame.dispose();
					}
				}, swingListener);
		
		mainFrame.addWindowListener(swingListener);
		configurable.getInformable().addListener(lockingListener);

		// The configurable may supply its own Component. A null result or any non-Component falls
		// back to the factory's generic vertical panel.
		final Object customWidget = configurable.createGUI(null);
		final Component component = customWidget instanceof Component ?
				(Component)customWidget :
				createGUI(configurable, null);
		mainFrame.add(component);
		
		// The menu bar starts empty; callers fill it through getJMenuBar.
		JMenuBar menuBar = new JMenuBar();
		mainFrame.setJMenuBar(menuBar);
		
		return mainFrame;
	}
	
	public JDialog createDialog(final Configurable configurable, final ModalityType modalityType)
	{
		Preconditions.checkNotNull(configurable);
		Preconditions.checkNotNull(modalityType);
		// The dialog has no owner frame. modalityType decides whether setVisible(true) blocks the
		// caller.
		final JDialog dialog = new JDialog((JFrame)null, modalityType);
		if (excludeIfNecessary(configurable, dialog))
		{
			return dialog;
		}
		
		// Same close cycle as createMainFrame: the window close sets HIDDEN, and the HIDDEN notice
		// hides and disposes the dialog.
		final WindowAdapter swingListener = new WindowAdapter()
		{
			@Override
			public void windowClosing(final WindowEvent e)
			{
				configurable.setStatus(Status.HIDDEN);
			}
		};
		
		final LockingSwingNoticeListener lockingListener = LockingSwingNoticeListener
				.of((n) -> {
					if (n instanceof Viewable.StatusChangeNotice && Status.HIDDEN.equals(((Viewable.StatusChangeNotice)n).getStatus()))
					{
						dialog.setVisible(false);
						dialog.dispose();
					}
				}, swingListener);
		
		dialog.addWindowListener(swingListener);
		configurable.getInformable().addListener(lockingListener);

		final Object customWidget = configurable.createGUI(null);
		final Component component = customWidget instanceof Component ?
				(Component)customWidget :
				createGUI(configurable, null);
		dialog.add(component);
		
		return dialog;
	}
	
	//  ==================
	//   Layout panels
	//  ==================
	
	public JPanel createHorizontalPanel(final Keyed<?> keyed, final Viewable parentViewable)
	{
		return createPanel(keyed, keyed.getKeys(), /*isVertical=*/ false, parentViewable);
	}
	
	public JPanel createHorizontalPanel(final Keyed<?> keyed, final Iterable<? extends ControlKey<?>> keys, final Viewable parentViewable)
	{
		return createPanel(keyed, keys, /*isVertical=*/ false, parentViewable);
	}
	
	public JPanel createVerticalPanel(final Keyed<?> keyed, final Viewable parentViewable)
	{
		return createPanel(keyed, keyed.getKeys(), /*isVertical=*/ true, parentViewable);
	}
	
	public JPanel createVerticalPanel(final Keyed<?> keyed, final Iterable<? extends ControlKey<?>> keys, final Viewable parentViewable)
	{
		return createPanel(keyed, keys, /*isVertical=*/ true, parentViewable);
	}
	
	protected JPanel createPanel(final Keyed<?> keyed, final Iterable<? extends ControlKey<?>> keys, final boolean isVertical, final Viewable parentViewable)
	{
		Preconditions.checkNotNull(keyed);
		Preconditions.checkNotNull(keys);
	
		// With no parent, the keyed object is its own view. Otherwise a combined view reports the
		// stricter of the two statuses and relays status notices from both.
		final Viewable localViewable = (parentViewable == null) ? keyed : createInheritedStatusViewable(keyed, parentViewable);
		
		final JPanel panel = new JPanel(new GridBagLayout());
		
		// An EXCLUDED container yields an empty, hidden panel, and no child widgets or listeners
		// are created.
		if (excludeIfNecessary(keyed, panel))
		{
			return panel;
		}
		
		// Vertical panels line children up at the start of each row, horizontal panels at the top
		// of each column. gbc is reassigned on each pass because each branch sets its own weights.
		int anchor = isVertical ? GridBagConstraints.LINE_START : GridBagConstraints.PAGE_START;
		GBC.Orientation orientation = isVertical ? GBC.Orientation.VERTICAL : GBC.Orientation.HORIZONTAL;
		GBC gbc = GBC.create().fill(GridBagConstraints.BOTH).anchor(anchor).setOrientation(orientation);
		// Keys are laid out in the iteration order of the given keys, which may be a subset of
		// keyed.getKeys().
		for (final ControlKey<?> key : keys)
		{
			final Object child = keyed.getItem(key);
			// A null child fails fast with NullPointerException. Children that are not Viewable
			// are skipped without any widget.
			Preconditions.checkNotNull(child);
			// The first matching branch wins, so the order of the instanceof checks decides the
			// widget when a child implements several of these types.
			if (child instanceof Viewable)
			{
				final Component component;
				// Settable values: Boolean becomes a check box, file-like types a file chooser
				// row, and anything else an editable text field.
				if (child instanceof SettableStored)
				{
					final SettableStored<?> settableValue = (SettableStored<?>)child;
					final Class<?> itemType = settableValue.getItemType();
					if (itemType.equals(Boolean.class))
					{
						@SuppressWarnings("unchecked")
						final SettableStored<Boolean> settableBoolean = (SettableStored<Boolean>)settableValue;
						component = createCheckBox(key.getLabel(), settableBoolean, localViewable);
						gbc = gbc.wx(0.0).wy(0.0);
					}
					else
					{
						// String counts as file-like in isFileLike, but is excluded here, so plain
						// String settings get a text field, not a Choose button.
						if (isFileLike(itemType) && !String.class.equals(itemType))
						{
							component = createFileDialogPanel(key.getLabel(), settableValue, localViewable);
						}
						else
						{
							component = createEntryPanel(key.getLabel(), settableValue, localViewable);
						}
						gbc = gbc.wx(1.0).wy(0.0);
					}
				}
				else if (child instanceof Stored)
				{
					// A read-only Stored gets a non-editable text field with no horizontal weight.
					component = createLabelPanel(key.getLabel(), (Stored<?>)child, localViewable);
					gbc = gbc.wx(0.0).wy(0.0);
				}
				else if (child instanceof Selectable)
				{
					final Selectable<?> selectable = (Selectable<?>)child;
					component = createComboBoxPanel(key.getLabel(), selectable, localViewable);
					gbc = gbc.wx(0.0).wy(0.0);
				}
				else if (child instanceof MultiSelectable)
				{
					final MultiSelectable<?> multiSelectable = (MultiSelectable<?>)child;
					// Multi-selections get a filtering list with the include box, exclude box and
					// select buttons all shown. Weights of 1.0 in both directions let the list
					// take spare space.
					component = createFilteringListPanel(key.getLabel(), multiSelectable, localViewable, true, true, true);
					gbc = gbc.wx(1.0).wy(1.0);
				}
				else if (child instanceof Keyed)
				{
					/*
					 * Check for preferred gui
					 */

					Object guiObject = 	child instanceof Configurable 
										? ((Configurable)child).createGUI(localViewable)
										: null;
					
					final Keyed<?> childKeyed = (Keyed<?>)child;
					// A nested Configurable's own GUI is preferred. Otherwise the child is laid
					// out recursively with the same orientation, and localViewable becomes its
					// parent view so its status combines with this container's.
					component = guiObject instanceof Component ?
							(Component)guiObject :
							createPanel(childKeyed, childKeyed.getKeys(), isVertical, localViewable);
					
					// Giving focus to a nested configurable's component selects that
					// configurable's command context, just as window focus does in launch.
					if (child instanceof Configurable)
					{
						final Configurable config = (Configurable)child;
						component.addFocusListener(new FocusAdapter() {
							@Override
							public void focusGained(FocusEvent e)
							{
								config.selectCommandContext();
							}
						});
					}
					
					gbc = gbc.wx(1.0).wy(1.0);
				}
				else if (child instanceof Actionable)
				{
					// Buttons keep their natural size: fill NONE stops the grid cell from
					// stretching them.
					component = createButton(key.getLabel(), (Actionable)child, localViewable);
					gbc = gbc.wx(0.0).wy(0.0).fill(GridBagConstraints.NONE);
				}
				else
                {
					// Any Viewable that matches none of the branches above fails the whole panel
					// build.
					throw new IllegalArgumentException(new StringBuilder().append("Don't know how to display child object ").append(child).append(" of type ").append(Utilities.simpleName(child.getClass())).toString());
                }
				panel.add(component, gbc.next());
				// Only the button branch changes fill, so the next child stretches again.
				gbc = gbc.fill(GridBagConstraints.BOTH);
			}
		}
		
		/*
		 * Forward status changes to the child items
		 */
		localViewable.getInformable().addListener((n) -> {
			// Status notices from localViewable are re-sent to every Viewable child, so each
			// child's widget listener recomputes its own effective status. Only after that does
			// the panel itself take the new status.
			if (n instanceof Viewable.StatusChangeNotice)
			{
				// Forwarding walks keyed.getKeys(), every key of the container, not only the keys
				// passed in for layout.
				for (final ControlKey<?> key : keyed.getKeys())
				{
					final Object item = keyed.getItem(key);
					if (item instanceof Viewable)
					{
						((Viewable)item).getInformable().informListeners(n);
					}
				}
				final Status status = ((Viewable.StatusChangeNotice)n).getStatus();
				setStatus(panel, status);
			}
		});
		
		// The starting status comes from localViewable, so a panel under an INACTIVE parent starts
		// disabled even when the keyed itself is ACTIVE.
		final Status status = localViewable.getStatus();
		setStatus(panel, status);
		CommandContext.registerUndoRedoActions(panel);
		return panel;
	}
	
	/**
	 * Create a Viewable which inherits statuses from the given parentViewable
	 * 
	 * TODO: This may lead to excessive memory leaks
	 * when short-lived viewables are used
	 */
	protected Viewable createInheritedStatusViewable(final Viewable viewable, final Viewable parentViewable)
	{
		// A fresh Informable that only carries status notices, relayed from either source. The
		// same listener is attached to both, so a change on either side reaches this view's
		// listeners.
		final Informable informable = BasicInformable.of();
		final NoticeListener listener = (n) -> {
			// Just propagate the status notices
			if (n instanceof Viewable.StatusChangeNotice)
			{
				informable.informListeners(n);
			}
		};
		
		viewable.getInformable().addListener(listener);
		parentViewable.getInformable().addListener(listener);
		
		return new Viewable()
				{
					@Override
					public Informable getInformable()
					{
						return informable;
					}

					@Override
					public Viewable getView()
					{
						return this;
					}

					@Override
					public Status getStatus()
					{
						// Computed on each call, not cached. Example: child ACTIVE and parent
						// INACTIVE gives INACTIVE; child INACTIVE and parent HIDDEN gives HIDDEN.
						return getEffectiveStatus(viewable.getStatus(), parentViewable.getStatus());
					}

					@Override
					public void setStatus(Status status)
					{
						// Status can only change through the child or the parent. Callers must not
						// try to set it on the combined view.
						throw new UnsupportedOperationException();
					}
		};
	}
	
	//  ==================
	//   Widgets
	//  ==================
	
	public JButton createButton(String label, final Actionable actor, final Viewable parentViewable)
	{
		Preconditions.checkNotNull(label);
		Preconditions.checkNotNull(actor);
		final JButton button = new JButton(label);
		
		if (excludeIfNecessary(actor, button))
		{
			return button;
		}
		
		// Each click runs the action on the event thread.
		final ActionListener swingListener = (e) -> {actor.act();};
		final LockingSwingNoticeListener lockingListener = LockingSwingNoticeListener
				.of((n) -> {
					if (n instanceof Viewable.StatusChangeNotice)
					{
						Status status = ((Viewable.StatusChangeNotice)n).getStatus();
						// Combines three sources; the strictest wins. Example: actor ACTIVE,
						// parent INACTIVE, notice ACTIVE gives INACTIVE, so the button stays
						// disabled.
						status = getEffectiveStatus(actor.getStatus(), getStatus(parentViewable), status);
						setStatus(button, status);
					}
				});
		
		button.addActionListener(swingListener);
		actor.getInformable().addListener(lockingListener);
		
		// Registering on the parent as well lets the button follow the parent's status changes
		// even when the actor's own status does not change.
		if (parentViewable != null)
		{
			parentViewable.getInformable().addListener(lockingListener);
		}
		
		// Set up the default status
		final Status status = getEffectiveStatus(actor.getStatus(), getStatus(parentViewable));
		setStatus(button, status);
		
		return button;
	}
	
	public JCheckBox createCheckBox(final String label, final SettableStored<Boolean> settableStored, final Viewable parentViewable)
	{
		Preconditions.checkNotNull(label);
		Preconditions.checkNotNull(settableStored);
		
		// The stored Boolean is unboxed here, so a null item throws NullPointerException.
		final JCheckBox checkBox = new JCheckBox(label, settableStored.getItem());
		
		if (excludeIfNecessary(settableStored, checkBox))
		{
			return checkBox;
		}
		
		// Writes back only when the box and the model differ. This keeps a notice-driven
		// setSelected from sending the same value back to the model.
		final ItemListener swingListener = (e) -> {
			final boolean oldBoolean = settableStored.getItem();
			final boolean newBoolean = checkBox.isSelected();
			if (oldBoolean != newBoolean)
			{
				settableStored.setItem(newBoolean);
			}
		};
		final LockingSwingNoticeListener lockingListener = LockingSwingNoticeListener
				.of((n) -> {
					// Model to widget: the box is updated only when the notified value differs
					// from what it shows.
					if (n instanceof ItemChangeNotice)
					{
						final boolean oldBoolean = checkBox.isSelected();
						final boolean newBoolean = (Boolean)((ItemChangeNotice<?>)n).getItem();
						if (oldBoolean != newBoolean)
						{
							checkBox.setSelected(newBoolean);
						}
					}
					if (n instanceof Viewable.StatusChangeNotice)
					{
						Status status = ((Viewable.StatusChangeNotice)n).getStatus();
						status = getEffectiveStatus(settableStored.getStatus(), getStatus(parentViewable), status);
						setStatus(checkBox, status);
					}
				}, swingListener);
		
		// The same listener object is registered on both sides: as a notice listener on the model
		// and as an ItemListener on the box.
		settableStored.getInformable().addListener(lockingListener);
		checkBox.addItemListener(lockingListener);
		
		final Status status = getEffectiveStatus(settableStored.getStatus(), getStatus(parentViewable));
		setStatus(checkBox, status);
		
		return checkBox;
	}
	
	public JPanel createLabelPanel(final String label, final Stored<?> stored, final Viewable parentViewable)
	{
		// A read-only field: the text is shown but cannot be edited, and since a plain Stored is
		// not a SettableStored, nothing is written back.
		return createEntryPanel(label, stored, parentViewable, /*editable=*/ false);
	}
	
	public JPanel createEntryPanel(final String label, final SettableStored<?> settableStored, final Viewable parentViewable)
	{
		return createEntryPanel(label, settableStored, parentViewable, /*editable=*/ true);
	}

	protected JPanel createEntryPanel(final String label, final Stored<?> stored, final Viewable parentViewable, boolean editable)
	{
		Preconditions.checkNotNull(label);
		Preconditions.checkNotNull(stored);
		
		final JPanel panel = new JPanel(new GridBagLayout());
		
		if (excludeIfNecessary(stored, panel))
		{
			return panel;
		}
		
		// The formatter is chosen by the stored item type so that typed text converts back to that
		// same class.
		final Class<?> valueType = stored.getItemType();
		final JFormattedTextField.AbstractFormatter formatter;
        // Floating types show between 1 and 10 fraction digits in the default locale, so 3.0 shows
        // as "3.0" and 2.25 as "2.25".
        if (valueType.equals(Double.class) || valueType.equals(Float.class))
        {
        	final NumberFormat format = NumberFormat.getNumberInstance();
        	format.setMinimumFractionDigits(1);
        	format.setMaximumFractionDigits(10);
        	final NumberFormatter numberFormatter = new NumberFormatter(format);
        	numberFormatter.setValueClass(valueType);
        	numberFormatter.setOverwriteMode(false);
        	formatter = numberFormatter;
        }
        else if (Number.class.isAssignableFrom(valueType))
        {
        	// Other Number types use an integer format with their own value class, for example
        	// Integer or Long.
        	NumberFormat format = NumberFormat.getIntegerInstance();
        	NumberFormatter numberFormatter = new NumberFormatter(format);
        	numberFormatter.setValueClass(valueType);
        	numberFormatter.setOverwriteMode(false);
        	formatter = numberFormatter;
        }
        else {
        	// Any other type uses DefaultFormatter with the item type as value class.
        	// DefaultFormatter turns text back into a value through a String constructor of that
        	// class, so File and String work directly.
        	DefaultFormatter defaultFormatter = new DefaultFormatter();
        	defaultFormatter.setValueClass(valueType);
        	defaultFormatter.setOverwriteMode(false);
        	formatter = defaultFormatter;
        }
        
        return createEntryPanel(label, stored, parentViewable, editable, formatter);
	}
	
	protected JPanel createEntryPanel(final String label, final Stored<?> stored, final Viewable parentViewable, final boolean editable, final AbstractFormatter formatter)
	{
		Preconditions.checkNotNull(label);
		Preconditions.checkNotNull(stored);
		Preconditions.checkNotNull(formatter);
		
		final JPanel panel = new JPanel(new GridBagLayout());
		
		if (excludeIfNecessary(stored, panel))
		{
			return panel;
		}
		
		final Class<?> valueType = stored.getItemType();
		
		// Number fields keep their 8-column width. Other fields get horizontal weight and fill, so
		// they stretch with the panel.
		GBC gbc = GBC.create().fill(GridBagConstraints.NONE).anchor(GridBagConstraints.LINE_START);
		if (!(formatter instanceof NumberFormatter))
		{
			gbc = gbc.wx(1.0).fill(GridBagConstraints.HORIZONTAL);
		}
		final JFormattedTextField textField = new JFormattedTextField(formatter);
		textField.setEditable(editable);
		textField.setColumns(8);
		// Setting the value before the listeners are added means this first value is never written
		// back to the model.
		textField.setValue(stored.getItem());
		// Pinning the minimum size to the preferred size stops GridBagLayout from shrinking the
		// field to nothing when space is short.
		textField.setMinimumSize(textField.getPreferredSize());
		final JLabel jLabel = new JLabel(label);
		// The label never stretches, whatever weight the shared constraints carry.
		panel.add(jLabel, gbc.copy().wx(0.0).fill(GridBagConstraints.NONE));
		panel.add(textField, gbc.right());
		
		final PropertyChangeListener swingListener = (event) -> {
			// JFormattedTextField fires "value" only when an edit is committed, not on every
			// keystroke.
			if (event.getPropertyName().equals("value"))
			{
				final Object item = stored.getItem();
				final Object newText = textField.getValue();
				// Writes back only when the committed value differs from the model's value, and
				// only for settable items.
				if (item != newText 
						&& (item == null || !(item.equals(newText)))
						&& stored instanceof SettableStored)
				{
					@SuppressWarnings("unchecked")
					final SettableStored<Object> settableStored = (SettableStored<Object>)stored;
					// The formatter may give back a String for path-like types, so it is converted
					// to the declared item type before the model is updated.
					Object value = newText;
					if (File.class.isAssignableFrom(valueType))
					{
						value = new File(newText.toString());
					}
					else if (Path.class.isAssignableFrom(valueType))
					{
						value = Paths.get(newText.toString());
					}
					else if (FileResourceIdentifier.class.isAssignableFrom(valueType))
					{
						// A resource identifier is rebuilt from the old one with the new file.
						// When the old one is null, updateResource makes a fresh one.
						value = updateResource((FileResourceIdentifier)item, newText);
					}
					settableStored.setItem(value);
				}
			}
		};
		final LockingSwingNoticeListener lockingListener = LockingSwingNoticeListener
				.of((n) -> {
					// Model to widget: the field is reset only when the notified item differs from
					// what it currently holds.
					if (n instanceof ItemChangeNotice)
					{
						final Object newText = textField.getValue();
						final Object item = ((ItemChangeNotice<?>)n).getItem();
						if (newText != item 
								&& (newText == null
								|| !(newText.equals(item))))
						{
							textField.setValue(item);
						}
					}
					if (n instanceof Viewable.StatusChangeNotice)
					{
						Status status = ((Viewable.StatusChangeNotice)n).getStatus();
						status = getEffectiveStatus(stored.getStatus(), getStatus(parentViewable), status);
						// Strikethrough marks INACTIVE fields; any other status clears it. The
						// font is rebuilt from its attribute map because Font objects are
						// immutable.
						final Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>)textField.getFont().getAttributes();
						attributes.put(TextAttribute.STRIKETHROUGH, status.equals(Status.INACTIVE) ? TextAttribute.STRIKETHROUGH_ON : false);
						textField.setFont(new Font(attributes));
						setStatus(panel, status);
						setStatus(textField, status);
					}
				}, swingListener);
		// The same listener is registered on the model and as a PropertyChangeListener on the
		// field.
		stored.getInformable().addListener(lockingListener);
		textField.addPropertyChangeListener(lockingListener);
		
		final Status status = getEffectiveStatus(stored.getStatus(), getStatus(parentViewable));
		setStatus(panel, status);
		setStatus(textField, status);
		return panel;
	}
	
	public JPanel createFileDialogPanel(final String label, final SettableStored<?> settable, final Viewable parentViewable)
	{
		Preconditions.checkNotNull(label);
		Preconditions.checkNotNull(settable);
		final Class<?> valueType = settable.getItemType();
		// Only File, Path, String or FileResourceIdentifier items are accepted. Anything else
		// throws IllegalArgumentException with this message.
		Preconditions.checkArgument(isFileLike(valueType), new StringBuilder().append("Cannot treat settings object ").append(settable).append(" as a file reference").toString());
		
		final JPanel panel = new JPanel(new GridBagLayout());
		
		if (excludeIfNecessary(settable, panel))
		{
			return panel;
		}
		
    	// Every file-like type, numbers aside, uses a DefaultFormatter. Its value class is the
    	// item type, so typed text becomes a File, a String and so on.
    	final DefaultFormatter formatter = new DefaultFormatter();
    	formatter.setValueClass(settable.getItemType());
    	formatter.setOverwriteMode(false);
		
		GBC gbc = GBC.create().wx(1.0).fill(GridBagConstraints.HORIZONTAL);
		// The entry row takes the spare width; the Choose button after it keeps its natural size.
		panel.add(createEntryPanel(label, settable, parentViewable, /*editable=*/ true, formatter), gbc);

		final JButton chooserButton = new JButton("Choose");
		// Each branch converts the chosen File back to the setting's own type. A null result, when
		// nothing is chosen, leaves the setting unchanged.
		if (File.class.isAssignableFrom(valueType))
		{
			final SettableStored<File> settableFile = (SettableStored<File>)settable;
			chooserButton.addActionListener((e) -> {
				final File file = showFileDialog(label, settableFile.getItem(), /*requireDirectory=*/ false, /*requireExisting=*/ true);
				if (file != null)
				{
					settableFile.setItem(file);
				}
			});
		}
		else if (Path.class.isAssignableFrom(valueType))
		{
			final SettableStored<Path> settablePath = (SettableStored<Path>)settable;
			chooserButton.addActionListener((e) -> {
				final File file = showFileDialog(label, settablePath.getItem(), /*requireDirectory=*/ false, /*requireExisting=*/ true);
				if (file != null)
				{
					settablePath.setItem(file.toPath());
				}
			});
		}
		else if (String.class.isAssignableFrom(valueType))
		{
			final SettableStored<String> settableString = (SettableStored<String>)settable;
			chooserButton.addActionListener((e) -> {
				final File file = showFileDialog(label, settableString.getItem(), /*requireDirectory=*/ false, /*requireExisting=*/ true);
				if (file != null)
				{
					settableString.setItem(file.toString());
				}
			});
		}
		else if (FileResourceIdentifier.class.isAssignableFrom(valueType))
		{
			final SettableStored<FileResourceIdentifier> settableResource = (SettableStored<FileResourceIdentifier>)settable;
			chooserButton.addActionListener((e) -> {
				File file = null;
				boolean requireDirectory = false;
				boolean requireExisting = true;
				final FileResourceIdentifier resourceId = settableResource.getItem();
				// Dialog settings come from the current identifier: a directory identifier asks
				// for a directory, and only input identifiers require an existing file. With no
				// identifier the defaults are a file that must exist.
				if (resourceId != null)
				{
					file = resourceId.getFile();
					requireDirectory = resourceId.isDirectory();
					requireExisting = resourceId.isInput();
				}
				file = showFileDialog(label, file, requireDirectory, requireExisting);
				if (file != null)
				{
					settableResource.setItem(updateResource(resourceId, file));
				}
			});
		}
		panel.add(chooserButton, gbc.right().wx(0.0).fill(GridBagConstraints.NONE));
		return panel;
	}
	
	protected boolean isFileLike(Class<?> cls)
	{
		// File, Path and String must match exactly, while FileResourceIdentifier also accepts
		// subclasses. A subclass of File would therefore not count as file-like.
		if (cls == File.class 
				|| cls == Path.class 
				|| cls == String.class 
				|| FileResourceIdentifier.class.isAssignableFrom(cls))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Opens a file dialog to select a file or directory
	 * @param label
	 * @param initialItem
	 * @param requireDirectory
	 * 		If true, select directories only
	 * @param requireExisting
	 * 		If true, open an existing file; otherwise show a save dialog
	 * @return
	 * 		The selected file or directory, null if none was selected
	 */
	protected File showFileDialog(final String label, final Object initialItem, final boolean requireDirectory, final boolean requireExisting)
	{	
		// Extract
		File file = getFile(initialItem);
		// The dialog opens in the nearest existing directory above the initial item, or else in
		// the shared last directory.
		File directory = getBestDirectory(file);
		
		// Determine default filename, ensure default requirements are satisfied
		if (file != null && (requireDirectory || file.isDirectory() || (requireExisting && !file.exists())))
		{
			// The pre-filled name is dropped when a directory is required, when the item is itself
			// a directory, or when an existing file is required but this one is missing.
			file = null;
		}
		
		// On macOS the native AWT FileDialog is used; everywhere else a Swing JFileChooser.
		if (isMac())
		{
			String old = null;
			try
			{
				// The native dialog picks folders instead of files only through this system
				// property, so it is set before the dialog is built.
				old = System.setProperty("apple.awt.fileDialogForDirectories", requireDirectory ? "true" : "false");
				// Create file dialog
				final FileDialog d = new FileDialog((Frame)null, label, (requireExisting || requireDirectory) ? FileDialog.LOAD : FileDialog.SAVE);
				// directory is never null here, because getBestDirectory falls back to
				// LastDirectory.
				d.setDirectory(directory.getAbsolutePath());
				if (file != null)
				{
					d.setFile(file.getName());
				}
				// The AWT FileDialog is modal, so this call blocks until the user closes it.
				d.setVisible(true);
				
				// Get the result
				file = null;
				// Cancelling leaves getFile() null, so both file and directory stay null and the
				// shared last directory is not updated.
				directory = null;
				// The result joins the chosen directory and name, for example directory "/tmp/"
				// and name "a.txt" give /tmp/a.txt.
				String fileStr = d.getFile();
				if (fileStr != null)
				{
					String dirStr = d.getDirectory();
					if (dirStr != null)
					{
						directory = new File(dirStr);
						file = Paths.get(dirStr, fileStr).toFile();
					}
					else
					{
						file = new File(fileStr);
					}
				}
			}
			finally
			{
				// The earlier property value is put back only when there was one.
				if (old != null)
				{
					System.setProperty("apple.awt.fileDialogForDirectories", old);
				}
			}
		}
		else
		{
			final JFileChooser fc = new JFileChooser(directory);
			fc.setDialogTitle(label);
			// FILES_ONLY and DIRECTORIES_ONLY restrict what the user can pick, matching
			// requireDirectory.
			fc.setFileSelectionMode(requireDirectory ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
			if (file != null)
			{
				fc.setSelectedFile(file);
			}
			// A save dialog is shown only when neither an existing file nor a directory is
			// required; every other case opens an open dialog.
			int result = (!requireExisting && !requireDirectory) ? fc.showSaveDialog(null) : fc.showOpenDialog(null);
			if (result == JFileChooser.APPROVE_OPTION)
			{
				directory = fc.getCurrentDirectory();
				file = fc.getSelectedFile();
			}
		}
		// Records the directory the user ended in, so the next dialog opens there.
		if (directory != null)
		{
			LastDirectory.set(directory);
		}
		return file;
	}
	
	protected FileResourceIdentifier updateResource(FileResourceIdentifier id, Object item)
	{
		File file = getFile(item);
		// An existing identifier creates the new one from the file through its own create method.
		// Without one, a new identifier is built with fixed flags.
		return id != null ? id.create(file) : FileResourceIdentifier.of(file, false, true, false);
	}
	
	protected File getFile(final Object initialItem)
	{
		// Turns File, Path or any other object (through toString) into a File; null gives null.
		File file = null;
		if (initialItem instanceof File)
		{
			file = (File)initialItem;
		}
		else if (initialItem instanceof Path)
		{
			file = ((Path)initialItem).toFile();
		}
		else if (initialItem != null)
		{
			file = new File(initialItem.toString());
		} 
		return file;
	}
	
	protected File getBestDirectory(File file)
	{
		// Walks up the parents until it reaches an existing directory. For /a/b/missing.txt, where
		// /a/b exists, the result is /a/b.
		while (file != null && !file.isDirectory())
		{
			file = file.getParentFile();
		}
		// When no ancestor exists, for example a relative name with no parent, the shared last
		// directory is used.
		return file != null ? file : LastDirectory.get();
	}
	
	public JPanel createComboBoxPanel(final String labelString, final Selectable<?> selectable, final Viewable parentViewable)
	{
		Preconditions.checkNotNull(labelString);
		Preconditions.checkNotNull(selectable);
		final JPanel panel = new JPanel(new GridBagLayout());
		
		if (excludeIfNecessary(selectable, panel))
		{
			return panel;
		}
		
		GBC gbc = GBC.create().fill(GridBagConstraints.BOTH);
		// The label reads "Select " followed by the given text, for example "Select Mode".
		final JLabel label = new JLabel(new StringBuilder("Select ").append(labelString).toString());
		panel.add(label);
		
		// The items are copied once here; later item lists arrive only through ItemsChangeNotice.
		final JComboBox<Object> comboBox = new JComboBox<>(ImmutableList.copyOf(selectable.getItems()).toArray());
		panel.add(comboBox, gbc.down());
		// The initial selection is set before any listener exists, so it is never sent back to the
		// model.
		comboBox.setSelectedItem(selectable.getSelectedItem());
		
		// Widget to model: the chosen combo entry becomes the model's selection when it differs
		// from the current one, compared with equals.
		@SuppressWarnings("unchecked")
		final ActionListener swingListener = (event) -> {
			final Object selected = selectable.getSelectedItem();
			final Object editorItem = comboBox.getSelectedItem();
			if ((selected != editorItem) 
					&& (selected == null 
					|| !(selected.equals(editorItem))))
			{
				((Selectable<Object>)selectable).setSelectedItem(editorItem);
			}
		};
		final LockingSwingNoticeListener lockingListener = LockingSwingNoticeListener
				.of(n -> {
					// TODO: Don't need to reset whole combo-box on ItemsChangeNotice unless item is selected
					final Object previousSelected = comboBox.getSelectedItem();
					// Only SelectionChangeNotice carries a new selection; any other notice keeps
					// whatever the combo box shows now.
					final Object newSelected = (n instanceof SelectionChangeNotice) ? ((SelectionChangeNotice<?>)n).getSelectedItem() : previousSelected;
					// A new item list rebuilds the whole combo box and then restores the chosen
					// selection.
					if (n instanceof ItemsChangeNotice)
					{
						final Iterable<?> newItems = ((ItemsChangeNotice<?>)n).getItems();
						comboBox.removeAllItems();
						for (Object item : newItems)
						{
							comboBox.addItem(item);
						}
						comboBox.setSelectedItem(newSelected);
					}
					else if (previousSelected != newSelected 
							&& (previousSelected == null 
							|| !(previousSelected.equals(newSelected))))
					{
						// Without a new item list, the selection is set only when it actually
						// differs.
						comboBox.setSelectedItem(newSelected);
					}
					// Status is handled separately, so one notice can change both the items and
					// the status.
					if (n instanceof Viewable.StatusChangeNotice)
					{
						Status status = ((Viewable.StatusChangeNotice)n).getStatus();
						status = getEffectiveStatus(selectable.getStatus(), getStatus(parentViewable), status);
						setStatus(panel, status);
						setStatus(comboBox, status);
					}
				}, swingListener);
		selectable.getInformable().addListener(lockingListener);
		// The same listener is registered on the model and as the combo box's ActionListener.
		comboBox.addActionListener(lockingListener);
		
		final Status status = getEffectiveStatus(selectable.getStatus(), getStatus(parentViewable));
		setStatus(panel, status);
		setStatus(comboBox, status);
		return panel;
	}

	public JScrollPane createListPanel(final String label, final MultiSelectable<?> multiSelectable, final Viewable parentViewable)
	{
		Preconditions.checkNotNull(label);
		Preconditions.checkNotNull(multiSelectable);
		final JScrollPane scrollPane = new JScrollPane();
		
		// An EXCLUDED item yields an empty, hidden scroll pane.
		if (excludeIfNecessary(multiSelectable, scrollPane))
		{
			return scrollPane;
		}
		
		final JPanel panel = new JPanel(new GridBagLayout());
		final JLabel jLabel = new JLabel(label);
		GBC gbc = GBC.create().fill(GridBagConstraints.BOTH);
		panel.add(jLabel, gbc);
		
		// The list model starts as a copy of the current items, in order.
		final List<?> initialItems = multiSelectable.getItems();
		final DefaultListModel<Object> listModel = new DefaultListModel<Object>();
		for (Object item : initialItems)
		{
			listModel.addElement(item);
		}

		final JList<Object> jList = new JList<Object>(listModel);
		panel.add(jList, gbc.down().wx(1.0).wy(1.0));
		
		// Selected items are mapped to their row numbers. Rows are used because JList takes its
		// selection by index.
		jList.setSelectedIndices(convert(getSelectedIndices(initialItems, multiSelectable.getSelectedItems())));
		
		final ListSelectionListener swingListener = (event) -> {
			// Adjusting events, such as a drag still in progress, are ignored; only the final
			// selection is written back.
			if (!event.getValueIsAdjusting())
			{
				@SuppressWarnings("unchecked")
				final List<Object> jSelection = jList.getSelectedValuesList();
				final List<?> selection = multiSelectable.getSelectedItems();
				// List.equals is order-sensitive, so the same items in another order also count as
				// a change and are written back.
				if (!(jSelection.equals(selection)))
				{
					((MultiSelectable<Object>)multiSelectable).setSelectedItems(jSelection);
				}
			}
		};
		
		final LockingSwingNoticeListener lockingListener = LockingSwingNoticeListener
				.of(n -> {
					// TODO: Don't need to reset whole list on ItemsChangeNotice unless item is selected
					final List<Object> previousSelected = jList.getSelectedValuesList();
					// Other notices fall back to the model's current selection, so the widget
					// re-syncs with the model.
					final List<?> newSelected = (n instanceof MultipleSelectionChangeNotice) ? ((MultipleSelectionChangeNotice<?>)n).getSelectedItems() : multiSelectable.getSelectedItems();
					// A new item list rebuilds the list model and then reselects by index within
					// the new items.
					if (n instanceof ItemsChangeNotice)
					{
						final List<?> newItems = ((ItemsChangeNotice<?>)n).getItems();
						listModel.removeAllElements();
						for (Object item : newItems)
						{
							listModel.addElement(item);
						}
						// Example: new items [a, b, c, b] with selection [b] give rows {1, 3};
						// every equal entry is selected.
						jList.setSelectedIndices(convert(getSelectedIndices(newItems, newSelected)));
					}
					else if (!newSelected.equals(previousSelected))
					{
						// Convert newSelected items to indices
						jList.setSelectedIndices(convert(getSelectedIndices(multiSelectable.getItems(), newSelected)));
					}
					if (n instanceof Viewable.StatusChangeNotice)
					{
						Status status = ((Viewable.StatusChangeNotice)n).getStatus();
						status = getEffectiveStatus(multiSelectable.getStatus(), getStatus(parentViewable), status);
						setStatus(panel, status);
						setStatus(jList, status);
					}
				}, swingListener);
		// The same listener is registered on the model and as the JList's selection listener.
		multiSelectable.getInformable().addListener(lockingListener);
		jList.addListSelectionListener(lockingListener);
		
		final Status status = getEffectiveStatus(multiSelectable.getStatus(), getStatus(parentViewable));
		setStatus(panel, status);
		setStatus(jList, status);
		
		scrollPane.getViewport().add(panel);
		return scrollPane;
	}
	
	public JPanel createFilteringListPanel(final String label, final MultiSelectable<?> multiSelectable, final Viewable parentViewable,
			final boolean showIncludeBox, final boolean showExcludeBox	, final boolean showSelectButtons)
	{
		Preconditions.checkNotNull(label);
		Preconditions.checkNotNull(multiSelectable);
		
		// Checked before anything else, so an EXCLUDED item gets no list and no listeners, only a
		// hidden placeholder panel.
		if (Status.EXCLUDED.equals(multiSelectable.getStatus()))
		{
			final JPanel dummyPanel = new JPanel();
			excludeIfNecessary(multiSelectable, dummyPanel);
			return dummyPanel;
		}
		
		final List<?> initialItems = multiSelectable.getItems();
		// Passes the model's item list straight to the panel, with no ActionListener.
		final GenericFilteringListPanel<Object> listPanel = new GenericFilteringListPanel<>((List<Object>)initialItems, label, (ActionListener)null, showIncludeBox, showExcludeBox, showSelectButtons);
		
		// Selection is by element through a set, so duplicate items or order make no difference
		// here.
		listPanel.selectElements(ImmutableSet.copyOf(multiSelectable.getSelectedItems()));
		
		final ListSelectionListener swingListener = (event) -> {
			if (!event.getValueIsAdjusting())
			{
				@SuppressWarnings("unchecked")
				final List<Object> jSelection = listPanel.getSelectedElements();
				final List<?> selection = multiSelectable.getSelectedItems();
				if (!(jSelection.equals(selection)))
				{
					((MultiSelectable<Object>)multiSelectable).setSelectedItems(jSelection);
				}
			}
		};
		
		final LockingSwingNoticeListener lockingListener = LockingSwingNoticeListener
				.of(n -> {
					// TODO: Don't need to reset whole list on ItemsChangeNotice unless item is selected
					final List<Object> previousSelected = listPanel.getSelectedElements();
					// Unlike createListPanel, a notice without a new selection keeps the panel's
					// own current selection.
					final List<?> newSelected = (n instanceof MultipleSelectionChangeNotice) ? ((MultipleSelectionChangeNotice<?>)n).getSelectedItems() : previousSelected;
					if (n instanceof ItemsChangeNotice)
					{
						final List<?> newItems = ((ItemsChangeNotice<?>)n).getItems();
						listPanel.removeAllElements();
						listPanel.addElements(newItems);
						// After the items are replaced, the old or newly notified selection is
						// applied again by element.
						listPanel.selectElements(ImmutableSet.copyOf(newSelected));
					}
					else if (!newSelected.equals(previousSelected))
					{
						listPanel.selectElements(ImmutableSet.copyOf(newSelected));
					}
					if (n instanceof Viewable.StatusChangeNotice)
					{
						Status status = ((Viewable.StatusChangeNotice)n).getStatus();
						status = getEffectiveStatus(multiSelectable.getStatus(), getStatus(parentViewable), status);
						setStatus(listPanel, status);
					}
				}, swingListener);
		multiSelectable.getInformable().addListener(lockingListener);
		listPanel.addListSelectionListener(lockingListener);
		
		final Status status = getEffectiveStatus(multiSelectable.getStatus(), getStatus(parentViewable));
		setStatus(listPanel, status);
		
		return listPanel;
	}
	
	public JPanel createMultiSwitchPanel(final Keyed<SettableStored<Boolean>> keyed, final Viewable parentViewable)
	{
		Preconditions.checkNotNull(keyed);
		
		// One check box per key, in key order, in a FlowLayout. Each box applies its own status
		// against parentViewable.
		final JPanel panel = new JPanel(new FlowLayout());
		if (excludeIfNecessary(keyed, panel))
		{
			return panel;
		}
		// The container's own status affects only exclusion; after that only each switch and the
		// parent view set the boxes' states.
		for (ControlKey<? extends SettableStored<Boolean>> key : keyed.getKeys())
		{
			panel.add(createCheckBox(key.getLabel(), keyed.getItem(key), parentViewable));
		}
		return panel;
	}

	/**
	 * Creates a panel with a filtering list of the unselected items on the left
	 * and a list of the selected items on the right, with buttons to move items
	 * between the two lists.
	 * 
	 * @param label
	 * @param multiSelectable
	 * @param parentViewable
	 * @return
	 */
	public JPanel createDualFilteringListPanel(final String label, final MultiSelectable<?> multiSelectable, final Viewable parentViewable)
	{
		Preconditions.checkNotNull(label);
		Preconditions.checkNotNull(multiSelectable);
		
		if (Status.EXCLUDED.equals(multiSelectable.getStatus()))
		{
			final JPanel dummyPanel = new JPanel();
			excludeIfNecessary(multiSelectable, dummyPanel);
			return dummyPanel;
		}
		
		// Both lists are filled from one snapshot, so the items and the selection are read
		// together.
		@SuppressWarnings("unchecked")
		final SimpleMultiSelectable<Object> snapshot = (SimpleMultiSelectable<Object>)multiSelectable.getSnapshot();
		@SuppressWarnings("unchecked")
		final MultiSelectable<Object> objectSelectable = (MultiSelectable<Object>)multiSelectable;
		// The left panel starts with every item, with the currently selected ones highlighted.
		final GenericFilteringListPanel<Object> itemsPanel = new GenericFilteringListPanel<>(snapshot.getItems(), label, null);
		itemsPanel.selectElements(ImmutableSet.copyOf(snapshot.getSelectedItems()));
		
		final DefaultListModel<Object> selectedItemsModel = new DefaultListModel<>();
		final JList<Object> selectedItemsJList = new JList<Object>(selectedItemsModel);
		
		// Moves the highlighted items to the right list at once. This runs before the data
		// listener is added below, so the first fill does not write back.
		moveSelected(itemsPanel, selectedItemsModel);
		
		final JButton moveRight = new JButton("-->");
		// The arrow buttons move the currently highlighted entries from one list to the other.
		// Null entries are dropped and nothing happens when nothing is highlighted.
		moveRight.addActionListener(e -> moveSelected(itemsPanel, selectedItemsModel));
		final JButton moveLeft = new JButton("<--");
		moveLeft.addActionListener(e -> moveSelected(selectedItemsJList, itemsPanel));
		
		// The right-hand list is the selection. Any addition, removal or change in its model sends
		// the model's full contents back as the selected items.
		final ListDataListener swingListener = new ListDataListener()
			{
				@Override
				public void intervalAdded(final ListDataEvent e)
				{
					contentsChanged(e);
				}

				@Override
				public void intervalRemoved(final ListDataEvent e)
				{
					contentsChanged(e);
				}

				@Override
				public void contentsChanged(final ListDataEvent e)
				{
					final List<Object> selectedItems = new ArrayList<>();
					for (int i = 0; i < selectedItemsModel.getSize(); i++)
					{
						selectedItems.add(selectedItemsModel.getElementAt(i));
					}
					objectSelectable.setSelectedItems(selectedItems);
				}
			};
		final LockingSwingNoticeListener lockingListener = LockingSwingNoticeListener
				.of(n -> {
					// Items and selection notices both rebuild from a fresh snapshot, not from the
					// notice's own data.
					if (n instanceof ItemsChangeNotice || n instanceof MultipleSelectionChangeNotice)
					{
						final SimpleMultiSelectable<?> currentSnapshot = objectSelectable.getSnapshot();
						final Set<Object> oldItems = new HashSet<>(itemsPanel.getAllElements());
						final Set<Object> oldSelectedItems = new HashSet<>();
						for (int i = 0; i < selectedItemsModel.getSize(); i++)
						{
							oldSelectedItems.add(selectedItemsModel.getElementAt(i));
						}

						// The left list gets every item that is not selected. Example: items [a,
						// b, c] with selected [b] give left [a, c] and right [b].
						final List<?> newListValues = new ArrayList<>(currentSnapshot.getItems());
						final List<?> newSelectedItems = currentSnapshot.getSelectedItems();
						newListValues.removeAll(newSelectedItems);
						
						// Comparing as sets skips the rebuild when only the order differs, so the
						// user's filter state survives unrelated notices.
						if (!oldItems.equals(new HashSet<>(newListValues)))
						{
							itemsPanel.removeAllElements();
							itemsPanel.addElements(newListValues);
						}
						if (!oldSelectedItems.equals(new HashSet<>(newSelectedItems)))
						{
							final ListSelectionModel selectionModel = selectedItemsJList.getSelectionModel();
							// Refilling the right model fires data events, which are delivered to
							// the same combined listener.
							selectedItemsModel.clear();
							
							for (Object element : newSelectedItems)
							{
								selectedItemsModel.addElement(element);
							}
							// Select all entries of the selected items list
							if (newSelectedItems.size() > 0)
							{
								// Every entry in the right list is highlighted, for example rows 0
								// to 2 for three items, so one click of "<--" moves them all back.
								selectionModel.setSelectionInterval(0, newSelectedItems.size() - 1);
							}
						}
					}
					if (n instanceof Viewable.StatusChangeNotice)
					{
						Status status = ((Viewable.StatusChangeNotice)n).getStatus();
						// All four interactive parts share one effective status.
						status = getEffectiveStatus(objectSelectable.getStatus(), getStatus(parentViewable), status);
						setStatus(itemsPanel, status);
						setStatus(moveLeft, status);
						setStatus(moveRight, status);
						setStatus(selectedItemsJList, status);
					}
				}, swingListener);
		objectSelectable.getInformable().addListener(lockingListener);
		selectedItemsModel.addListDataListener(lockingListener);
		
		final Status status = getEffectiveStatus(objectSelectable.getStatus(), getStatus(parentViewable));
		final JPanel jPanel = new JPanel(new GridBagLayout());
		// The items panel spans three rows in column 0; the buttons and a spacer stack in the next
		// column, and the selected list goes after them.
		GBC gbc = GBC.create().x(0).y(0).dy(3).wx(1.0).wy(1.0).fill(GridBagConstraints.BOTH);
		final JScrollPane scrollPane = new JScrollPane(selectedItemsJList);
		// The selected list starts at the same preferred size as the filtering list, so the two
		// sides match.
		scrollPane.setPreferredSize(itemsPanel.getPreferredSize());
		jPanel.add(itemsPanel, gbc);
		jPanel.add(moveRight, gbc.right().copy().dy(1).wx(0.0).wy(0.0).anchor(GridBagConstraints.PAGE_START));
		jPanel.add(moveLeft, gbc.down().copy().dy(1).wx(0.0).wy(0.0).anchor(GridBagConstraints.PAGE_END));
		jPanel.add(new JPanel(), gbc.down().copy().dy(1).wx(0.0));
		jPanel.add(scrollPane, gbc.nextCol());
		
		setStatus(itemsPanel, status);
		setStatus(moveLeft, status);
		setStatus(moveRight, status);
		setStatus(selectedItemsJList, status);
		
		return jPanel;
	}
	
	/**
	 * Removes the highlighted items from the filtering panel and appends them, in selection order,
	 * to the end of the model.
	 */
	private void moveSelected(GenericFilteringListPanel<Object> src, DefaultListModel<Object> dest)
	{
		List<?> selectedObjects = removeNulls(src.getSelectedElements());
		if (selectedObjects.isEmpty())
		{
			return;
		}
		// Removal is by element through a set, so every entry equal to a moved item leaves the
		// source.
		src.removeElements(new HashSet<>(selectedObjects));
		
		for (Object obj : selectedObjects)
		{
			dest.addElement(obj);
		}
	}

	/**
	 * Moves highlighted entries from the right JList back into the filtering panel. The JList's
	 * model must be a DefaultListModel, or the cast throws ClassCastException.
	 */
	private void moveSelected(final JList<Object> src, final GenericFilteringListPanel<Object> dest)
	{
		final @SuppressWarnings("unchecked") DefaultListModel<Object> listModel = (DefaultListModel<Object>)src.getModel();
		final List<?> selectedObjects = removeNulls(src.getSelectedValuesList());
		if (selectedObjects.isEmpty())
		{
			return;
		}
		for (Object object : selectedObjects)
		{
			// removeElement drops only the first equal entry for each selected object.
			listModel.removeElement(object);
		}
		dest.addElements(selectedObjects);
	}
	
	/**
	 * Copies into a new list without nulls, in order. An empty input gives an empty list.
	 */
	private static <T> List<T> removeNulls(Iterable<? extends T> iterable)
	{
		List<T> result = Lists.newArrayList();
		for (final T object : iterable)
		{
			if (object != null)
			{
				result.add(object);
			}
		}
		return result;
	}
	
	/**
	 * Used at the top of each builder. It returns true and hides and disables the component when
	 * the item is EXCLUDED, and the caller then returns the component bare.
	 */
	protected boolean excludeIfNecessary(final Viewable viewable, Component component)
	{
		if (Status.EXCLUDED.equals(viewable.getStatus()))
		{
			setStatus(component, Status.EXCLUDED);
			return true;
		}
		return false;
	}

	/**
	 * A missing parent counts as ACTIVE, so it never narrows a child's status.
	 */
	protected Status getStatus(final Viewable viewable)
	{
		return viewable != null ? viewable.getStatus() : Status.ACTIVE;
	}

	/**
	 * Strictest status wins: HIDDEN or EXCLUDED ends the scan at once, INACTIVE replaces ACTIVE,
	 * and no arguments give ACTIVE. Example: (ACTIVE, INACTIVE, EXCLUDED, HIDDEN) stops at
	 * EXCLUDED. A null status throws NullPointerException from the switch.
	 */
	protected Status getEffectiveStatus(final Status... statuses)
	{
		Status result = Status.ACTIVE;
		for (final Status status : statuses)
		{
			switch (status)
			{
				case ACTIVE:
					break;
				case INACTIVE:
					// INACTIVE always takes effect here, because the loop has already ended on any
					// HIDDEN result.
					result = result != Status.HIDDEN ? status : result;
					break;
				case HIDDEN:
				case EXCLUDED:
					result = status;
					break;
				default:
					throw new AssertionError();
			}
			// The first HIDDEN or EXCLUDED is final, so (EXCLUDED, HIDDEN) returns EXCLUDED and
			// (HIDDEN, EXCLUDED) returns HIDDEN.
			if ((result == Status.HIDDEN) || (result == Status.EXCLUDED))
				{ break; }
		}
		return result;
	}

	/**
	 * Maps a status to visibility and enablement: ACTIVE is shown and enabled, INACTIVE is shown
	 * but disabled, and HIDDEN and EXCLUDED are both hidden and disabled.
	 */
	protected void setStatus(final Component component, final Status status)
	{
		switch (status)

		{
			case ACTIVE:
				component.setVisible(true);
				component.setEnabled(true);
				break;
			case INACTIVE:
				component.setVisible(true);
				component.setEnabled(false);
				break;
			case HIDDEN:
			case EXCLUDED:
				component.setVisible(false);
				component.setEnabled(false);
				break;
			default:
				throw new AssertionError();
		}
	}
	
	/**
	 * Unboxes in the collection's iteration order; a null element throws NullPointerException.
	 */
	private static int[] convert(final Collection<Integer> collection)
	{
		final int[] array = new int[collection.size()];
		int i = 0;
		for (Integer c : collection)
		{
			array[i] = c.intValue();
			i++;
		}
		return array;
	}
	
	/**
	 * Returns the position of every item in collection that is also in selection. Selected items
	 * missing from the collection are ignored, and equal duplicates all count.
	 */
	private static ImmutableSet<Integer> getSelectedIndices(final Iterable<?> collection, final Iterable<?> selection)
	{
		// A hash set makes each membership check constant time instead of a scan over the
		// selection.
		final ImmutableSet<Object> selectionSet = ImmutableSet.copyOf(selection);
		final ImmutableSet.Builder<Integer> builder = ImmutableSet.builder();
		int i = 0;
		for (final Object item : collection)
		{
			if (selectionSet.contains(item))
			{
				builder.add(i);
			}
			i++;
		}
		return builder.build();
	}
	
	/**
	 * Caches the OS check. Volatile so a value written by one thread is seen by others; if two
	 * threads both compute it first, they store the same result.
	 */
	private static volatile Boolean isMac = null;

	protected static boolean isMac()
	{
		if (isMac == null)
		{
			// Any os.name that starts with "mac", in any letter case, counts as macOS.
			isMac = System.getProperty("os.name").toLowerCase().startsWith("mac");
		}
		return isMac;
	}
}
