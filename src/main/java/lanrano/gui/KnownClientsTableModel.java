/*
 * Table model with one row per client and columns for name, ID, version and file count. The rows
 * come from a snapshot array fetched from the client service. That snapshot is replaced wholesale,
 * followed by a full data-changed event, when either service is set or any client or file list
 * event arrives. File counts are looked up from the file list service each time a cell is read.
 */
package lanrano.gui;

import lanrano.application.Client;
import lanrano.application.ClientListener;
import lanrano.application.ClientService;
import lanrano.application.FilelistListener;
import lanrano.application.FilelistService;
import lanrano.application.SharedFile;

import javax.swing.table.AbstractTableModel;

public class KnownClientsTableModel extends AbstractTableModel implements ClientListener, FilelistListener {
    private static final String[] columnNames = {
        "Username", "Client ID", "Version", "Files"
    };

    private static final Class[] columnClasses = {
        String.class, String.class, String.class, Integer.class
    };

    /**
     * Snapshot of the client service's clients; null when no client service is set, which yields
     * zero rows.
     */
    private Client[] clients;

    private ClientService clientService;
    private FilelistService filelistService;

    public void setClientService(ClientService clientService) {
        // Unregisters from the old service before registering with the new one, then reloads the
        // snapshot so the table reflects the new service at once.
        if (this.clientService != null)
            this.clientService.removeClientListener(this);
        this.clientService = clientService;
        if (this.clientService != null)
            this.clientService.addClientListener(this);

        updateClients();
    }

    public void setFilelistService(FilelistService filelistService) {
        if (this.filelistService != null)
            this.filelistService.removeFilelistListener(this);
        this.filelistService = filelistService;
        if (this.filelistService != null)
            this.filelistService.addFilelistListener(this);

        updateClients();
    }

    private void updateClients() {
        clients = (clientService != null) ? clientService.getClients() : null;
        fireTableDataChanged();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getRowCount() {
        if (clients == null) return 0;
        return (clients.length);
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public Object getValueAt(int row, int col) {
        if (clients == null) return null;
        Client client = clients[row];
        switch (col) {
            // Column -1 is not a displayed column; it returns the row's whole Client object rather
            // than one of its fields.
            case -1:
                return client;
            case 0:
                return client.getName();
            case 1:
                return client.getClientId();
            case 2:
                return client.getVersion();
            case 3:
                // The Files column reports 0 both when no file list service is set and when the
                // client has no list, so a missing list looks the same as an empty one.
                if (filelistService == null) return 0;
                SharedFile[] filelist = filelistService.getClientFilelist(client);
                if (filelist == null) return 0;
                else return filelist.length;
        }
        return null;
    }

    /* ClientListener and FilelistListener methods */

    public void clientAdded(Client client) {
        updateClients();
    }

    public void clientUpdated(Client client) {
        updateClients();
    }

    public void clientRemoved(Client client) {
        updateClients();
    }

    public void filelistAdded(Client client, SharedFile[] filelist) {
        updateClients();
    }

    public void filelistUpdated(Client client, SharedFile[] filelist) {
        updateClients();
    }

    public void filelistRemoved(Client client) {
        updateClients();
    }
}
