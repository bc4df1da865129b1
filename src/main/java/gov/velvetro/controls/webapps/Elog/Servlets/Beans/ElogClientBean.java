/*
 * Adds client display preferences to the request filter it extends: whether thumbnails show, their
 * scale and quality, auto-update, and whether entries are collapsed. The copy constructor reads
 * every filter value of a source bean, asking each getter once per match mode string, and passes
 * them all to the full constructor. The full constructor hands the filter values to the superclass
 * and stores the five display values itself. Every setter here replaces null with the matching
 * default constant, but the constructors store what they are given, including null.
 */
package gov.velvetro.controls.webapps.Elog.Servlets.Beans;

import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogRequest;
import gov.velvetro.controls.webapps.Elog.ElogUser;

import java.sql.Timestamp;

public class ElogClientBean extends ElogRequest {

  private static final long serialVersionUID = 1L;

  /**
   * Scale defaults to 1.0 within a 1.0 to 10.0 range; the setters below do not clamp to MIN or
   * MAX, so a caller must check the range itself.
   */
  public static final Double THUMBNAIL_SCALE_DEFAULT = 1.0,
                             THUMBNAIL_SCALE_MIN = 1.0,
                             THUMBNAIL_SCALE_MAX = 10.0;
  /**
   * Quality defaults to 4 within a 1 to 10 range, again with no clamping in this class.
   */
  public static final Integer THUMBNAIL_QUALITY_DEFAULT = 4,
                              THUMBNAIL_QUALITY_MIN = 1,
                              THUMBNAIL_QUALITY_MAX = 10;
  /**
   * By default thumbnails show, auto-update is on and entries are not collapsed.
   */
  public static final Boolean THUMBNAIL_DISPLAY_DEFAULT = true,
                              IS_AUTO_UPDATE_DEFAULT = true,
                              DO_COLLAPSE_ENTRIES_DEFAULT = false;

  /**
   * Fields start at the defaults, so a bean built with the no-argument constructor reports the
   * default display settings.
   */
  private Boolean displayThumbnails = THUMBNAIL_DISPLAY_DEFAULT,
                  isAutoUpdate = IS_AUTO_UPDATE_DEFAULT,
                  doCollapseEntries = DO_COLLAPSE_ENTRIES_DEFAULT;
  private Double thumbnailScale = THUMBNAIL_SCALE_DEFAULT;
  private Integer thumbnailQuality = THUMBNAIL_QUALITY_DEFAULT;


  public ElogClientBean() {}

  /**
   * Throws NullPointerException if bean is null. Entry ids, comment ids, subjects and files are
   * read only in "OR" and "NOR" modes, while logs, categories and the user roles are read in
   * "EXACT", "AND", "OR" and "NOR". Arguments are matched by position, so two same-typed arguments
   * swapped here still compile but land in the wrong fields.
   */
  public ElogClientBean(ElogClientBean bean) {
    this(bean.getStartDate(), bean.getEndDate(),
          bean.getEntryIds("OR"), bean.getEntryIds("NOR"),
          bean.getCommentIds("OR"), bean.getCommentIds("NOR"),
          bean.getLogs("EXACT"), bean.getLogs("AND"), bean.getLogs("OR"), bean.getLogs("NOR"),
          bean.getCategories("EXACT"), bean.getCategories("AND"), bean.getCategories("OR"), bean.getCategories("NOR"),
          bean.getAuthors("EXACT"), bean.getAuthors("AND"), bean.getAuthors("OR"), bean.getAuthors("NOR"),
          bean.getCoAuthors("EXACT"), bean.getCoAuthors("AND"), bean.getCoAuthors("OR"), bean.getCoAuthors("NOR"),
          bean.getParticipants("EXACT"), bean.getParticipants("AND"), bean.getParticipants("OR"), bean.getParticipants("NOR"),
          bean.getUsers("EXACT"), bean.getUsers("AND"), bean.getUsers("OR"), bean.getUsers("NOR"),
          bean.getSavers("EXACT"), bean.getSavers("AND"), bean.getSavers("OR"), bean.getSavers("NOR"),
          bean.getSubjects("OR"), bean.getSubjects("NOR"),
          bean.getFiles("OR"), bean.getFiles("NOR"),
          bean.isImportant(),
          bean.getSearchString(), bean.doSearchEntries(), bean.doSearchComments(), bean.doSearchFiles(), bean.isSearchRegex(), bean.isSearchCaseSensitive(),
          bean.getEntryLimit(), bean.getEntryOffset(), bean.getOffsetEntryId(), bean.getSortingField(), bean.getSortingDirection(), bean.getDateSpan(), bean.getDateIndex(),
          bean.displayThumbnails(), bean.getThumbnailScale(), bean.getThumbnailQuality(),
          bean.isAutoUpdate(), bean.isMemo(), bean.isHidden(), bean.isImported(), bean.doCollapseEntries());
  }

