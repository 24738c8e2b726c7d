/*
 * Shows the running services and their threads in a JTree with the root hidden. setServices builds
 * a new ServicesTreeModel and tree from the given array. Before that, the panel shows the
 * null-services model, which has no children.
 */
package lanrano.gui;

import lanrano.application.AbstractService;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;

public class ServicesPanel extends JPanel {
	private JFrame parent;
	private AbstractService[] services;
	private ServicesTreeModel servicesTreeModel;
	private JTree servicesTree;
	
	public ServicesPanel(JFrame parent) {
		super(new BorderLayout(5, 5));
		this.parent = parent;
		initializeActions();
		initializeComponents();
		initializeLayout();
	}
	
	/**
	 * The whole tree is rebuilt, not updated. revalidate and repaint are needed because the
	 * children of a displayed container change.
	 */
	public void setServices(AbstractService[] services) {
		this.services = services;
		initializeComponents();
		initializeLayout();
		revalidate();
		repaint();
	}
	
	private void initializeActions() {
		
	}
	
	private void initializeComponents() {
		servicesTreeModel = new ServicesTreeModel(services);
		servicesTree = new JTree(servicesTreeModel);
		servicesTree.setRootVisible(false);
		servicesTree.setShowsRootHandles(true);
	}
	
	private void initializeLayout() {
		// removeAll makes repeated calls replace the old scroll pane instead of adding a second
		// one.
		removeAll();
		setBorder(new EmptyBorder(5, 5, 5, 5));
		add(new JScrollPane(servicesTree), BorderLayout.CENTER);
	}
}
