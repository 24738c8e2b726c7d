/*
 * Edits the comment and rating of one shared file, named in the title. setComment and setRating
 * preload both the fields and the stored results, and okayAction copies the fields back. After the
 * dialog is hidden, the getters return the edits after Okay, or the preloaded values after Cancel.
 * The rating is an index into SharedFile.RATING, which fills the combo box in order.
 */
package lanrano.gui;

import lanrano.application.SharedFile;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Dialog to edit SharedFile comment and rating, opened via the popup menu ("Edit Comment").
 */
public class SharedFilePropertiesDialog extends OkayCancelDialog {

    private JTextField commentField;
    private JComboBox  ratingBox;
    /**
     * Results read after the dialog closes; they stay null and 0 until set or until Okay is
     * pressed.
     */
    private String     comment;
    private int        rating;

    public SharedFilePropertiesDialog(JFrame parentFrame, String name) {
        super(parentFrame, "Comment and Rating for " + name);
        initializeComponents();
    }

    // Initialize dialog with fields and labels
    private void initializeComponents() {
        JPanel contentPane = new JPanel(new BorderLayout(5, 5));
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        Box mainBox = Box.createVerticalBox();
        contentPane.add(mainBox, BorderLayout.CENTER);

        // Field for Comment
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        mainBox.add(panel);
        panel.add(new JLabel("Comment:"), BorderLayout.LINE_START);
        commentField = new JTextField(40);
        panel.add(commentField, BorderLayout.CENTER);
        mainBox.add(Box.createVerticalStrut(5));

        // Dropdown Field for rating
        panel = new JPanel(new BorderLayout(5, 5));
        mainBox.add(panel);
        panel.add(new JLabel("Rating:"), BorderLayout.LINE_START);
        // Entry i of the box is RATING[i], so the selected index is the rating number itself.
        ratingBox = new JComboBox(SharedFile.RATING);
        panel.add(ratingBox, BorderLayout.CENTER);
        mainBox.add(Box.createVerticalStrut(5));

        setContentPane(contentPane);
        // Packing after the content pane is set sizes the dialog to the 40-column field.
        pack();
    }

    protected void okayAction() {
        comment = commentField.getText();
        // The index is stored, not the displayed text.
        rating = ratingBox.getSelectedIndex();
        // Only hides the dialog, so it can be shown again with the same fields.
        setVisible(false);
    }

    protected void cancelAction() {
        // The fields are not read, so the results keep the values last set or confirmed.
        setVisible(false);
    }

    // Getter and Setter for Comment
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
        commentField.setText(comment);
    }

    // Getter and Setter for Rating
    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
        // The rating must be -1 or a valid index into RATING; any other value makes JComboBox
        // throw IllegalArgumentException.
        ratingBox.setSelectedIndex(rating);
    }
}
