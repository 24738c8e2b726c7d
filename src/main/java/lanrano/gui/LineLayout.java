/*
 * Stacks a container's visible components top to bottom in child order. Each is stretched to the
 * container's inner width and given its preferred height, with a fixed vertical gap between
 * neighbours (5 pixels by default). Hidden components take no space and add no gap. The size
 * methods report the widest child and the summed heights plus gaps and insets, using preferred or
 * minimum child sizes respectively.
 */
package lanrano.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class LineLayout implements LayoutManager {
    private int vgap;

    public LineLayout() {
        this(5);
    }

    public LineLayout(int vgap) {
        this.vgap = vgap;
    }

    /**
     * Components are read straight from the parent on each call, so no per-component constraints
     * are tracked.
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        int w = 0, h = 0;
        // no gap before the first visible component
        boolean first = true;
        int i = 0;
        for (int n = parent.getComponentCount(); i < n; i++) {
            Component comp = parent.getComponent(i);
            if (comp.isVisible()) {
                Dimension d = comp.getPreferredSize();
                w = (d.width > w) ? d.width : w;
                // Example with vgap 5 and visible heights 20, 30 and 10: h becomes 20, then 55,
                // then 70.
                h += d.height + (first ? 0 : vgap);
                first = false;
            }
        }
        Insets insets = parent.getInsets();
        return new Dimension(w + insets.left + insets.right,
            h + insets.top + insets.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        int w = 0, h = 0;
        // no gap before the first visible component
        boolean first = true;
        int i = 0;
        for (int n = parent.getComponentCount(); i < n; i++) {
            Component comp = parent.getComponent(i);
            if (comp.isVisible()) {
                Dimension d = comp.getMinimumSize();
                w = (d.width > w) ? d.width : w;
                h += d.height + (first ? 0 : vgap);
                first = false;
            }
        }
        Insets insets = parent.getInsets();
        return new Dimension(w + insets.left + insets.right,
            h + insets.top + insets.bottom);
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int y = insets.top;
        int i = 0;
        for (int n = parent.getComponentCount(); i < n; i++) {
            Component c = parent.getComponent(i);
            if (c.isVisible()) {
                c.setLocation(insets.left, y);
                c.setSize(
                    parent.getSize().width - (insets.left + insets.right),
                    c.getPreferredSize().height);
                // The gap is added after every placed component including the last, which only
                // moves the unused next position below it.
                y += c.getSize().height + vgap;
            }
        }
    }
}
