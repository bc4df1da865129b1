/*
 * Extends ElogFilter with per-client display preferences, each starting from a public default
 * constant. The setters never store null: a null argument falls back to that setting's default,
 * and the two numeric settings are also clamped into their MIN..MAX range. The copy constructor
 * lets the parent copy its own state and then copies every display preference from the source.
 */
package gov.velvetro.controls.webapps.Elog;

public class ElogClientFilter extends ElogFilter {
	
	private static final long serialVersionUID=1L;
	/**
	 * Scale runs from 1.0 to 10.0 and quality from 1 to 10; the setters clamp to these bounds, and
	 * each default lies inside its range.
	 */
	public static final Double  THUMBNAIL_SCALE_DEFAULT    =      1.0;
	public static final Double  THUMBNAIL_SCALE_MIN        =      1.0;
	public static final Double  THUMBNAIL_SCALE_MAX        =     10.0;
	public static final Integer THUMBNAIL_QUALITY_DEFAULT  =      4;
	public static final Integer THUMBNAIL_QUALITY_MIN      =      1;
	public static final Integer THUMBNAIL_QUALITY_MAX      =     10;
	public static final Boolean THUMBNAIL_DISPLAY_DEFAULT  =   true;
	public static final Boolean IS_AUTO_UPDATE_DEFAULT     =  false;
	public static final Boolean DO_COLLAPSE_ENTRIES_DEFAULT=  false;
	public static final Boolean DO_HIDE_TOP_DEFAULT        =  false;
	public static final Boolean DO_HIDE_LEFT_DEFAULT       =  false;
	public static final Boolean DO_HIDE_RIGHT_DEFAULT      =  false;
	public static final Boolean DO_INFINITE_SCROLL_DEFAULT =   true;
	/**
	 * Initialised to the defaults, so a new filter holds no nulls; these initialisers run after
	 * the superclass constructor returns.
	 */
	private Boolean  displayThumbnails=THUMBNAIL_DISPLAY_DEFAULT;
	private Double   thumbnailScale   =THUMBNAIL_SCALE_DEFAULT;
	private Integer  thumbnailQuality =THUMBNAIL_QUALITY_DEFAULT;
	private Boolean isAutoUpdate      =IS_AUTO_UPDATE_DEFAULT;
	private Boolean doCollapseEntries =DO_COLLAPSE_ENTRIES_DEFAULT;
	private Boolean doHideTop         =DO_HIDE_TOP_DEFAULT;
	private Boolean doHideLeft        =DO_HIDE_LEFT_DEFAULT;
	private Boolean doHideRight       =DO_HIDE_RIGHT_DEFAULT;
	private Boolean doInfiniteScroll  =DO_INFINITE_SCROLL_DEFAULT;

	public ElogClientFilter() {
		super();
	}
	public ElogClientFilter(Integer elogConfiguration) {
		super(elogConfiguration);
	}
	public ElogClientFilter(String elogConfiguration) {
		super(elogConfiguration);
	}
	/**
	 * Reads the source through its getters, so the copy shares the same Boolean, Double and
	 * Integer objects, which are immutable.
	 */
	public ElogClientFilter(ElogClientFilter elogClientFilter) {
		super(elogClientFilter);
		displayThumbnails =elogClientFilter.displayThumbnails();
		thumbnailScale    =elogClientFilter.getThumbnailScale();
		thumbnailQuality  =elogClientFilter.getThumbnailQuality();
		isAutoUpdate      =elogClientFilter.isAutoUpdate();
		doCollapseEntries =elogClientFilter.doCollapseEntries();
		doHideTop         =elogClientFilter.doHideTop();
		doHideLeft        =elogClientFilter.doHideLeft();
		doHideRight       =elogClientFilter.doHideRight();
		doInfiniteScroll  =elogClientFilter.doInfiniteScroll();
	}



