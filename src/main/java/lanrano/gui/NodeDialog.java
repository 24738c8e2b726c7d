/*
 * A modal dialog for a node's address and port, with a button that tries an FCP ClientHello
 * against whatever is currently typed. The caller fills the fields with setNodeAddress and
 * setNodePort, shows the dialog, then reads getNodeAddress and getNodePort. The stored port
 * changes only when Okay passes port validation, so Cancel or closing the window leaves it as last
 * set.
 */
package lanrano.gui;

import freenet.fcp.FcpClient;
import freenet.fcp.FcpClientHello;
import freenet.fcp.FcpException;
import freenet.fcp.FcpNode;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Configuration dialog for editing Freenet node settings.
 * <p>
 * This dialog provides a form to configure Freenet node connection
 * parameters, including node address and port. It includes
 * validation of the port number.
 * </p>
 */
@SuppressWarnings("serial")
public class NodeDialog extends OkayCancelDialog {
    /**
     * Committed values. The text fields can differ from them until okayAction copies the text
     * over.
     */
    private String nodeAddress;
    private int nodePort;
    private JTextField nodeAddressField;
    private JTextField nodePortField;
    private Action testAction;

    public NodeDialog(JFrame parent) {
        super(parent,"Node Settings");
        nodeAddressField = new JTextField(15);
        nodePortField = new JTextField(5);
        testAction = new AbstractAction("Test Node") {
            public void actionPerformed(ActionEvent e) {
                testNode();
            }
        };
        {
            // In the grid, labels sit in column 0 and fields in column 1, and only the field
            // column takes extra width (weightx 1).
            JPanel panel = new JPanel(new LineLayout(12));
            panel.add(new JLabel("<html><b>Freenet Node Properties</b></html>"));
            {
                JPanel panel2 = new JPanel(new GridBagLayout());
                panel.add(panel2);
                JLabel label = new JLabel("Node Address:");
                label.setFont(label.getFont().deriveFont(Font.PLAIN));
                JLabel label2 = new JLabel("Node Port:");
                label2.setFont(label2.getFont().deriveFont(Font.PLAIN));
                panel2.add(label,new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.LINE_START,GridBagConstraints.NONE,new Insets(0,24,0,0),0,0));
                panel2.add(nodeAddressField,new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.LINE_START,GridBagConstraints.HORIZONTAL,new Insets(0,6,0,0),0,0));
                panel2.add(label2,new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.LINE_START,GridBagConstraints.NONE,new Insets(6,24,0,0),0,0));
                panel2.add(nodePortField,new GridBagConstraints(1,1,1,1,1,0,GridBagConstraints.LINE_START,GridBagConstraints.HORIZONTAL,new Insets(6,6,0,0),0,0));
                panel2.add(new JButton(testAction),new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.LINE_START,GridBagConstraints.NONE,new Insets(6,24,0,0),0,0));
            }
            // This goes through the overridden setContentPane, which places the panel above the
            // Okay and Cancel buttons instead of replacing them, and pack then centres the dialog.
            setContentPane(panel);
            pack();
        }
    }

    public String getNodeAddress() {
        return nodeAddress;
    }

    public void setNodeAddress(String nodeAddress) {
        this.nodeAddress = nodeAddress;
        nodeAddressField.setText(nodeAddress);
    }

    public int getNodePort() {
        return nodePort;
    }

    public void setNodePort(int nodePort) {
        this.nodePort = nodePort;
        nodePortField.setText(String.valueOf(nodePort));
    }

    /**
     * Works on the field text, not the stored values, so an address can be tried before it is
     * saved. On success it shows the node that the hello reports; otherwise it shows the FCP or IO
     * error text.
     */
    public void testNode() {
        String s;
        // Stays ERROR_MESSAGE unless execute returns normally.
        int messageType = JOptionPane.ERROR_MESSAGE;
        if (checkNodePort()) {
            FcpNode node = new FcpNode(nodeAddressField.getText(),Integer.parseInt(nodePortField.getText()));
            FcpClient client = new FcpClient(node);
            FcpClientHello hello = new FcpClientHello();
            s = "";
            try {
                client.execute(hello);
                messageType = JOptionPane.INFORMATION_MESSAGE;
                s = "Node is: " + hello.getNode();
            } catch (FcpException err) {
                s = "FCP Failed: " + err.getMessage();
            } catch (IOException err) {
                s = "Node not found: " + err.getMessage();
            }
        } else {
            JOptionPane.showMessageDialog(this, "Port is invalid!", "Error", JOptionPane.ERROR_MESSAGE);
            // Returning early makes this the only message shown.
            return;
        }
        JOptionPane.showMessageDialog(this,s,"Node Test",messageType); 
    }

    protected void cancelAction() {
        setVisible(false);
    }

    /**
     * Stores the field values and closes. A port that does not parse or lies outside 1 to 65535
     * keeps the dialog open. Here the port text is trimmed.
     */
    protected void okayAction() {
        // The address is stored before the port is checked, so a rejected port still leaves the
        // new address in nodeAddress.
        nodeAddress = nodeAddressField.getText();
        try {
            int port = Integer.parseInt(nodePortField.getText().trim());
            if (port < 1 || port > 65535) {
                throw new NumberFormatException();
            }
            nodePort = port;
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Port is invalid!", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        setVisible(false);
    }

    /**
     * Accepts 1 to 65535 inclusive. The text is not trimmed, so a port with surrounding spaces
     * fails to parse and counts as invalid here.
     */
    private boolean checkNodePort() {
        String s = nodePortField.getText();
        boolean result = false;
        int port = -1;
        try {
            port = Integer.parseInt(s);
            if (port > 0 && port < 65536) {
                result = true;
            } else {
                result = false;
            }
        } catch (NumberFormatException err) {
            result = false;
        }
        return result;
    }
}
