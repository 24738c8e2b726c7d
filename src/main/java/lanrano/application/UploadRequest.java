package lanrano.application;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * This class represents a request of a client for a list of keys. For every
 * key it holds the set of requested blocks. It also keeps the id of the
 * requesting client and the time of the request.
 */
public class UploadRequest {
    private String clientId;
    private long timestamp;
    private List<String> keys;
    /**
     * Parallel to keys: the BitSet at index i holds the requested blocks of the key at the same
     * index.
     */
    private List<BitSet> blockLists;

    public UploadRequest(String clientId, long timestamp) {
        this.clientId = clientId;
        this.timestamp = timestamp;
        this.keys = new ArrayList<String>();
        this.blockLists = new ArrayList<BitSet>();
    }

    public String getClientId() {
        return clientId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public synchronized int size() {
        return keys.size();
    }

    public synchronized void addKey(String key, BitSet blockList) {
        this.keys.add(key);
        // Duplicate keys are not checked here; merge checks them before calling this.
        this.blockLists.add(blockList);
    }

    /**
     * Not synchronized. This only refreshes the time of the request.
     */
    public void touch() {
        this.timestamp = System.currentTimeMillis();
    }

    public synchronized String getKey(int i) {
        return keys.get(i);
    }

    public synchronized BitSet getBlockList(int i) {
        return blockLists.get(i);
    }

    public synchronized void remove(String key) {
        int i = keys.indexOf(key);
        if (i != -1) {
            // Both lists are changed together under the lock so that their indices stay aligned.
            keys.remove(i);
            blockLists.remove(i);
        }
    }

    /**
     * Synchronized on this request, so its keys cannot change during the merge.
     */
    public synchronized void merge(UploadRequest request) {
        int size = request.size();

        for (int i = 0; i < size; i++) {
            String key = request.getKey(i);
            int index = keys.indexOf(key);
            if (index == -1) {
                // A copy, so later merges into this request leave the source's set alone.
                addKey(key, (BitSet) request.getBlockList(i).clone());
            } else {
                // The BitSet held here is changed in place.
                blockLists.get(index).or(request.getBlockList(i));
            }
        }
    }
}
