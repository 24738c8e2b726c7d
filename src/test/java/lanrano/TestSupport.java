package lanrano;

import static org.junit.Assert.fail;

import lanrano.main.Configuration;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the stand-in node from stubs/, gives each test a home directory of its own and finds the
 * windows the program opens.
 */
public class TestSupport {

	private static Process node;
	private static int port;

	/** Starts stubs/FcpNodeStub.java on a free port with a short pause on a miss, once per test JVM. */
	public static synchronized int nodePort() throws IOException {
		if (node == null) {
			node = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FcpNodeStub.java", "0", "100")
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			String line = new BufferedReader(new InputStreamReader(node.getInputStream())).readLine();
			port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
			Runtime.getRuntime().addShutdownHook(new Thread(node::destroy));
		}
		return port;
	}

	/** A fresh home directory as user.home, and the configuration loaded there, pointed at the node. */
	public static Configuration newHome(String networkName) throws IOException {
		File home = Files.createTempDirectory("lanrano").toFile();
		System.setProperty("user.home", home.getPath());
		Configuration configuration = new Configuration();
		configuration.load();
		configuration.setNodePort(nodePort());
		configuration.setNetworkName(networkName);
		return configuration;
	}

	public static void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	public static void later(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	public static void onEdt(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	/** Waits for a showing window of the type, for example a modal dialog opened with later(). */
	public static <T extends Window> T window(Class<T> type) throws InterruptedException {
		Window[] found = new Window[1];
		waitFor(type.getSimpleName(), 10000, () -> {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && type.isInstance(window)) {
					found[0] = window;
					return true;
				}
			}
			return false;
		});
		return type.cast(found[0]);
	}

	/** Waits for a showing component of the type inside a showing dialog. */
	public static <T extends Component> T inDialog(Class<T> type) throws InterruptedException {
		Object[] found = new Object[1];
		waitFor(type.getSimpleName(), 10000, () -> {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog && (found[0] = find((Container) window, type)) != null) {
					return true;
				}
			}
			return false;
		});
		return type.cast(found[0]);
	}

	public static <T extends Component> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Reads and closes the message box that is showing. */
	public static String dismissMessage() throws Exception {
		JOptionPane pane = inDialog(JOptionPane.class);
		String message = String.valueOf(pane.getMessage());
		onEdt(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		return message;
	}

	/** Chooses the file in the file chooser that is showing. */
	public static void choose(File file) throws Exception {
		JFileChooser chooser = inDialog(JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	public static Object field(Object object, String name) {
		try {
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
