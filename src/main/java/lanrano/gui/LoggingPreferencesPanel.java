/*
 * Builds a Swing editor for a LoggingPreferences object. The top row chooses where the log goes:
 * standard output, standard error or a file path. Below it, a list of services swaps in a
 * per-service panel that groups events and gives each event a GUI checkbox and a File checkbox.
 * The panel listens to its own radio buttons, checkboxes, list and text field, and writes each
 * change straight into the preferences object it was given, with no separate apply step. Apart
 * from the actions, nothing is built until setLoggingPreferences is called, and each call discards
 * the old widgets and rebuilds them from the given preferences.
 */
package lanrano.gui;

import lanrano.main.LoggingOptions;
import lanrano.main.LoggingPreferences;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * One instance is the listener for all of its own controls. actionPerformed tells them apart by
 * type and identity, and each checkbox carries its service, event and channel as client
 * properties.
 */
public class LoggingPreferencesPanel extends JPanel implements ActionListener, ListSelectionListener, FocusListener {
    /**
     * Owner window for the file chooser dialog.
     */
    private JFrame parent;
    private LoggingPreferences loggingPreferences;
    private JTextField logfileTextField;
    private ButtonGroup logfileButtonGroup;
    private JRadioButton logfileStdoutRadioButton;
    private JRadioButton logfileStderrRadioButton;
    private JRadioButton logfileFileRadioButton;
    private JList serviceList;
    /**
     * Always the DefaultListModel created with serviceList; the layout code casts it so it can add
     * service names.
     */
    private ListModel serviceListModel;
    /**
     * Right-hand container that holds at most the one service panel that is currently selected.
     */
    protected JPanel listPanel;
    /**
     * Maps a service name to its prebuilt options panel. It is filled during layout and read on
     * list selection, so a repeated service name would replace the earlier panel while the list
     * showed the name twice.
     */
    private Map<String,JPanel> servicePanels;
    private Action logfileBrowseAction;
    private Action logfileStdoutAction;
    private Action logfileStderrAction;
    private Action logfileFileAction;

    /**
     * The panel stays empty until setLoggingPreferences supplies data. Only the actions are made
     * here, because they do not depend on the preferences.
     */
    public LoggingPreferencesPanel(JFrame parent) {
        super(new BorderLayout(5, 5));
        this.parent = parent;
        initializeActions();
    }

    /**
     * Components are built before the layout because the layout adds them and fills servicePanels,
     * which initializeComponents creates empty.
     */
    public void setLoggingPreferences(LoggingPreferences prefs) {
        loggingPreferences = prefs;
        removeAll();
        initializeComponents();
        initializeLayout();
    }

    /**
     * The stdout, stderr and file actions only supply button labels and have empty handlers. The
     * radio buttons do their real work in actionPerformed through the panel's own listener.
     */
    private void initializeActions() {
        logfileBrowseAction = new AbstractAction("Browse") {
            public void actionPerformed(ActionEvent e) {
                LoggingPreferencesPanel.this.actionLogfileBrowse();
            }
        };
        logfileStdoutAction = new AbstractAction("Use Standard Output") {
            public void actionPerformed(ActionEvent e) {
            }
        };
        logfileStderrAction = new AbstractAction("Use Standard Error") {
            public void actionPerformed(ActionEvent e) {
            }
        };
        logfileFileAction = new AbstractAction("Use File: ") {
            public void actionPerformed(ActionEvent e) {
            }
        };
    }

