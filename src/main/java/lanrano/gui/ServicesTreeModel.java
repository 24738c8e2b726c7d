/*
 * Presents services and their threads as a two-level tree under a hidden sentinel root. Children
 * are read live from the services array and from each service's getThreads, so nothing is cached.
 * The model registers itself as a listener on every service and turns service events into
 * TreeModelEvents for its listeners. A started thread becomes an insertion. An updated thread or a
 * stopped service becomes a change. A stopped or aborted thread becomes a removal followed by a
 * structure change of that service's subtree.
 */
package lanrano.gui;

import lanrano.application.AbstractService;
import lanrano.application.Service;
import lanrano.application.ServiceListener;
import lanrano.application.ServiceThread;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ServicesTreeModel implements TreeModel, ServiceListener {

	private List<TreeModelListener> treeModelListeners;
	/**
	 * The root is a plain Object, compared by identity, and ServicesPanel hides it, so services
	 * appear as the top level.
	 */
	private final Object root = new Object();
	private final AbstractService[] services;
	
	public ServicesTreeModel(AbstractService[] services) {
		this.services = services;
		treeModelListeners = new ArrayList<TreeModelListener>();
		// With null services, no listeners are registered and the root reports no children.
		if (services != null) {
			for (AbstractService service : services) {
				service.addServiceListener(this);
			}
		}
	}
	
	public Object getRoot() {
		return root;
	}
	
	public Object getChild(Object parent, int index) {
		if (parent == root) {
			if (services == null) {
				return null;
			}
			else {
				return services[index];
			}
		}
		else if (parent instanceof AbstractService) {
			// The thread array is fetched anew on every call, so it reflects the service's current
			// threads.
			return ((AbstractService)parent).getThreads()[index];
		}
		else {
			return null;
		}
	}
	
	public int getChildCount(Object parent) {
		if (parent == root) {
			if (services == null) {
				return 0;
			}
			else {
				return services.length;
			}
		}
		else if (parent instanceof AbstractService) {
			return ((AbstractService)parent).getThreads().length;
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Only ServiceThread nodes are leaves, so a service with no threads is still shown as
	 * expandable.
	 */
	public boolean isLeaf(Object node) {
		return node instanceof ServiceThread;
	}
	
	/**
	 * newValue is not stored anywhere; listeners are only told that the node at that path changed.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
		fireTreeNodesChanged(path.getParentPath(), 
						 	 new int[] {getIndexOfChild(path.getParentPath().getLastPathComponent(), path.getLastPathComponent())},
						 	 new Object[] {newValue});
	}
	
	/**
	 * Nodes are matched with ==, not equals, so the exact instances from services or getThreads
	 * must be passed.
	 */
	public int getIndexOfChild(Object parent, Object child) {
		if (parent == null || child == null) {
			return -1;
		}
		else if (parent == root) {
			for (int i=0,iLen=services.length;i<iLen;i++) {
				if (child == services[i]) {
					return i;
				}
			}
			return -1;
		}
		else if (parent instanceof AbstractService) {
			ServiceThread[] threads = ((AbstractService)parent).getThreads();
			for (int i=0,iLen=threads.length;i<iLen;i++) {
				if (child == threads[i]) {
					return i;
				}
			}
			return -1;
		}
		else {
			return -1;
		}
	}
	
	public void addTreeModelListener(TreeModelListener listener) {
		treeModelListeners.add(listener);
	}

	public void removeTreeModelListener(TreeModelListener listener) {
		treeModelListeners.remove(listener);
	}

	protected void fireTreeNodesChanged(TreePath parentPath, int[] indices, Object[] changedNodes) {
		TreeModelEvent event = new TreeModelEvent(this, parentPath, indices, changedNodes);
		for (TreeModelListener treeModelListener : treeModelListeners) {
			treeModelListener.treeNodesChanged(event);
		}
	}
	
	protected void fireTreeNodesInserted(TreePath parentPath, int[] indices, Object[] changedNodes) {
		TreeModelEvent event = new TreeModelEvent(this, parentPath, indices, changedNodes);
		for (TreeModelListener treeModelListener : treeModelListeners) {
			treeModelListener.treeNodesInserted(event);
		}
	}
	
	/**
	 * A removal event carries only indices, with no node objects.
	 */
	protected void fireTreeNodesRemoved(TreePath parentPath, int[] indices) {
		TreeModelEvent event = new TreeModelEvent(this, parentPath, indices, null);
		for (TreeModelListener treeModelListener : treeModelListeners) {
			treeModelListener.treeNodesRemoved(event);
		}
	}
	
	protected void fireTreeStructureChanged(TreePath parentPath) {
		TreeModelEvent event = new TreeModelEvent(this, parentPath, null, null);
		for (TreeModelListener treeModelListener : treeModelListeners) {
			treeModelListener.treeStructureChanged(event);
		}
	}
	
	/**
	 * Started and aborted services produce no tree event.
	 */
	public void serviceStarted(Service service) {
		
	}
	
	public void serviceAborted(Service service, Throwable error) {
		
	}
	
	/**
	 * A stopped service stays in the tree and is only reported as changed at its index under the
	 * root.
	 */
	public void serviceStopped(Service service) {
		TreePath parentPath = new TreePath(new Object[] {root});
		int index = getIndexOfChild(root, service);
		fireTreeNodesChanged(parentPath, new int[] {index}, new Object[] {service});
	}
	
	public void serviceThreadStarted(Service service, Thread thread) {
		TreePath parentPath = new TreePath(new Object[] {root, service});
		// The new thread is reported at the index equal to the thread count that getThreads
		// returns at this moment.
		int index = getChildCount(service);
		fireTreeNodesInserted(parentPath, new int[] {index}, new Object[] {thread});
	}
	
	public void serviceThreadUpdated(Service service, Thread thread) {
		TreePath parentPath = new TreePath(new Object[] {root, service});
		int index = getIndexOfChild(service, thread);
		fireTreeNodesChanged(parentPath, new int[] {index}, new Object[] {thread});
	}
	
	public void serviceThreadAborted(Service service, Thread thread, Throwable error) {
		TreePath parentPath = new TreePath(new Object[] {root, service});
		int index = getIndexOfChild(service, thread);
		fireTreeNodesRemoved(parentPath, new int[] {index});
		// After the removal, a structure change on the service's path makes listeners reload its
		// children from getThreads.
		fireTreeStructureChanged(parentPath);
	}
	
	public void serviceThreadStopped(Service service, Thread thread) {
		TreePath parentPath = new TreePath(new Object[] {root, service});
		int index = getIndexOfChild(service, thread);
		fireTreeNodesRemoved(parentPath, new int[] {index});
		fireTreeStructureChanged(parentPath);
	}
	
}