	public Boolean displayThumbnails() {
		return displayThumbnails;
	}
	public Integer getThumbnailQuality() {
		return thumbnailQuality;
	}
	public Double getThumbnailScale() {
		return thumbnailScale;
	}
	public Boolean isAutoUpdate() {
		return isAutoUpdate;
	}


	/**
	 * A null argument restores the default (true) instead of clearing the setting, so
	 * displayThumbnails() does not return null after this call.
	 */
	public void setDisplayThumbnails(Boolean displayThumbnails) {
		if(displayThumbnails==null)
			displayThumbnails=THUMBNAIL_DISPLAY_DEFAULT;
		this.displayThumbnails=displayThumbnails;
	}
	public void setIsAutoUpdate(Boolean isAutoUpdate) {
		if(isAutoUpdate==null)
			isAutoUpdate=IS_AUTO_UPDATE_DEFAULT;
		this.isAutoUpdate=isAutoUpdate;
	}
	/**
	 * Null becomes the default 4; out-of-range values are clamped, not rejected: 0 is stored as 1
	 * and 15 as 10, while 7 is kept.
	 */
	public void setThumbnailQuality(Integer thumbnailQuality) {
		if(thumbnailQuality==null)
			thumbnailQuality=THUMBNAIL_QUALITY_DEFAULT;
		else if(thumbnailQuality<THUMBNAIL_QUALITY_MIN)
			thumbnailQuality=THUMBNAIL_QUALITY_MIN;
		else if(thumbnailQuality>THUMBNAIL_QUALITY_MAX)
			thumbnailQuality=THUMBNAIL_QUALITY_MAX;
		this.thumbnailQuality=thumbnailQuality;
	}
	/**
	 * Same pattern for scale: null gives 1.0, 0.5 is raised to 1.0, 12.5 is lowered to 10.0, and
	 * 3.2 is kept as is.
	 */
	public void setThumbnailScale(Double thumbnailScale) {
		if(thumbnailScale==null)
			thumbnailScale=THUMBNAIL_SCALE_DEFAULT;
		else if(thumbnailScale<THUMBNAIL_SCALE_MIN)
			thumbnailScale=THUMBNAIL_SCALE_MIN;
		else if(thumbnailScale>THUMBNAIL_SCALE_MAX)
			thumbnailScale=THUMBNAIL_SCALE_MAX;
		this.thumbnailScale=thumbnailScale;
	}

	public Boolean doCollapseEntries() {
		return doCollapseEntries;
	}


	/**
	 * Null falls back to false; the hide setters below follow the same null-to-default rule.
	 */
	public void setDoCollapseEntries(Boolean doCollapseEntries) {
		if(doCollapseEntries==null)
			doCollapseEntries=DO_COLLAPSE_ENTRIES_DEFAULT;
		this.doCollapseEntries=doCollapseEntries;
	}

	public Boolean doHideTop() {
		return doHideTop;
	}
	public Boolean doHideLeft() {
		return doHideLeft;
	}
	public Boolean doHideRight() {
		return doHideRight;
	}
	public Boolean doInfiniteScroll() {
		return doInfiniteScroll;
	}
	
	public void setDoHideTop(Boolean doHideTop) {
		if(doHideTop==null)
			doHideTop=DO_HIDE_TOP_DEFAULT;
		this.doHideTop=doHideTop;
	}
	public void setDoHideLeft(Boolean doHideLeft) {
		if(doHideLeft==null)
			doHideLeft=DO_HIDE_LEFT_DEFAULT;
		this.doHideLeft=doHideLeft;
	}
	public void setDoHideRight(Boolean doHideRight) {
		if(doHideRight==null)
			doHideRight=DO_HIDE_RIGHT_DEFAULT;
		this.doHideRight=doHideRight;
	}
	/**
	 * Null restores the default true, so infinite scroll stays on unless false is passed.
	 */
	public void setDoInfiniteScroll(Boolean doInfiniteScroll) {
		if(doInfiniteScroll==null)
			doInfiniteScroll=DO_INFINITE_SCROLL_DEFAULT;
		this.doInfiniteScroll=doInfiniteScroll;
	}
}
