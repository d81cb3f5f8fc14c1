/*
 * Stand-in for the Swing library's GBC, which no package registry serves: only the members this
 * project calls, written from its callers.
 */
package crucible.core.swing.layout;

import java.awt.GridBagConstraints;

/**
 * Fluent GridBagConstraints: every setter changes this object and returns it, so copy() is needed
 * for a variation that must not change the original.
 */
public class GBC extends GridBagConstraints {
	private static final long serialVersionUID = 1L;

	public enum Orientation {VERTICAL, HORIZONTAL}

	private Orientation orientation = Orientation.VERTICAL;

	/**
	 * The top-left cell, with GridBagConstraints' other defaults.
	 */
	public static GBC create() {
		return new GBC().x(0).y(0);
	}

	protected GBC() {
	}

	public GBC x(int gridx) {
		this.gridx = gridx;
		return this;
	}

	public GBC y(int gridy) {
		this.gridy = gridy;
		return this;
	}

	public GBC wx(double weightx) {
		this.weightx = weightx;
		return this;
	}

	public GBC wy(double weighty) {
		this.weighty = weighty;
		return this;
	}

	public GBC fill(int fill) {
		this.fill = fill;
		return this;
	}

	public GBC anchor(int anchor) {
		this.anchor = anchor;
		return this;
	}

	public GBC dy(int gridheight) {
		this.gridheight = gridheight;
		return this;
	}

	public GBC copy() {
		return (GBC) clone();
	}

	public GBC right() {
		return x(gridx + 1);
	}

	public GBC down() {
		return y(gridy + 1);
	}

	/**
	 * The top cell of the next column.
	 */
	public GBC nextCol() {
		return x(gridx + 1).y(0);
	}

	public GBC setOrientation(Orientation orientation) {
		this.orientation = orientation;
		return this;
	}

	/**
	 * One cell further along the orientation: down when vertical, right when horizontal.
	 */
	public GBC next() {
		return orientation == Orientation.VERTICAL ? down() : right();
	}
}
