package unnamed;

/**
 * Enumeration that controls which touch modes the {@code TouchImageView} is in.<br/>
 * {@link TouchMode#NONE} - TouchImageView is free of touch manipulations<br/>
 * {@link TouchMode#DRAG} - TouchImageView content is being dragged<br/>
 * {@link TouchMode#ZOOM} - TouchImageView is processing a zooming manipulation<br/>
 * {@link TouchMode#FLING} - TouchImageView is processing a flinging manipulation<br/>
 * {@link TouchMode#ANIMATE_ZOOM} - TouchImageView is animating its zoom<br/>
 */

public enum TouchMode {
	/**
	 * Only NONE, DRAG and FLING let TouchListener pan; double-tap zoom needs NONE.
	 */
	NONE, DRAG, ZOOM, FLING, ANIMATE_ZOOM,
}
