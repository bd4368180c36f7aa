package unnamed;

import com.bradavex.securesnaps.activity.ContainerTabletActivity;

/**
 * Mutable holder for an action code, position and title tied to one tablet activity; these start
 * as 0, 0 and null until set.
 */
public class TabletStateHolder {
	private int actionCode;
	private int position;
	private String title;
	final ContainerTabletActivity activity;
	
	public TabletStateHolder(ContainerTabletActivity activity){
		this.activity = activity;
	}
	
	public int getActionCode() {
		return actionCode;
	}
	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
