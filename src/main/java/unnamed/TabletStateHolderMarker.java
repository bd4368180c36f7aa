package unnamed;

/**
 * Marker type that only selects the accessible TabletStateHolder constructor; callers pass null.
 */
final class TabletStateHolderMarker {
	private TabletStateHolderMarker() {
	}
}
