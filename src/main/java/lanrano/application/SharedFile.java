package lanrano.application;

/**
 * A <code>SharedFile</code> instance describes one file managed by the
 * <code>SharedFileService</code> and shared in the Freenet. The SharedFile
 * has a comment and a rating, and keeps track of the directory it is located
 * in, its modification timestamp and the number of requests and uploads.
 */
public class SharedFile extends FreenetFile {

    /**
     * Indexed by the value of rating, so setRating expects a value from 0 to 4 when the rating is
     * shown through this table.
     */
    public static final String[] RATING = { "Not rated", "Corrupt / Fake",
	    "Bad Quality", "Okay", "Excellent", };

    // last modification time of the file's data
    private long timestamp;
    // directory where the file's data is located
    private String directory;
    // comment the user assigned to the file
    private String comment;
    // users rating of the quality of the file
    private int rating;
    // number of request for this unique key
    private int requests;
    // number of at least partial upload of the file in response to a request
    private int uploads;

    /**
     * Standard constructor.
     */
    public SharedFile() {
    }

    /**
     * This constructor creates a new <code>SharedFile</code> instance from an
     * instance of <code>FreenetFile</code>.
     */
    public SharedFile(FreenetFile file) {
	// Copies the base FreenetFile state first. The shared-file fields are copied only when the
	// source is itself a SharedFile; otherwise they keep their defaults (zero or null).
	super(file);

	if (file instanceof SharedFile) {
	    SharedFile f = (SharedFile) file;
	    timestamp = f.timestamp;
	    directory = f.directory;
	    comment = f.comment;
	    rating = f.rating;
	    requests = f.requests;
	    uploads = f.uploads;
	}
    }

    public String getDirectory() {
	return directory;
    }

    public void setDirectory(String directory) {
	this.directory = directory;
    }

    public long getTimestamp() {
	return timestamp;
    }

    public void setTimestamp(long timestamp) {
	this.timestamp = timestamp;
    }

    public int getRequests() {
	return requests;
    }

    public void setRequests(int requests) {
	this.requests = requests;
    }

    public int getUploads() {
	return uploads;
    }

    public void setUploads(int uploads) {
	this.uploads = uploads;
    }

    public String getComment() {
        return comment;
    }

    public int getRating() {
	    return rating;
    }

    /**
     * This method sets the comment (a short description of the file).
     * 
     * @param comment
     */
    public void setComment(String comment) {
        // Null is stored as an empty string, so a comment read back is never null and can be
        // written straight into Properties.
        this.comment = (comment != null) ? comment : "";
    }

    /**
     * This method sets the rating.
     * 
     * @param rating
     *            (0=not rates, 1=corrupt/fake, 2=bad quality, 3=okay,
     *            4=excellent)
     */
    public void setRating(int rating) {
	    // No range check is made here; values outside 0 to 4 are stored as given.
	    this.rating = rating;
    }
}
