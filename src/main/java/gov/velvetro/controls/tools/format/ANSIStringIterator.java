/*
 * Parses a string containing ANSI graphics escape sequences once, in the constructor. The result
 * is the visible characters plus, for each text attribute, a sorted map from visible index to the
 * value set there, where null means cleared. Every AttributedCharacterIterator query then only
 * reads those maps. An attribute's value at an index is the entry with the greatest key not above
 * it, and its runs are bounded by neighbouring keys. Navigation moves one mutable index over the
 * stripped text, where the position equal to length is the end and yields DONE.
 */
package gov.velvetro.controls.tools.format;

import java.awt.font.TextAttribute;
import java.nio.CharBuffer;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An {@link AttributedCharacterIterator} over a string containing ANSI escape sequences; the sequences are stripped
 * from the text and turned into text attributes.
 */
public class ANSIStringIterator implements AttributedCharacterIterator {

  private static final Logger log = Logger.getLogger(ANSIStringIterator.class.getName());

  /**
   * matches a CSI escape sequence with graphics rendition params
   */
  private static final Pattern CSI_REGEX = Pattern.compile("\\033\\[([0-9;]+?)m");

  /**
   * The string is comprised of these visible characters, that is, the ANSI CSI escape sequences and attributes have been
   * stripped out.
   */
  private final char[] chars;

  /**
   * Number of visible characters in the input string.
   */
  private final int length;

  /**
   * A map of each attribute definition at each index in the input string, triggered by an ANSI escape code.
   */
  private final Map<Attribute, NavigableMap<Integer, Object>> attrs;

  /**
   * Current index into the string, ranging from [0, length].
   */
  private int index;

  /**
   * chars is sized to the whole input, an upper bound because escape sequences only remove
   * characters. Output's position counts the visible characters written so far, so each code is
   * recorded at the index of the first character that follows it. For example "\033[1mab\033[0mc"
   * gives "abc", with WEIGHT bold from 0 and cleared at 2.
   */
  public ANSIStringIterator(final String pCharacterIterator) {
    attrs = new HashMap<>();
    chars = new char[pCharacterIterator.length()];
    final CharBuffer input = CharBuffer.wrap(pCharacterIterator);
    final CharBuffer output = CharBuffer.wrap(chars);
    final Matcher ansiCodeMatcher = CSI_REGEX.matcher(input);
    int inputIndex = 0;
    while (ansiCodeMatcher.find()) {
      output.append(input, inputIndex, ansiCodeMatcher.start());
      inputIndex = ansiCodeMatcher.end();
      // A sequence such as "1;4" is split so each parameter is applied in order at the same index;
      // a later one for the same attribute replaces the earlier entry there.
      for (final String ansiCode : ansiCodeMatcher.group(1).split(";")) {
        processANSICode(Integer.parseInt(ansiCode), output.position());
      }
    }
    // Copies the text after the last escape sequence, or the whole input when none matched.
    output.append(input, inputIndex, input.capacity());
    // flip sets the limit to the number of characters written, which becomes length; the unused
    // tail of chars is never read.
    output.flip();
    length = output.limit();
  }

  private void processANSICode(final int pANSICode, final int pIndex) {
    final Map<? extends Attribute, ? extends Object> attributes = createAttributes(pANSICode);
    // Codes absent from the switch are logged and otherwise ignored, leaving the attributes
    // unchanged.
    if (attributes == null) {
      log.warning("Unsupported ANSI code: " + pANSICode);
      return;
    }
    for (final Map.Entry<? extends Attribute, ? extends Object> entry : attributes.entrySet()) {
      setAttribute(entry.getKey(), entry.getValue(), pIndex);
    }
  }

