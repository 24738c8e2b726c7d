/*
 * Shows a "Status" heading above four status lines. Each line is set through its own setter from a
 * name, a status text and an optional color, rendered as an HTML label. The constructor runs
 * initialize, which creates the labels the setters write to; the labels stay empty until first
 * set.
 */
package lanrano.gui;

import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * For displaying the status labels.
 */
public class StatusPanel extends JPanel {

    private JLabel statusLanraNoLabel;
    private JLabel statusAnnouncementLabel;
    private JLabel statusFilelistInsertLabel;
    private JLabel statusUploadRequestInsertLabel;

    public StatusPanel(JFrame parentFrame) {             
        initialize();
    }

    // Setter methods for diverse Labels which indicate the current status
    public void setLanraNoStatus(String status, String color) {
        setLabel(statusLanraNoLabel, "LanraNo", status, color);
    }

    public void setAnnouncementStatus(String status, String color) {
        setLabel(statusAnnouncementLabel, "Announcement", status, color);
    }

    public void setFilelistInsertStatus(String status, String color) {
        setLabel(statusFilelistInsertLabel, "Filelist Insert", status, color);
    }

    public void setUploadRequestInsertStatus(String status, String color) {
        setLabel(statusUploadRequestInsertLabel, "Upload Request Insert", status, color);
    }
    
    /**
     * Example: name "Announcement", status "running", color "green" gives <html>Announcement:
     * <span color="green">running</span></html>.
     */
    private void setLabel(JLabel label, String name, String status, String color) {
        // A null color leaves out the span, and the text keeps the default color. Status and color
        // are inserted as given, so markup in them is interpreted.
        label.setText("<html>" + name + ": " + (color != null ? "<span color=\"" + color + "\">" : "") + status
                + (color != null ? "</span>" : "") + "</html>");
    }

    // Actual definition of Statuspanel: Labels and their content/value
    private void initialize() {
        setLayout(new LineLayout(12));
        // A 12-pixel empty border surrounds the whole panel.
        setBorder(new EmptyBorder(12, 12, 12, 12));
        JPanel panel = new JPanel(new LineLayout(6));
        add(panel);
        panel.add(new JLabel("Status"));
        panel.add(statusLanraNoLabel = createLabel());
        panel.add(statusAnnouncementLabel = createLabel());
        panel.add(statusFilelistInsertLabel = createLabel());
        panel.add(statusUploadRequestInsertLabel = createLabel());
    }

    // Status Label: Font and space (left indent) setting
    private JLabel createLabel() {
        JLabel label = new JLabel();
        // Derives a plain-style variant of the label's current font. The 24-pixel left inset
        // indents each status line under the heading.
        label.setFont(label.getFont().deriveFont(Font.PLAIN));
        label.setBorder(new EmptyBorder(0, 24, 0, 0));
        return label;
    }
}
