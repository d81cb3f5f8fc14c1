/*
 * Stand-in for the Swing library's GenericFilteringListPanel, which no package registry serves:
 * only the members this project calls, written from its callers.
 */
package crucible.core.swing.jcomponents.filteringJList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;

/**
 * A labelled list of elements with an include box (only elements whose text contains it are
 * shown), an exclude box (elements whose text contains it are hidden) and select-all / select-none
 * buttons for the shown elements. Selected elements that a filter hides stay selected.
 */
public class GenericFilteringListPanel<T> extends JPanel {
	private static final long serialVersionUID = 1L;

	private final List<T> elements;
	private final Set<T> hiddenSelection = new HashSet<>();
	private final DefaultListModel<T> model = new DefaultListModel<>();
	private final JList<T> list = new JList<>(model);
	private final JTextField includeBox = new JTextField(8);
	private final JTextField excludeBox = new JTextField(8);
	private final JButton selectAll = new JButton("Select all");
	private final JButton selectNone = new JButton("Select none");
	/** True while the list is rebuilt, so its selection events do not reach the listeners. */
	private boolean updating = false;

	public GenericFilteringListPanel(List<T> items, String label, ActionListener listener) {
		this(items, label, listener, true, true, true);
	}

	/**
	 * @param listener told when Enter is pressed in a filter box; may be null
	 */
	public GenericFilteringListPanel(List<T> items, String label, ActionListener listener,
			boolean showIncludeBox, boolean showExcludeBox, boolean showSelectButtons) {
		super(new BorderLayout());
		this.elements = new ArrayList<>(items);
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEADING));
		top.add(new JLabel(label));
		if (showIncludeBox) {
			top.add(new JLabel("Include"));
			top.add(includeBox);
		}
		if (showExcludeBox) {
			top.add(new JLabel("Exclude"));
			top.add(excludeBox);
		}
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
		if (showSelectButtons) {
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
			buttons.add(selectAll);
			buttons.add(selectNone);
			add(buttons, BorderLayout.SOUTH);
		}
		DocumentListener filterListener = new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				refill(getSelectedElements());
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				refill(getSelectedElements());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				refill(getSelectedElements());
			}
		};
		includeBox.getDocument().addDocumentListener(filterListener);
		excludeBox.getDocument().addDocumentListener(filterListener);
		if (listener != null) {
			includeBox.addActionListener(listener);
			excludeBox.addActionListener(listener);
		}
		selectAll.addActionListener(e -> list.setSelectionInterval(0, model.getSize() - 1));
		selectNone.addActionListener(e -> list.clearSelection());
		refill(new HashSet<>());
	}

	/**
	 * Replaces the selection; elements that are not in the list are ignored.
	 */
	public void selectElements(Set<? extends T> selection) {
		refill(selection);
	}

	/**
	 * The selected elements in list order, those hidden by a filter included.
	 */
	public List<T> getSelectedElements() {
		List<T> shownSelection = list.getSelectedValuesList();
		List<T> result = new ArrayList<>();
		for (T element : elements) {
			if (model.contains(element) ? shownSelection.contains(element) : hiddenSelection.contains(element)) {
				result.add(element);
			}
		}
		return result;
	}

	public void addElements(Collection<? extends T> items) {
		List<T> selection = getSelectedElements();
		elements.addAll(items);
		refill(selection);
	}

	public void removeElements(Collection<?> items) {
		List<T> selection = getSelectedElements();
		elements.removeAll(items);
		refill(selection);
	}

	public void removeAllElements() {
		elements.clear();
		refill(new HashSet<>());
	}

	/**
	 * Every element, those hidden by a filter included.
	 */
	public List<T> getAllElements() {
		return new ArrayList<>(elements);
	}

	/**
	 * The listener hears selection changes made by the user, in the list or with the buttons.
	 */
	public void addListSelectionListener(ListSelectionListener listener) {
		list.addListSelectionListener(e -> {
			if (!updating) {
				listener.valueChanged(e);
			}
		});
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		list.setEnabled(enabled);
		includeBox.setEnabled(enabled);
		excludeBox.setEnabled(enabled);
		selectAll.setEnabled(enabled);
		selectNone.setEnabled(enabled);
	}

	/**
	 * Fills the list with the elements that pass both filters and selects those in selection.
	 */
	private void refill(Collection<?> selection) {
		String include = includeBox.getText().toLowerCase();
		String exclude = excludeBox.getText().toLowerCase();
		updating = true;
		try {
			model.clear();
			hiddenSelection.clear();
			List<Integer> indices = new ArrayList<>();
			for (T element : elements) {
				String text = String.valueOf(element).toLowerCase();
				boolean shown = text.contains(include) && (exclude.isEmpty() || !text.contains(exclude));
				if (shown) {
					if (selection.contains(element)) {
						indices.add(model.getSize());
					}
					model.addElement(element);
				} else if (selection.contains(element)) {
					hiddenSelection.add(element);
				}
			}
			list.setSelectedIndices(indices.stream().mapToInt(Integer::intValue).toArray());
		} finally {
			updating = false;
		}
	}
}
