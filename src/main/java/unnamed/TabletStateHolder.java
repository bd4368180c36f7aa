package unnamed;

import com.bradavex.securesnaps.activity.ContainerTabletActivity;

/**
 * Mutable holder for an action bar view state, config and title tied to one tablet activity; these
 * start as 0, 0 and null until set.
 */
public class TabletStateHolder {
	private int viewState;
	private int config;
	private String title;
	final ContainerTabletActivity activity;
	
	public TabletStateHolder(ContainerTabletActivity activity){
		this.activity = activity;
	}
	
	public int getViewState() {
		return viewState;
	}
	public void setViewState(int viewState) {
		this.viewState = viewState;
	}
	public int getConfig() {
		return config;
	}
	public void setConfig(int config) {
		this.config = config;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
