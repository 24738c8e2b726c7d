/*
 * Holds the program's settings in one Properties map, which load reads from ~/.lanraNo/config and
 * save writes back to the same file. Typed getters and setters turn the map's string values into
 * ints, strings and SharedDirectory entries, and numeric getters use a fixed default when their
 * key is absent. Logging preferences are built lazily from flat Logging.* keys, or from a built-in
 * default set when no service is listed, and are cached. saveLoggingPreferences flattens them back
 * into those keys just before each save. Because save flattens the cached preferences, they must
 * exist before save runs; load sees to this by calling getLoggingPreferences before it saves.
 */
package lanrano.main;

import lanrano.application.SharedDirectory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class Configuration {

	/**
	 * Every setting lives here as a string key. load clears and refills it only when the config
	 * file exists, so setters called earlier survive a load that finds no file.
	 */
	private Properties configItems = new Properties();

	/**
	 * Cached result of getLoggingPreferences, null until first built or set. Once built it is
	 * never rebuilt from configItems, so a second load keeps the preferences built the first time
	 * and writes them over the re-read Logging.* keys.
	 */
	private LoggingPreferences loggingPreferences;

	/**
	 * Builds the preferences from keys shaped as Logging.Services (service list),
	 * Logging.Service.<svc> (event list), Logging.Event.<svc>.<event> (bit flags),
	 * Logging.Groups.<svc> and Logging.Group.<svc>.<group>.EventNames. These are the same keys
	 * saveLoggingPreferences writes, so the two methods must change together.
	 */
	public LoggingPreferences getLoggingPreferences() {

		if(loggingPreferences != null) {
			return loggingPreferences;
		}

		loggingPreferences = new LoggingPreferences();

		// A missing Logging.Logfile key gives "stdout".
		loggingPreferences.setLogfile(configItems.getProperty("Logging.Logfile", "stdout"));

		// Null when the key is absent, which skips the parsing below and leads straight to the
		// default set.
		String serviceNames = configItems.getProperty("Logging.Services");

		if(serviceNames != null) {
			// StringTokenizer splits on commas, drops empty tokens and keeps surrounding spaces,
			// so "A, B" yields "A" and " B". Service, group and event names must therefore contain
			// no commas.
			StringTokenizer st = new StringTokenizer(serviceNames, ",");
			while(st.hasMoreTokens()) {
				String serviceName = st.nextToken();

				// The event names listed for the service decide which Logging.Event.* keys are
				// read; events stored under other keys are ignored.
				String serviceEventNames = configItems.getProperty("Logging.Service."+serviceName);
				StringTokenizer st2 = new StringTokenizer(serviceEventNames, ",");

				LoggingOptions serviceLoggingOptions = new LoggingOptions(serviceName);
				while(st2.hasMoreElements()) {
					String serviceEventName = st2.nextToken();
					String key = "Logging.Event."+serviceName+"."+serviceEventName;
					// Bit 1 is the first flag and bit 2 the second, matching the encoding in
					// saveLoggingPreferences. For example 3 sets both, 2 sets only the second, and
					// 0 sets neither.
					int logging = Integer.parseInt(configItems.getProperty(key));
					serviceLoggingOptions.setLogging(serviceEventName,(logging&1)==1,(logging&2)==2);
				}
				loggingPreferences.addServiceLoggingOptions(serviceLoggingOptions);

				// Groups are read after the service's event flags are set, and each group only
				// names events. The flags themselves come solely from the Logging.Event.* keys.
				String groupNames = configItems.getProperty("Logging.Groups."+serviceName);
				st2 = new StringTokenizer(groupNames, ",");
				while(st2.hasMoreTokens()) {
					String groupName = st2.nextToken();
					String groupEventNames = configItems.getProperty("Logging.Group."+serviceName+"."+groupName+".EventNames");
					// Collects the group's event names in file order and turns them into the array
					// addLoggingGroup takes.
					List<String> tmp = new ArrayList<String>();
					StringTokenizer st3 = new StringTokenizer(groupEventNames, ",");
					while(st3.hasMoreTokens()) {
						tmp.add(st3.nextToken());
					}
					serviceLoggingOptions.addLoggingGroup(groupName, tmp.toArray(new String[tmp.size()]));
				}

			}
		}

		// Reached when Logging.Services is missing, empty or only commas, because no service was
		// added above. In that case the built-in set below replaces it.
		if(loggingPreferences.getServiceNames().length == 0) {

			// Forces stdout even if Logging.Logfile named a file, since the defaults ignore
			// anything read so far.
			loggingPreferences.setLogfile("stdout");

			/* default logging options */

			/* lanraNo */
			LoggingOptions mlo = new LoggingOptions("lanraNo");
			// Each default service gets the same two groups first, "Main Service Events" and
			// "Service Thread Events", then groups of its own. Each event's flags are set after
			// its group is added.
			mlo.addLoggingGroup("Main Service Events", new String[] {
					"Service Started",
					"Service Aborted",
					"Service Stopped"
			});
			// true,true is stored by save as 3.
			mlo.setLogging("Service Started",true,true);
			mlo.setLogging("Service Aborted",true,true);
			mlo.setLogging("Service Stopped",true,true);
			mlo.addLoggingGroup("Service Thread Events", new String[] {
					"Thread Started",
					"Thread Updated",
					"Thread Aborted",
					"Thread Stopped"
			});
			mlo.setLogging("Thread Started",true,true);
			mlo.setLogging("Thread Updated",true,true);
			mlo.setLogging("Thread Aborted",true,true);
			mlo.setLogging("Thread Stopped",true,true);
			loggingPreferences.addServiceLoggingOptions(mlo);

			/* Announcement Service */
			LoggingOptions als = new LoggingOptions("Announcement Service");
			// Same two shared groups as above, followed by this service's insert events.
			als.addLoggingGroup("Main Service Events", new String[] {
					"Service Started",
					"Service Aborted",
					"Service Stopped"
			});
			als.setLogging("Service Started",true,true);
			als.setLogging("Service Aborted",true,true);
			als.setLogging("Service Stopped",true,true);
			als.addLoggingGroup("Service Thread Events", new String[] {
					"Thread Started",
					"Thread Updated",
					"Thread Aborted",
					"Thread Stopped"
			});
			als.setLogging("Thread Started",true,true);
			als.setLogging("Thread Updated",true,true);
			als.setLogging("Thread Aborted",true,true);
			als.setLogging("Thread Stopped",true,true);
			als.addLoggingGroup("Announcement Events", new String[] {
					"Insert Started",
					"Insert Failed",
					"Insert Completed"
			});
			als.setLogging("Insert Started",true,true);
			als.setLogging("Insert Failed",true,true);
			als.setLogging("Insert Completed",true,true);
			loggingPreferences.addServiceLoggingOptions(als);

			/* Client Manager Service */
			LoggingOptions cmgrs = new LoggingOptions("Client Manager Service");
			cmgrs.addLoggingGroup("Main Service Events", new String[] {
					"Service Started",
					"Service Aborted",
					"Service Stopped"
			});
			cmgrs.setLogging("Service Started",true,true);
			cmgrs.setLogging("Service Aborted",true,true);
			cmgrs.setLogging("Service Stopped",true,true);
			cmgrs.addLoggingGroup("Service Thread Events", new String[] {
					"Thread Started",
					"Thread Updated",
					"Thread Aborted",
					"Thread Stopped"
			});
			cmgrs.setLogging("Thread Started",true,true);
			cmgrs.setLogging("Thread Updated",true,true);
			cmgrs.setLogging("Thread Aborted",true,true);
			cmgrs.setLogging("Thread Stopped",true,true);
			// The trailing comma in this array literal adds no element, so the group holds three
			// events.
			cmgrs.addLoggingGroup("Remote Client Events", new String[] {
					"Remote Client Added",
					"Remote Client Updated",
					"Remote Client Removed",
			});
			cmgrs.setLogging("Remote Client Added",true,true);
			cmgrs.setLogging("Remote Client Updated",true,true);
			// The only default with the first flag off. save writes it as 2, and a later read sets
			// only the second flag.
			cmgrs.setLogging("Remote Client Removed",false,true);
			loggingPreferences.addServiceLoggingOptions(cmgrs);

			/* Clipboard Service */
			LoggingOptions cs = new LoggingOptions("Clipboard Service");
			cs.addLoggingGroup("Main Service Events", new String[] {
					"Service Started",
					"Service Aborted",
					"Service Stopped"
			});
			cs.setLogging("Service Started",true,true);
			cs.setLogging("Service Aborted",true,true);
			cs.setLogging("Service Stopped",true,true);
			cs.addLoggingGroup("Service Thread Events", new String[] {
					"Thread Started",
					"Thread Updated",
					"Thread Aborted",
					"Thread Stopped"
			});
			cs.setLogging("Thread Started",true,true);
			cs.setLogging("Thread Updated",true,true);
			cs.setLogging("Thread Aborted",true,true);
			cs.setLogging("Thread Stopped",true,true);
			// A group may hold a single event, as "Clipboard Events" does here.
			cs.addLoggingGroup("Clipboard Events", new String[] {
					"URL Found"
			});
			cs.setLogging("URL Found",true,true);
			loggingPreferences.addServiceLoggingOptions(cs);

			/* Discovery Service */
			LoggingOptions dis = new LoggingOptions("Discovery Service");
			dis.addLoggingGroup("Main Service Events", new String[] {
					"Service Started",
					"Service Aborted",
					"Service Stopped"
			});
			dis.setLogging("Service Started",true,true);
			dis.setLogging("Service Aborted",true,true);
			dis.setLogging("Service Stopped",true,true);
			dis.addLoggingGroup("Service Thread Events", new String[] {
					"Thread Started",
					"Thread Updated",
					"Thread Aborted",
					"Thread Stopped"
			});
			dis.setLogging("Thread Started",true,true);
			dis.setLogging("Thread Updated",true,true);
			dis.setLogging("Thread Aborted",true,true);
			dis.setLogging("Thread Stopped",true,true);
			// These event names repeat those of the upload-request discovery service further down.
			// They stay apart because every Logging.Event key includes the service name.
			dis.addLoggingGroup("Announcement Discovery Events", new String[] {
					"Discovery Started",
					"Discovery Failed",
					"Discovery Completed"
			});
			dis.setLogging("Discovery Started",true,true);
			dis.setLogging("Discovery Failed",true,true);
			dis.setLogging("Discovery Completed",true,true);
			loggingPreferences.addServiceLoggingOptions(dis);

			/* Download Service */
			LoggingOptions ds = new LoggingOptions("Download Service");
			ds.addLoggingGroup("Main Service Events", new String[] {
					"Service Started",
					"Service Aborted",
					"Service Stopped"
			});
			ds.setLogging("Service Started",true,true);
			ds.setLogging("Service Aborted",true,true);
			ds.setLogging("Service Stopped",true,true);
			ds.addLoggingGroup("Service Thread Events", new String[] {
					"Thread Started",
					"Thread Updated",
					"Thread Aborted",
					"Thread Stopped"
			});
			ds.setLogging("Thread Started",true,true);
			ds.setLogging("Thread Updated",true,true);
			ds.setLogging("Thread Aborted",true,true);
			ds.setLogging("Thread Stopped",true,true);
			// The Download Service has the most groups. It separates loading and saving of the
			// whole download list ("Downloads") from loading and saving of a single download
			// ("Download").
			ds.addLoggingGroup("Downloads Loading Events", new String[] {
					"Downloads Loading Started",
					"Downloads Loading Failed",
					"Downloads Loading Completed"
			});
			ds.setLogging("Downloads Loading Started",true,true);
			ds.setLogging("Downloads Loading Failed",true,true);
			ds.setLogging("Downloads Loading Completed",true,true);
			ds.addLoggingGroup("Downloads Saving Events", new String[] {
					"Downloads Saving Started",
					"Downloads Saving Failed",
					"Downloads Saving Completed"
			});
			ds.setLogging("Downloads Saving Started",true,true);
			ds.setLogging("Downloads Saving Failed",true,true);
			ds.setLogging("Downloads Saving Completed",true,true);
			ds.addLoggingGroup("Download Loading Events", new String[] {
					"Download Loading Started",
					"Download Loading Failed",
					"Download Loading Completed"
			});
			ds.setLogging("Download Loading Started",true,true);
			ds.setLogging("Download Loading Failed",true,true);
			ds.setLogging("Download Loading Completed",true,true);
			ds.addLoggingGroup("Download Saving Events", new String[] {
					"Download Saving Started",
					"Download Saving Failed",
					"Download Saving Completed"
			});
			ds.setLogging("Download Saving Started",true,true);
			ds.setLogging("Download Saving Failed",true,true);
			ds.setLogging("Download Saving Completed",true,true);
			// Seven lifecycle events for one download, each with both flags on.
			ds.addLoggingGroup("Download Main Events", new String[] {
					"Download Added",
					"Download Removed",
					"Download Stopped",
					"Download Started",
					"Download Completing",
					"Download Completion Failed",
					"Download Completed"
			});
			ds.setLogging("Download Added",true,true);
			ds.setLogging("Download Removed",true,true);
			ds.setLogging("Download Stopped",true,true);
			ds.setLogging("Download Started",true,true);
			ds.setLogging("Download Completing",true,true);
			ds.setLogging("Download Completion Failed",true,true);
			ds.setLogging("Download Completed",true,true);
			ds.addLoggingGroup("Manifest Events", new String[] {
					"Manifest Download Started",
					"Manifest Download Failed",
					"Manifest Download Completed"
			});
			ds.setLogging("Manifest Download Started",true,true);
			ds.setLogging("Manifest Download Failed",true,true);
			ds.setLogging("Manifest Download Completed",true,true);
			ds.addLoggingGroup("Block Events", new String[] {
					"Block Download Started",
					"Block Download Failed",
					"Block Download Completed"
			});
			ds.setLogging("Block Download Started",true,true);
			ds.setLogging("Block Download Failed",true,true);
			ds.setLogging("Block Download Completed",true,true);
			ds.addLoggingGroup("Block Saving Events", new String[] {
					"Block Saving Started",
					"Block Saving Failed",
					"Block Saving Completed"
			});
			ds.setLogging("Block Saving Started",true,true);
			ds.setLogging("Block Saving Failed",true,true);
			ds.setLogging("Block Saving Completed",true,true);
			ds.addLoggingGroup("Segment Events", new String[] {
					"Segment Decodable"
			});
			ds.setLogging("Segment Decodable",true,true);
			loggingPreferences.addServiceLoggingOptions(ds);

			/* Engine Service */
			LoggingOptions es = new LoggingOptions("Engine Service");
			// The Engine Service has only the two shared groups.
			es.addLoggingGroup("Main Service Events", new String[] {
					"Service Started",
					"Service Aborted",
					"Service Stopped"
			});
			es.setLogging("Service Started",true,true);
			es.setLogging("Service Aborted",true,true);
			es.setLogging("Service Stopped",true,true);
			es.addLoggingGroup("Service Thread Events", new String[] {
					"Thread Started",
					"Thread Updated",
					"Thread Aborted",
					"Thread Stopped"
			});
			es.setLogging("Thread Started",true,true);
			es.setLogging("Thread Updated",true,true);
			es.setLogging("Thread Aborted",true,true);
			es.setLogging("Thread Stopped",true,true);
			loggingPreferences.addServiceLoggingOptions(es);

			/* Filelist Collecting Service */
			LoggingOptions fcs = new LoggingOptions("Filelist Collecting Service");
			fcs.addLoggingGroup("Main Service Events", new String[] {
					"Service Started",
					"Service Aborted",
					"Service Stopped"
			});
			fcs.setLogging("Service Started",true,true);
			fcs.setLogging("Service Aborted",true,true);
			fcs.setLogging("Service Stopped",true,true);
			fcs.addLoggingGroup("Service Thread Events", new String[] {
					"Thread Started",
					"Thread Updated",
					"Thread Aborted",
					"Thread Stopped"
			});
			fcs.setLogging("Thread Started",true,true);
			fcs.setLogging("Thread Updated",true,true);
			fcs.setLogging("Thread Aborted",true,true);
			fcs.setLogging("Thread Stopped",true,true);
			fcs.addLoggingGroup("Filelist Collecting Events", new String[] {
					"Collecting Started",
					"Collecting Failed",
					"Collecting Completed"
			});
			fcs.setLogging("Collecting Started",true,true);
			fcs.setLogging("Collecting Failed",true,true);
			fcs.setLogging("Collecting Completed",true,true);
			loggingPreferences.addServiceLoggingOptions(fcs);

			/* Filelist Insert Service */
			LoggingOptions fis = new LoggingOptions("Filelist Insert Service");
			fis.addLoggingGroup("Main Service Events", new String[] {
					"Service Started",
					"Service Aborted",
					"Service Stopped"
			});
			fis.setLogging("Service Started",true,true);
			fis.setLogging("Service Aborted",true,true);
			fis.setLogging("Service Stopped",true,true);
			fis.addLoggingGroup("Service Thread Events", new String[] {
					"Thread Started",
					"Thread Updated",
					"Thread Aborted",
					"Thread Stopped"
			});
			fis.setLogging("Thread Started",true,true);
			fis.setLogging("Thread Updated",true,true);
			fis.setLogging("Thread Aborted",true,true);
			fis.setLogging("Thread Stopped",true,true);
			// The event names repeat those of the Announcement Service, kept apart again by the
			// service name in each key.
			fis.addLoggingGroup("Filelist Insert Events", new String[] {
					"Insert Started",
					"Insert Failed",
					"Insert Completed"
			});
			fis.setLogging("Insert Started",true,true);
			fis.setLogging("Insert Failed",true,true);
			fis.setLogging("Insert Completed",true,true);
			loggingPreferences.addServiceLoggingOptions(fis);

			/* Filelist Service */
			LoggingOptions fs = new LoggingOptions("Filelist Service");
			fs.addLoggingGroup("Main Service Events", new String[] {
					"Service Started",
					"Service Aborted",
					"Service Stopped"
			});
			fs.setLogging("Service Started",true,true);
			fs.setLogging("Service Aborted",true,true);
			fs.setLogging("Service Stopped",true,true);
			fs.addLoggingGroup("Service Thread Events", new String[] {
					"Thread Started",
					"Thread Updated",
					"Thread Aborted",
					"Thread Stopped"
			});
			fs.setLogging("Thread Started",true,true);
			fs.setLogging("Thread Updated",true,true);
			fs.setLogging("Thread Aborted",true,true);
			fs.setLogging("Thread Stopped",true,true);
			fs.addLoggingGroup("Filelist Events", new String[] {
					"Filelist Added",
					"Filelist Updated",
					"Filelist Removed"
			});
			fs.setLogging("Filelist Added",true,true);
			fs.setLogging("Filelist Updated",true,true);
			fs.setLogging("Filelist Removed",true,true);
			loggingPreferences.addServiceLoggingOptions(fs);

			/* Shared File Service */
			LoggingOptions sfs = new LoggingOptions("Shared File Service");
			sfs.addLoggingGroup("Main Service Events", new String[] {
					"Service Started",
					"Service Aborted",
					"Service Stopped"
			});
			sfs.setLogging("Service Started",true,true);
			sfs.setLogging("Service Aborted",true,true);
			sfs.setLogging("Service Stopped",true,true);
			sfs.addLoggingGroup("Service Thread Events", new String[] {
					"Thread Started",
					"Thread Updated",
					"Thread Aborted",
					"Thread Stopped"
			});
			sfs.setLogging("Thread Started",true,true);
			sfs.setLogging("Thread Updated",true,true);
			sfs.setLogging("Thread Aborted",true,true);
			sfs.setLogging("Thread Stopped",true,true);
			sfs.addLoggingGroup("Shared Files Loading Events", new String[] {
					"Loading Started",
					"Loading Failed",
					"Loading Completed"
			});
			sfs.setLogging("Loading Started",true,true);
			sfs.setLogging("Loading Failed",true,true);
			sfs.setLogging("Loading Completed",true,true);
			sfs.addLoggingGroup("Shared Files Saving Events", new String[] {
					"Saving Started",
					"Saving Failed",
					"Saving Completed"
			});
			sfs.setLogging("Saving Started",true,true);
			sfs.setLogging("Saving Failed",true,true);
			sfs.setLogging("Saving Completed",true,true);
			sfs.addLoggingGroup("Directories Scan Events", new String[] {
					"Directories Scan Started",
					"Directories Scan Failed",
					"Directories Scan Completed"
			});
			sfs.setLogging("Directories Scan Started",true,true);
			sfs.setLogging("Directories Scan Failed",true,true);
			sfs.setLogging("Directories Scan Completed",true,true);
			sfs.addLoggingGroup("Directory Scan Events", new String[] {
					"Directory Scan Started",
					"Directory Scan Failed",
					"Directory Scan Completed"
			});
			sfs.setLogging("Directory Scan Started",true,true);
			sfs.setLogging("Directory Scan Failed",true,true);
			sfs.setLogging("Directory Scan Completed",true,true);
			// Four events here, including a progress event, all with both flags on.
			sfs.addLoggingGroup("File Hashing Events", new String[] {
					"Hashing Started",
					"Hashing Progress",
					"Hashing Failed",
					"Hashing Completed"
			});
			sfs.setLogging("Hashing Started",true,true);
			sfs.setLogging("Hashing Progress",true,true);
			sfs.setLogging("Hashing Failed",true,true);
			sfs.setLogging("Hashing Completed",true,true);
			// Events for changes to the shared list itself, as opposed to the scanning and hashing
			// groups above.
			sfs.addLoggingGroup("List Events", new String[] {
					"List Changed",
					"Directory Unshared",
					"File Unshared"
			});
			sfs.setLogging("List Changed",true,true);
			sfs.setLogging("Directory Unshared",true,true);
			sfs.setLogging("File Unshared",true,true);
			loggingPreferences.addServiceLoggingOptions(sfs);

			/* Upload Request Discovery Service */
			LoggingOptions urds = new LoggingOptions("Upload Request Discovery Service");
			urds.addLoggingGroup("Main Service Events", new String[] {
					"Service Started",
					"Service Aborted",
					"Service Stopped"
			});
			urds.setLogging("Service Started",true,true);
			urds.setLogging("Service Aborted",true,true);
			urds.setLogging("Service Stopped",true,true);
			urds.addLoggingGroup("Service Thread Events", new String[] {
					"Thread Started",
					"Thread Updated",
					"Thread Aborted",
					"Thread Stopped"
			});
			urds.setLogging("Thread Started",true,true);
			urds.setLogging("Thread Updated",true,true);
			urds.setLogging("Thread Aborted",true,true);
			urds.setLogging("Thread Stopped",true,true);
			urds.addLoggingGroup("Upload Request Discovery Events", new String[] {
					"Discovery Started",
					"Discovery Failed",
					"Discovery Completed"
			});
			urds.setLogging("Discovery Started",true,true);
			urds.setLogging("Discovery Failed",true,true);
			urds.setLogging("Discovery Completed",true,true);
			loggingPreferences.addServiceLoggingOptions(urds);

			/* Upload Request Insert Service */
			LoggingOptions uris= new LoggingOptions("Upload Request Insert Service");
			uris.addLoggingGroup("Main Service Events", new String[] {
					"Service Started",
					"Service Aborted",
					"Service Stopped"
			});
			uris.setLogging("Service Started",true,true);
			uris.setLogging("Service Aborted",true,true);
			uris.setLogging("Service Stopped",true,true);
			uris.addLoggingGroup("Service Thread Events", new String[] {
					"Thread Started",
					"Thread Updated",
					"Thread Aborted",
					"Thread Stopped"
			});
			uris.setLogging("Thread Started",true,true);
			uris.setLogging("Thread Updated",true,true);
			uris.setLogging("Thread Aborted",true,true);
			uris.setLogging("Thread Stopped",true,true);
			// The group name matches the one in the Upload Request Service below, but the event
			// names differ and each belongs to its own service's keys.
			uris.addLoggingGroup("Upload Request Events", new String[] {
					"Upload Request Started",
					"Upload Request Failed",
					"Upload Request Completed"
			});
			uris.setLogging("Upload Request Started",true,true);
			uris.setLogging("Upload Request Failed",true,true);
			uris.setLogging("Upload Request Completed",true,true);
			loggingPreferences.addServiceLoggingOptions(uris);

			/* Upload Request Service */
			LoggingOptions urs = new LoggingOptions("Upload Request Service");
			urs.addLoggingGroup("Main Service Events", new String[] {
					"Service Started",
					"Service Aborted",
					"Service Stopped"
			});
			urs.setLogging("Service Started",true,true);
			urs.setLogging("Service Aborted",true,true);
			urs.setLogging("Service Stopped",true,true);
			urs.addLoggingGroup("Service Thread Events", new String[] {
					"Thread Started",
					"Thread Updated",
					"Thread Aborted",
					"Thread Stopped"
			});
			urs.setLogging("Thread Started",true,true);
			urs.setLogging("Thread Updated",true,true);
			urs.setLogging("Thread Aborted",true,true);
			urs.setLogging("Thread Stopped",true,true);
			urs.addLoggingGroup("Upload Request Events", new String[] {
					"Upload Request Added",
					"Upload Request Updated",
					"Upload Request Removed"
			});
			urs.setLogging("Upload Request Added",true,true);
			urs.setLogging("Upload Request Updated",true,true);
			urs.setLogging("Upload Request Removed",true,true);
			loggingPreferences.addServiceLoggingOptions(urs);

			/* Upload Service */
			LoggingOptions us = new LoggingOptions("Upload Service");
			us.addLoggingGroup("Main Service Events", new String[] {
					"Service Started",
					"Service Aborted",
					"Service Stopped"
			});
			us.setLogging("Service Started",true,true);
			us.setLogging("Service Aborted",true,true);
			us.setLogging("Service Stopped",true,true);
			us.addLoggingGroup("Service Thread Events", new String[] {
					"Thread Started",
					"Thread Updated",
					"Thread Aborted",
					"Thread Stopped"
			});
			us.setLogging("Thread Started",true,true);
			us.setLogging("Thread Updated",true,true);
			us.setLogging("Thread Aborted",true,true);
			us.setLogging("Thread Stopped",true,true);
			// The Upload Service's own groups cover whole uploads, single blocks and manifests.
			us.addLoggingGroup("Upload Events", new String[] {
					"Upload Added",
					"Upload Updated",
					"Upload Removed"
			});
			us.setLogging("Upload Added",true,true);
			us.setLogging("Upload Updated",true,true);
			us.setLogging("Upload Removed",true,true);
			us.addLoggingGroup("Block Upload Events", new String[] {
					"Block Upload Started",
					"Block Upload Failed",
					"Block Upload Completed"
			});
			us.setLogging("Block Upload Started",true,true);
			us.setLogging("Block Upload Failed",true,true);
			us.setLogging("Block Upload Completed",true,true);
			us.addLoggingGroup("Manifest Upload Events", new String[] {
					"Manifest Upload Started",
					"Manifest Upload Failed",
					"Manifest Upload Completed"
			});
			us.setLogging("Manifest Upload Started",true,true);
			us.setLogging("Manifest Upload Failed",true,true);
			us.setLogging("Manifest Upload Completed",true,true);
			loggingPreferences.addServiceLoggingOptions(us);

		}

		// Returns the same cached object on every later call until setLoggingPreferences replaces
		// it.
		return loggingPreferences;
	}

	/**
	 * Replaces the cache. Nothing is written to configItems or disk until save calls
	 * saveLoggingPreferences.
	 */
	public void setLoggingPreferences(LoggingPreferences loggingPreferences) {
		this.loggingPreferences = loggingPreferences;
	}

	/**
	 * Writes the cached preferences into configItems, which the next store writes to disk. It
	 * dereferences loggingPreferences, so the preferences must already be built or set. Keys of
	 * services that are no longer listed stay in the map, but only services named in
	 * Logging.Services are read back.
	 */
	private void saveLoggingPreferences() {
		String[] serviceNames = loggingPreferences.getServiceNames();
		// Built as a comma list, with a comma placed only before the second and later names. For
		// example, services A and B give "A,B".
		String tmp = "";
		for(String serviceName : serviceNames) {
			if(tmp.length() > 0) {
				tmp += ",";
			}
			tmp += serviceName;
			LoggingOptions serviceLoggingOptions = loggingPreferences.getServiceLoggingOptions(serviceName);
			String[] groups = serviceLoggingOptions.getGroups();
			String groupNames = "";
			// Accumulates the events of every group of the service into Logging.Service.<svc>.
			// Only events reached through a group are written, and an event in two groups appears
			// twice.
			String eventNames = "";
			for(String group : groups) {
				if(groupNames.length() > 0) {
					groupNames += ",";
				}
				groupNames += group;
				String[] groupEventNames = serviceLoggingOptions.getGroupEventNames(group);
				// Holds just this group's events, written to its own EventNames key.
				String groupEventList = "";
				for(String eventName : groupEventNames) {
					if(eventNames.length() > 0) {
						eventNames += ",";
					}
					eventNames += eventName;
					if(groupEventList.length() > 0) {
						groupEventList += ",";
					}
					groupEventList += eventName;
					boolean guiLogging = serviceLoggingOptions.getGUILogging(eventName);
					boolean fileLogging = serviceLoggingOptions.getFileLogging(eventName);
					// Packs the two flags into bits 1 and 2. For example, GUI off and file on give
					// 0+2 = 2, which getLoggingPreferences decodes back to false,true.
					int logging = (guiLogging?1:0)+(fileLogging?2:0);
					configItems.setProperty("Logging.Event."+serviceName+"."+eventName,String.valueOf(logging));
				}
				configItems.setProperty("Logging.Group."+serviceName+"."+group+".EventNames", groupEventList);
			}
			configItems.setProperty("Logging.Groups."+serviceName,groupNames);
			configItems.setProperty("Logging.Service."+serviceName,eventNames);
		}
		configItems.setProperty("Logging.Services", tmp);
		// A null logfile leaves any existing Logging.Logfile value in place rather than removing
		// it.
		if(loggingPreferences.getLogfile() != null) {
			configItems.setProperty("Logging.Logfile", loggingPreferences.getLogfile());
		}
	}

	/**
	 * Defaults to 0 when absent. A non-numeric stored value throws NumberFormatException from
	 * parseInt.
	 */
	public int getFilelistIndex() {
		return Integer.parseInt(configItems.getProperty("FilelistIndex","0"));
	}

	public void setFilelistIndex(int filelistIndex) {
		configItems.setProperty("FilelistIndex",String.valueOf(filelistIndex));
	}

	/**
	 * Returns null when unset. load does not fill this key, or either key below.
	 */
	public String getEntropy() {
		return configItems.getProperty("Entropy");
	}

	public void setEntropy(String entropy) {
		configItems.setProperty("Entropy", entropy);
	}

	public String getIncomingDirectory() {
		return configItems.getProperty("IncomingDirectory");
	}

	public void setIncomingDirectory(String incomingDirectory) {
		configItems.setProperty("IncomingDirectory", incomingDirectory);
	}

	public String getNodeAddress() {
		return configItems.getProperty("NodeAddress");
	}

	public void setNodeAddress(String nodeAddress) {
		configItems.setProperty("NodeAddress", nodeAddress);
	}

	/**
	 * parseInt throws NumberFormatException both for a missing key (null) and for text, so either
	 * case returns 0. load then treats 0 as out of range and stores the default port.
	 */
	public int getNodePort() {
		try {
			return Integer.parseInt(configItems.getProperty("NodePort"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setNodePort(int nodePort) {
		configItems.setProperty("NodePort", String.valueOf(nodePort));
	}

	public String getPrivateKey() {
		return configItems.getProperty("PrivateKey");
	}

	public void setPrivateKey(String privateKey) {
		configItems.setProperty("PrivateKey", privateKey);
	}

	public String getPublicKey() {
		return configItems.getProperty("PublicKey");
	}

	public void setPublicKey(String publicKey) {
		configItems.setProperty("PublicKey", publicKey);
	}

	public String getNetworkName() {
		// Never returns null, because the key falls back to "lanraNo".
		return configItems.getProperty("NetworkName","lanraNo");
	}

	public void setNetworkName(String networkName) {
		configItems.setProperty("NetworkName", networkName);
	}

	public String getTempDirectory() {
		return configItems.getProperty("TempDirectory");
	}

	public void setTempDirectory(String tempDirectory) {
		configItems.setProperty("TempDirectory", tempDirectory);
	}

	public String getUsername() {
		return configItems.getProperty("Username");
	}

	public void setUsername(String username) {
		configItems.setProperty("Username", username);
	}

	public void setAnnouncementThreads(int announcementThreads) {
		configItems.setProperty("AnnouncementThreads", String.valueOf(announcementThreads));
	}

	/**
	 * Absent keys give 3 threads. A non-numeric value throws, because only getNodePort catches the
	 * parse error.
	 */
	public int getAnnouncementThreads() {
		return Integer.parseInt(configItems.getProperty("AnnouncementThreads","3"));
	}

	public void setHopsToLive(int hopsToLive) {
		configItems.setProperty("HopsToLive", String.valueOf(hopsToLive));
	}

	/**
	 * Absent key gives 25.
	 */
	public int getHopsToLive() {
		return Integer.parseInt(configItems.getProperty("HopsToLive","25"));
	}

	public void setUploadThreads(int uploadThreads) {
		configItems.setProperty("UploadThreads", String.valueOf(uploadThreads));
	}

	public int getUploadThreads() {
		return Integer.parseInt(configItems.getProperty("UploadThreads","3"));
	}

	public void setDownloadThreads(int downloadThreads) {
		configItems.setProperty("DownloadThreads", String.valueOf(downloadThreads));
	}

	public int getDownloadThreads() {
		return Integer.parseInt(configItems.getProperty("DownloadThreads","3"));
	}

	/**
	 * Reads entries SharedDirectory.0, .1, … and stops at the first missing index, so with keys 0
	 * and 2 only entry 0 is returned. A missing or non-"true" Recursive value gives false via
	 * Boolean.valueOf.
	 */
	public SharedDirectory[] getSharedDirectories() {
		List<SharedDirectory> tmp = new ArrayList<SharedDirectory>();
		int i = 0;
		while(configItems.containsKey("SharedDirectory."+i+".Directory")) {
			String directory = configItems.getProperty("SharedDirectory."+i+".Directory");
			boolean recursive = Boolean.valueOf(configItems.getProperty("SharedDirectory."+i+".Recursive"));
			tmp.add(new SharedDirectory(directory, recursive));
			i++;
		}
		return tmp.toArray(new SharedDirectory[tmp.size()]);
	}

	/**
	 * Rewrites the whole list. Old SharedDirectory.* keys are removed first so a shorter new list
	 * leaves no stale higher indices behind.
	 */
	public void setSharedDirectories(final SharedDirectory[] sharedDirectories) {
		List<String> toRemove = new ArrayList<String>();
		// Keys are collected first and removed afterwards, because removing through the map while
		// iterating its keySet would break the iterator.
		for(Iterator it = configItems.keySet().iterator(); it.hasNext(); ) {
			String key = (String) it.next();
			if(key.startsWith("SharedDirectory.")) {
				toRemove.add(key);
			}
		}
		for(String key : toRemove) {
			configItems.remove(key);
		}
		// Renumbers from 0 with no gaps, which is the layout getSharedDirectories needs to find
		// every entry.
		int i = 0;
		for(SharedDirectory sharedDirectory : sharedDirectories) {
			configItems.setProperty("SharedDirectory."+i+".Directory",sharedDirectory.getDirectory());
			configItems.setProperty("SharedDirectory."+i+".Recursive",String.valueOf(sharedDirectory.isRecursive()));
			i++;
		}
	}
	

	/**
	 * Reads ~/.lanraNo/config, fills in every required setting that is still missing, and writes
	 * the result back. After this, the node address, port, username, incoming and temp directories
	 * are never null, and the logging preferences are built. A config file that exists but can't be
	 * read throws an UncheckedIOException, and nothing is written.
	 */
	public void load() {

		/* look for lanraNo home directory */
		String lanraNoHomeDirName = System.getProperty("user.home")+"/.lanraNo";
		File lanraNoHome = new File(lanraNoHomeDirName);
		// mkdir creates only this last level, under the home directory taken from user.home.
		if(!lanraNoHome.exists()) {
			lanraNoHome.mkdir();
		}

		File configFile = new File(lanraNoHome,"config");

		// With no file, configItems keeps its current contents and the defaults below fill the
		// gaps.
		if(configFile.exists()) {
			try (FileInputStream in = new FileInputStream(configFile)) {
				// Clearing first means keys absent from the file do not linger from earlier
				// values.
				configItems.clear();
				configItems.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException("Could not read " + configFile, e);
			}
		}

		// Each check below fills only a missing or invalid value, so values already in the file
		// are kept.
		if(getNodeAddress() == null) {
			setNodeAddress("localhost");
		}

		int nodePort = getNodePort();
		// Valid TCP ports are 1 to 65535. Both a missing port (read as 0) and an out-of-range port
		// are replaced.
		if(nodePort < 1 || nodePort > 65535) {
			setNodePort(8481);
		}

		// Generates a 20-letter name only when none is stored. It is then saved, so the same name
		// is reused on later runs.
		if(getUsername() == null) {
			String nick = "";
			for(int i=0;i<20;i++) {
				// 65 is 'A' in ASCII. Adding 0–25 picks a letter, and adding 0 or 32 picks upper
				// or lower case. For example, offset 2 with case 32 gives 65+2+32 = 99, which is
				// 'c'.
				nick+=(char)(65+ (int)(Math.random()*26) + (int)(Math.random()*2)*32);
			}
			setUsername(nick);
		}

		if(getIncomingDirectory() == null) {
			String dirname = System.getProperty("user.home")+"/.lanraNo/incoming";
			// mkdirs also creates ~/.lanraNo if it is missing. Its result is not checked, so the
			// path is stored even when the directory could not be created.
			new File(dirname).mkdirs();
			setIncomingDirectory(dirname);
		}

		// Same handling as the incoming directory: created with mkdirs and stored without checking
		// the result.
		if(getTempDirectory() == null) {
			String dirname = System.getProperty("user.home")+"/.lanraNo/temp";
			new File(dirname).mkdirs();
			setTempDirectory(dirname);
		}

		if(getNetworkName() == null) {
			setNetworkName("lanraNo");
		}

		// Called for its side effect: it builds and caches the preferences that save's
		// saveLoggingPreferences reads.
		getLoggingPreferences();

		// Saving at once writes every default filled in above, so the file is complete after the
		// first run.
		save();
	}

	/**
	 * Writes all settings, including the flattened logging preferences, to ~/.lanraNo/config. The
	 * directory is created if needed. A write failure only prints a message to stderr; it is never
	 * thrown to the caller.
	 */
	public void save() {

		// Resolves the same ~/.lanraNo directory as load, built here from parent and child rather
		// than by string concatenation.
		File lanraNoHome = new File(System.getProperty("user.home"),".lanraNo");
		if(!lanraNoHome.exists()) {
			lanraNoHome.mkdir();
		}

		File configFile = new File(lanraNoHome,"config");

		// Flattening must happen before store, or the file would hold the logging keys from the
		// previous save.
		saveLoggingPreferences();

		try (FileOutputStream out = new FileOutputStream(configFile)) {
			// store writes every key in configItems, including the key strings set by
			// setPrivateKey and setPublicKey, with the given header line as a comment.
			configItems.store(out, "lanraNo config file -- do not change!");
		} catch (IOException e) {
			System.err.println("Could not write config to ~/.lanraNo/config!");
		}
	}

}
