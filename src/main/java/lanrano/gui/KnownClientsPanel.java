/*
 * Shows a sortable table of known clients above a summary line of client, file and byte totals.
 * The table model and this panel each register as listeners on the client and file list services
 * passed to the setters, so both refresh on any change. The setters may be called in either order,
 * and the summary reads all zeros until both services are set. Sorting is done by a TableSorter
 * wrapped around the model.
 */
package lanrano.gui;

import lanrano.application.Client;
import lanrano.application.ClientListener;
import lanrano.application.ClientService;
import lanrano.application.FilelistListener;
import lanrano.application.FilelistService;
import lanrano.application.SharedFile;
import lanrano.util.NumberFormatter;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class KnownClientsPanel extends JPanel implements ClientListener, FilelistListener {
    private JFrame mainFrame;
    private JTable knownClientsTable;
    private TableSorter knownClientsSorter;
    private JLabel summaryLabel;

    private KnownClientsTableModel knownClientsTableModel;

    private ClientService clientService;
    private FilelistService filelistService;

    public KnownClientsPanel(JFrame mainFrame) {
        super(new BorderLayout(5, 5));

        initializeComponents();
        initializeLayout();
    }

    private void initializeComponents() {
        this.knownClientsTableModel = new KnownClientsTableModel();
        this.knownClientsSorter = new TableSorter(knownClientsTableModel);
        this.knownClientsTable = new JTable(knownClientsSorter);
        // Giving the sorter the table header lets header clicks change the sort order; the table
        // shows the sorter's view, not the model directly.
        knownClientsSorter.setTableHeader(knownClientsTable.getTableHeader());
        summaryLabel = new JLabel();
        summaryLabel.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(1, 1, 1, 1)));
    }

    private void initializeLayout() {
        setBorder(new EmptyBorder(5, 5, 5, 5));

        add(new JScrollPane(knownClientsTable), BorderLayout.CENTER);
        add(summaryLabel, BorderLayout.PAGE_END);
    }

    public void setClientService(ClientService clientService) {
        // Detaches from the previous service before attaching the new one, so a replaced service
        // no longer notifies this panel; passing null only detaches.
        if (this.clientService != null)
            this.clientService.removeClientListener(this);
        this.clientService = clientService;
        if (this.clientService != null)
            this.clientService.addClientListener(this);

        knownClientsTableModel.setClientService(clientService);

        updateSummaryLabel();
    }

    /**
     * Same detach-then-attach handover as setClientService, also forwarded to the table model so
     * both use the same service.
     */
    public void setFilelistService(FilelistService filelistService) {
        if (this.filelistService != null)
            this.filelistService.removeFilelistListener(this);
        this.filelistService = filelistService;
        if (this.filelistService != null)
            this.filelistService.addFilelistListener(this);

        knownClientsTableModel.setFilelistService(filelistService);

        updateSummaryLabel();
    }

    /**
     * Client and file list events arrive on different service threads; one at a time, so the last
     * text set is computed from the latest lists.
     */
    private synchronized void updateSummaryLabel() {
        if (clientService == null || filelistService == null) {
            summaryLabel.setText("Number of Clients: 0, Number of Files: 0, Number of Bytes: 0 Bytes (0.0 Bytes)");
            return;
        }

        Client[] clients = clientService.getClients();
        int totalFiles = 0;
        long totalBytes = 0;

        // Totals come from each current client's file list; a client without a list counts as zero
        // files. For example, one client with 3 files totalling 100 bytes and one with no list
        // give 2 clients, 3 files, 100 bytes.
        for (Client client : clients) {
            SharedFile[] filelist = filelistService.getClientFilelist(client);
            if (filelist != null) {
                totalFiles += filelist.length;
                for (SharedFile file : filelist) {
                    totalBytes += file.getLength();
                }
            }
        }

        // The exact byte count is followed by NumberFormatter's rendering of the same total.
        summaryLabel.setText("Number of Clients: " + clients.length + ", Number of Files: " + totalFiles
                + ", Number of Bytes: " + totalBytes +  " Bytes (" + NumberFormatter.format(totalBytes) + ")");
    }

    /* ClientListener and FilelistListener methods */

    public void clientAdded(Client client) {
        // Every client or file list event recomputes all totals from scratch instead of adjusting
        // them by the event's arguments.
        updateSummaryLabel();
    }

    public void clientUpdated(Client client) {
        updateSummaryLabel();
    }

    public void clientRemoved(Client client) {
        updateSummaryLabel();
    }

    public void filelistAdded(Client client, SharedFile[] filelist) {
        updateSummaryLabel();
    }

    public void filelistUpdated(Client client, SharedFile[] filelist) {
        updateSummaryLabel();
    }

    public void filelistRemoved(Client client) {
        updateSummaryLabel();
    }
}