  @SuppressWarnings("incomplete-switch")
  private Map<? extends Attribute, ? extends Object> createAttributes(final int pANSICode) {
    switch (pANSICode) {
      // clear attributes
      case 0 : {
        // Reset records a null for every attribute seen so far, so each one reads as absent from
        // this index on; before any attribute has been set the map is empty and nothing is
        // recorded.
        final Map<Attribute, Object> attributes = new HashMap<>();
        for (final Attribute attribute : attrs.keySet()) {
          attributes.put(attribute, null);
        }
        return attributes;
      }
      // boldface
      case 1 : {
        return Collections.singletonMap(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
      }
      // disable boldface
      case 21 : {
        return Collections.singletonMap(TextAttribute.WEIGHT, null);
      }
      // italic
      case 3 : {
        return Collections.singletonMap(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
      }
      // disable italic
      case 23 : {
        return Collections.singletonMap(TextAttribute.POSTURE, null);
      }
      // underline
      case 4 : {
        return Collections.singletonMap(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
      }
      // disable underline
      case 24 : {
        return Collections.singletonMap(TextAttribute.UNDERLINE, null);
      }
      // overline
      case 53 : {
        return Collections.singletonMap(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
      }
      // disable overline
      case 55 : {
        return Collections.singletonMap(TextAttribute.STRIKETHROUGH, null);
      }
      // standard foreground color
      case 30 :
      case 31 :
      case 32 :
      case 33 :
      case 34 :
      case 35 :
      case 36 :
      case 37 : {
        return Collections.singletonMap(TextAttribute.FOREGROUND, ANSICodes.codeToColor(pANSICode));
      }
      // default foreground color
      case 39 : {
        return Collections.singletonMap(TextAttribute.FOREGROUND, null);
      }
      // standard background color
      case 40 :
      case 41 :
      case 42 :
      case 43 :
      case 44 :
      case 45 :
      case 46 :
      case 47 : {
        return Collections.singletonMap(TextAttribute.BACKGROUND, ANSICodes.codeToColor(pANSICode));
      }
      // default background color
      case 49 : {
        return Collections.singletonMap(TextAttribute.BACKGROUND, null);
      }
    }
    // null tells processANSICode that the code is unsupported.
    return null;
  }

  private void setAttribute(final Attribute pAttribute, final Object pValue, final int pRun) {
    NavigableMap<Integer, Object> runs = attrs.get(pAttribute);
    if (runs == null) {
      attrs.put(pAttribute, runs = new TreeMap<>());
    }
    // The key is the visible index; a null value is stored too and marks where the attribute was
    // cleared.
    runs.put(pRun, pValue);
  }

  @Override
  public ANSIStringIterator clone() {
    // chars and attrs are never modified after construction, so they can be shared
    try {
      // The shallow copy shares chars and attrs but has its own index, so moving the clone leaves
      // this iterator where it was.
      return (ANSIStringIterator) super.clone();
    } catch (final CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

  @Override
  public int getBeginIndex() {
    return 0;
  }

  @Override
  public int getEndIndex() {
    return length;
  }

  @Override
  public int getRunStart() {
    return getRunStart(attrs.keySet());
  }

  @Override
  public int getRunStart(final Attribute pAttribute) {
    final NavigableMap<Integer, Object> runs = attrs.get(pAttribute);
    if (runs == null) {
      // An attribute never set has no boundaries, so the run is reported as starting at the
      // current character.
      return index;
    }
    final Integer i = runs.floorKey(index);
    // Before the attribute's first change its value is null from the start of the text, so that
    // run begins at 0.
    return i == null ? 0 : i;
  }

  @Override
  public int getRunStart(final Set<? extends Attribute> pAttributes) {
    // The combined run starts at the latest individual start, the nearest point where any of the
    // attributes changes; an empty set gives 0.
    int runStart = 0;
    for (final Attribute attribute : pAttributes) {
      runStart = Math.max(runStart, getRunStart(attribute));
    }
    return runStart;
  }

  @Override
  public int getRunLimit() {
    return getRunLimit(attrs.keySet());
  }

  @Override
  public int getRunLimit(final Attribute pAttribute) {
    final NavigableMap<Integer, Object> runs = attrs.get(pAttribute);
    if (runs == null) {
      // Unknown attribute: the run covers only the current character
      // (unless that would go past the end).
      return Math.min(index + 1, length);
    }
    // higherKey gives the next recorded change; an entry whose value equals the previous one, such
    // as a second reset, still ends the run.
    final Integer i = runs.higherKey(index);
    // No later change: the run extends to the end of the text.
    return i == null ? length : i;
  }

  @Override
  public int getRunLimit(final Set<? extends Attribute> pAttributes) {
    // The earliest individual limit wins, and an empty set gives length.
    int runLimit = length;
    for (final Attribute attribute : pAttributes) {
      runLimit = Math.min(runLimit, getRunLimit(attribute));
    }
    return runLimit;
  }

  @Override
  public Map<Attribute, Object> getAttributes() {
    final Map<Attribute, Object> attributes = new HashMap<>();
    for (final Attribute attribute : attrs.keySet()) {
      final Object value = getAttribute(attribute);
      // Attributes whose current value is null, because they are not yet set here or have been
      // cleared, are left out of the map.
      if (value != null) {
        attributes.put(attribute, value);
      }
    }
    return attributes;
  }

  @Override
  public Object getAttribute(final Attribute pAttribute) {
    final NavigableMap<Integer, Object> runs = attrs.get(pAttribute);
    if (runs == null) {
      return null;
    }
    // floorEntry gives the latest change at or before index; before the first change the attribute
    // has no value.
    final Map.Entry<Integer, Object> entry = runs.floorEntry(index);
    return entry == null ? null : entry.getValue();
  }

  @Override
  public Set<Attribute> getAllAttributeKeys() {
    // A read-only view of the live key set, listing every attribute any code touched, including
    // ones that are null at every index.
    return Collections.unmodifiableSet(attrs.keySet());
  }

  @Override
  public int getIndex() {
    return index;
  }

  @Override
  public char setIndex(final int pIndex) {
    // An index equal to length is allowed as the end position; current then returns DONE.
    if (pIndex < 0 || pIndex > length) {
      throw new IllegalArgumentException();
    }
    index = pIndex;
    return current();
  }

  @Override
  public char current() {
    return index < length ? chars[index] : CharacterIterator.DONE;
  }

  @Override
  public char first() {
    return setIndex(0);
  }

  @Override
  public char last() {
    // Empty text has no last character, so the index goes to the end position and DONE is
    // returned.
    return (length > 0) ? setIndex(length - 1) : setIndex(length);
  }

  @Override
  public char next() {
    // At the end the index stays at length and DONE is returned again.
    if (index < length) {
      index++;
    }
    return current();
  }

  @Override
  public char previous() {
    // At the start the index stays at 0; otherwise it moves back and returns that character, which
    // also steps from the end position onto the last character.
    return index == 0 ? CharacterIterator.DONE : chars[--index];
  }
}