    private void initializeComponents() {
        // The field starts with the stored logfile even when that is stdout or stderr; the radio
        // click below then disables it.
        logfileTextField = new JTextField(loggingPreferences.getLogfile());
        logfileTextField.addFocusListener(this);
        logfileButtonGroup = new ButtonGroup();
        logfileStdoutRadioButton = new JRadioButton(logfileStdoutAction);
        logfileStdoutRadioButton.addActionListener(this);
        logfileStderrRadioButton = new JRadioButton(logfileStderrAction);
        logfileStderrRadioButton.addActionListener(this);
        logfileFileRadioButton = new JRadioButton(logfileFileAction);
        logfileFileRadioButton.addActionListener(this);
        logfileButtonGroup.add(logfileStdoutRadioButton);
        logfileButtonGroup.add(logfileStderrRadioButton);
        logfileButtonGroup.add(logfileFileRadioButton);
        // doClick fires actionPerformed, which enables or disables the path field and Browse and
        // writes the logfile back. Any value other than exactly stdout or stderr selects the file
        // option, which stores the trimmed field text, so " log.txt " becomes "log.txt".
        if ("stdout".equals(loggingPreferences.getLogfile())) {
            logfileStdoutRadioButton.doClick();
        } else if ("stderr".equals(loggingPreferences.getLogfile())) {
            logfileStderrRadioButton.doClick();
        } else {
            logfileFileRadioButton.doClick();
        }
        // listPanel starts empty and only valueChanged fills it, so no service options show until
        // a name is selected.
        serviceListModel = new DefaultListModel();
        serviceList = new JList(serviceListModel);
        serviceList.addListSelectionListener(this);
        servicePanels = new HashMap();
    }

