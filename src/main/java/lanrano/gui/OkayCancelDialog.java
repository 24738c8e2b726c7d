/*
 * Base class for modal dialogs with Okay and/or Cancel buttons along the bottom. Subclasses supply
 * their form through setContentPane, which adds it to the centre of an inner panel so the buttons
 * stay. They override okayAction and cancelAction, which both hide the dialog by default, and
 * closing the window also runs cancelAction.
 */
package lanrano.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public abstract class OkayCancelDialog extends JDialog {
    /**
     * Bit flags, combined with | in the buttons argument; passing 0 shows no buttons.
     */
    public static final int OKAY_BUTTON = 1;
    public static final int CANCEL_BUTTON = 2;

    private JComponent contentPane;
    private Action actionOkay;
    private Action actionCancel;

    public OkayCancelDialog(JFrame parent, String title) {
        this(parent,title,OKAY_BUTTON| CANCEL_BUTTON);
    }

    public OkayCancelDialog(JFrame parent, String title, int buttons) {
        super(parent, title, true);
        actionOkay = new AbstractAction("Okay") {
            public void actionPerformed(ActionEvent e) {
                okayAction();
            }
        };
        actionCancel = new AbstractAction("Cancel") {
            public void actionPerformed(ActionEvent e) {
                cancelAction();
            }
        };
        contentPane = new JPanel(new BorderLayout(12, 12));
        contentPane.setBorder(new EmptyBorder(12, 12, 12, 12));
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 12, 12));
        // The negative insets offset the FlowLayout's 12-pixel outer gaps so the buttons line up
        // with the content's border.
        buttonPanel.setBorder(new EmptyBorder(-12, -12, -12, -12));
        if ((buttons & CANCEL_BUTTON) > 0) {
            JButton buttonCancel;
            buttonPanel.add(buttonCancel = new JButton(actionCancel));
            getRootPane().setDefaultButton(buttonCancel);
        }
        // Okay is added after Cancel, so it sits rightmost in the trailing flow. When both are
        // present it also becomes the default button for Enter, replacing Cancel.
        if ((buttons & OKAY_BUTTON) > 0) {
            JButton buttonOkay;
            buttonPanel.add(buttonOkay = new JButton(actionOkay));
            getRootPane().setDefaultButton(buttonOkay);
        }
        contentPane.add(buttonPanel, BorderLayout.PAGE_END);
        // super is needed because this class's own setContentPane adds into contentPane instead of
        // replacing it.
        super.setContentPane(contentPane);
        addWindowListener(new WindowAdapter() {
            @Override
			public void windowClosing(WindowEvent e) {
                cancelAction();
            }
        });
    }

    @Override
	public void pack() {
        super.pack();
        Dimension size = getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
    }

    @Override
	public void setContentPane(Container component) {
        contentPane.add(component,BorderLayout.CENTER);
    }

    protected void okayAction() {
        setVisible(false);
    }

    protected void cancelAction() {
        setVisible(false);
    }
}