  /**
   * isMemo, isHidden and isImported come after the display arguments here but are passed last to
   * the superclass, which never receives the display values.
   */
  public ElogClientBean(Timestamp fromDate, Timestamp toDate,
                        Integer[] entryIdsOr, Integer[] entryIdsNor,
                        Integer[] commentIdsOr, Integer[] commentIdsNor,
                        ElogLog[] logsExact, ElogLog[] logsAnd, ElogLog[] logsOr, ElogLog[] logsNor,
                        ElogCategory[] categoriesExact, ElogCategory[] categoriesAnd, ElogCategory[] categoriesOr, ElogCategory[] categoriesNor,
                        ElogUser[] authorsExact, ElogUser[] authorsAnd, ElogUser[] authorsOr, ElogUser[] authorsNor,
                        ElogUser[] coAuthorsExact, ElogUser[] coAuthorsAnd, ElogUser[] coAuthorsOr, ElogUser[] coAuthorsNor,
                        ElogUser[] participantsExact, ElogUser[] participantsAnd, ElogUser[] participantsOr, ElogUser[] participantsNor,
                        ElogUser[] usersExact, ElogUser[] usersAnd, ElogUser[] usersOr, ElogUser[] usersNor,
                        ElogUser[] saversExact, ElogUser[] saversAnd, ElogUser[] saversOr, ElogUser[] saversNor,
                        String[] subjectsOr, String[] subjectsNor,
                        ElogFile[] filesOr, ElogFile[] filesNor,
                        Boolean isImportant,
                        String searchString, Boolean doSearchEntries, Boolean doSearchComments, Boolean doSearchFiles, Boolean isSearchRegex, Boolean isSearchCaseSensitive,
                        Integer entryLimit, Integer entryOffset, Integer offsetEntryId,
                        String sortingField, String sortingDirection, String dateSpan, Long dateIndex,
                        Boolean displayThumbnails, Double thumbnailScale, Integer thumbnailQuality,
                        Boolean isAutoUpdate, Boolean isMemo, Boolean isHidden, Boolean isImported, Boolean doCollapseEntries) {

    super(fromDate, toDate,
        entryIdsOr, entryIdsNor,
        commentIdsOr, commentIdsNor,
        logsExact, logsAnd, logsOr, logsNor,
        categoriesExact, categoriesAnd, categoriesOr, categoriesNor,
        authorsExact, authorsAnd, authorsOr, authorsNor,
        coAuthorsExact, coAuthorsAnd, coAuthorsOr, coAuthorsNor,
        participantsExact, participantsAnd, participantsOr, participantsNor,
        usersExact, usersAnd, usersOr, usersNor,
        saversExact, saversAnd, saversOr, saversNor,
        subjectsOr, subjectsNor,
        filesOr, filesNor,
        isImportant,
        searchString, doSearchEntries, doSearchComments, doSearchFiles, isSearchRegex, isSearchCaseSensitive,
        entryLimit, entryOffset, offsetEntryId, sortingField, sortingDirection, dateSpan, dateIndex,
        isMemo, isHidden, isImported);

    // Stored directly, without the null-to-default step the setters apply, so a null argument
    // leaves the getter returning null.
    this.displayThumbnails = displayThumbnails;
    this.thumbnailScale = thumbnailScale;
    this.thumbnailQuality = thumbnailQuality;
    this.isAutoUpdate = isAutoUpdate;
    this.doCollapseEntries = doCollapseEntries;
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
   * A null argument falls back to the default; for example, setDisplayThumbnails(null) leaves
   * thumbnails shown.
   */
  public void setDisplayThumbnails(Boolean displayThumbnails) {
    if (displayThumbnails == null) {
      displayThumbnails = THUMBNAIL_DISPLAY_DEFAULT;
    }
    this.displayThumbnails = displayThumbnails;
  }

  public void setIsAutoUpdate(Boolean isAutoUpdate) {
    if (isAutoUpdate == null) {
      isAutoUpdate = IS_AUTO_UPDATE_DEFAULT;
    }
    this.isAutoUpdate = isAutoUpdate;
  }

  /**
   * Null becomes 4, while an out-of-range value such as 15 is stored unchanged.
   */
  public void setThumbnailQuality(Integer thumbnailQuality) {
    if (thumbnailQuality == null) {
      thumbnailQuality = THUMBNAIL_QUALITY_DEFAULT;
    }
    this.thumbnailQuality = thumbnailQuality;
  }

  /**
   * Null becomes 1.0; any other value, including one above 10.0, is stored as given.
   */
  public void setThumbnailScale(Double thumbnailScale) {
    if (thumbnailScale == null) {
      thumbnailScale = THUMBNAIL_SCALE_DEFAULT;
    }
    this.thumbnailScale = thumbnailScale;
  }

  public Boolean doCollapseEntries() {
    return doCollapseEntries;
  }

  /**
   * Null becomes false, so entries stay expanded.
   */
  public void setDoCollapseEntries(Boolean doCollapseEntries) {
    if (doCollapseEntries == null) {
      doCollapseEntries = DO_COLLAPSE_ENTRIES_DEFAULT;
    }
    this.doCollapseEntries = doCollapseEntries;
  }

}