    private void initializeLayout() {
        setBorder(new EmptyBorder(5, 5, 5, 5));
        JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
        Box mainOptionsBox = Box.createHorizontalBox();
        mainOptionsBox.setBorder(new CompoundBorder(new TitledBorder("Main Options"), new EmptyBorder(5, 5, 5, 5)));
        mainPanel.add(mainOptionsBox, BorderLayout.PAGE_START);
        mainOptionsBox.add(new JLabel("Logfile:"));
        mainOptionsBox.add(Box.createHorizontalStrut(5));
        mainOptionsBox.add(logfileStdoutRadioButton);
        mainOptionsBox.add(Box.createHorizontalStrut(5));
        mainOptionsBox.add(logfileStderrRadioButton);
        mainOptionsBox.add(Box.createHorizontalStrut(5));
        mainOptionsBox.add(logfileFileRadioButton);
        mainOptionsBox.add(Box.createHorizontalStrut(5));
        mainOptionsBox.add(logfileTextField);
        mainOptionsBox.add(Box.createHorizontalStrut(5));
        mainOptionsBox.add(new JButton(logfileBrowseAction));
        // Service names go on the left, and the centre holds a scroll pane around listPanel, whose
        // content valueChanged swaps.
        mainPanel.add(new JScrollPane(serviceList), BorderLayout.LINE_START);
        listPanel = new JPanel(new BorderLayout());
        mainPanel.add(new JScrollPane(listPanel), BorderLayout.CENTER);
        // Every service gets its panel up front, kept in servicePanels; only the selected one is
        // attached to listPanel.
        for (String serviceName: loggingPreferences.getServiceNames()) {
            JPanel servicePanel = new JPanel(new BorderLayout(5, 5));
            servicePanel.setBorder(new EmptyBorder(5, 5, 5, 5));
            Box serviceBox = Box.createVerticalBox();
            // The box sits at PAGE_START so the groups keep their natural height instead of
            // stretching to fill the panel.
            servicePanel.add(serviceBox, BorderLayout.PAGE_START);
            servicePanels.put(serviceName, servicePanel);
            ((DefaultListModel) serviceListModel).addElement(serviceName);
            LoggingOptions serviceLoggingOptions = loggingPreferences.getServiceLoggingOptions(serviceName);
            // One titled box per group and one row per event in it, each row holding a GUI
            // checkbox and a File checkbox.
            for (String groupName: serviceLoggingOptions.getGroups()) {
                Box groupBox = Box.createVerticalBox();
                groupBox.setBorder(new CompoundBorder(new TitledBorder(groupName), new EmptyBorder(0, 5, 5, 5)));
                serviceBox.add(groupBox);
                serviceBox.add(Box.createVerticalStrut(5));
                for (String eventName: serviceLoggingOptions.getGroupEventNames(groupName)) {
                    Box eventBox = Box.createHorizontalBox();
                    groupBox.add(eventBox);
                    eventBox.add(new JLabel(eventName));
                    eventBox.add(Box.createHorizontalGlue());
                    JCheckBox checkBox = new JCheckBox("Log to GUI");
                    checkBox.addActionListener(this);
                    // These properties let the shared actionPerformed route a click to the right
                    // service, event and channel; the keys must match the ones read there.
                    checkBox.putClientProperty("Service Name", serviceName);
                    checkBox.putClientProperty("Event Name", eventName);
                    checkBox.putClientProperty("Log Channel", "GUI");
                    // setSelected fires no action event, so loading the initial state does not
                    // write back to the preferences.
                    checkBox.setSelected(loggingPreferences.getGUILogging(serviceName,eventName));
                    JCheckBox checkBox2 = new JCheckBox("Log to File");
                    checkBox2.addActionListener(this);
                    checkBox2.putClientProperty("Service Name", serviceName);
                    checkBox2.putClientProperty("Event Name", eventName);
                    checkBox2.putClientProperty("Log Channel", "File");
                    checkBox2.setSelected(loggingPreferences.getFileLogging(serviceName,eventName));
                    eventBox.add(checkBox);
                    eventBox.add(Box.createHorizontalStrut(5));
                    eventBox.add(checkBox2);
                }
            }
            serviceBox.add(Box.createVerticalGlue());
        }
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * The chosen path only goes into the text field. It reaches the preferences when the field
     * loses focus or the file radio button is clicked. If the chooser has no selected file, the
     * field is left unchanged.
     */
    protected void actionLogfileBrowse() {
        JFileChooser chooser = new JFileChooser();
        chooser.showSaveDialog(parent);
        File file = chooser.getSelectedFile();
        if (file == null) {
            return;
        }
        logfileTextField.setText(file.getAbsolutePath());
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // The checkbox state goes to setGUILogging or setFileLogging on that service's
        // LoggingOptions, chosen by the Log Channel property.
        if (source instanceof JCheckBox) {
            JCheckBox checkBox = (JCheckBox) source;
            String serviceName = (String) checkBox.getClientProperty("Service Name");
            String eventName = (String) checkBox.getClientProperty("Event Name");
            String logChannel = (String) checkBox.getClientProperty("Log Channel");
            LoggingOptions serviceLoggingOptions = loggingPreferences.getServiceLoggingOptions(serviceName);
            if (logChannel.equals("GUI")) {
                serviceLoggingOptions.setGUILogging(eventName,checkBox.isSelected());
            } else if (logChannel.equals("File")) {
                serviceLoggingOptions.setFileLogging(eventName,checkBox.isSelected());
            }
        } else if (source instanceof JRadioButton) {
            JRadioButton radioButton = (JRadioButton) source;
            // Only the file option enables the path field and Browse.
            logfileBrowseAction.setEnabled(radioButton == logfileFileRadioButton);
            logfileTextField.setEnabled(radioButton == logfileFileRadioButton);
            if (radioButton == logfileStdoutRadioButton) {
                loggingPreferences.setLogfile("stdout");
            } else if (radioButton == logfileStderrRadioButton) {
                loggingPreferences.setLogfile("stderr");
            } else if (radioButton == logfileFileRadioButton) {
                // Choosing the file option stores the field's current trimmed text, which may be
                // empty.
                loggingPreferences.setLogfile(logfileTextField.getText().trim());
            }
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // An index of -1 means the selection was cleared, and then the panel last shown stays.
        int index = serviceList.getSelectedIndex();
        if (index != -1) {
            String serviceName = (String) serviceListModel.getElementAt(index);
            final JPanel servicePanel = servicePanels.get(serviceName);
            // The swap runs on a later event-dispatch turn, and revalidate lays listPanel out
            // again around its new child.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    listPanel.removeAll();
                    listPanel.add(servicePanel, BorderLayout.CENTER);
                    listPanel.revalidate();
                }
            });
        }
    }

    public void focusGained(FocusEvent e) {
    }

    /**
     * A typed path reaches the preferences only here, when the field loses focus, trimmed the same
     * way as on a radio click.
     */
    public void focusLost(FocusEvent e) {
        if (e.getSource() == logfileTextField) {
            loggingPreferences.setLogfile(logfileTextField.getText().trim());
        }
    }
}
