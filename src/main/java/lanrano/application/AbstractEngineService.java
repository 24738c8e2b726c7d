/*
 * Adds to the base service the engine, hop count and network name that engine-backed services use;
 * init resets them to null, -1 and "lanraNo", so the setters only take effect when called after
 * init.
 */
package lanrano.application;

public abstract class AbstractEngineService extends AbstractService {
	
	protected EngineService engine;
	protected int hopsToLive;
	protected String networkName = "lanraNo";
	
	public void setEngine(EngineService engine) {
		this.engine = engine;
	}
	
	public void setHopsToLive(int hopsToLive) {
		this.hopsToLive = hopsToLive;
	}
	
	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}
	
	public void init() {
		super.init();
		this.engine = null;
		this.hopsToLive = -1;
		this.networkName = "lanraNo";
	}
	
	public void destroy() {
		this.networkName = null;
		this.engine = null;
		this.hopsToLive = -1;
		super.destroy();
	}
}
